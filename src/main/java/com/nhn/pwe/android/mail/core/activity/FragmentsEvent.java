/*
 * Groups the payload classes for fragment and container events. Because they are nested in an
 * interface, they are implicitly public and static, so each is built with new
 * FragmentsEvent.X(...) without an outer instance. Fields are public and mutable, and classes
 * without fields signal by their type alone. Every Open...Fragment event extends
 * OpenFragmentEvent, which records the id of the layout holding the requesting fragment's view, or
 * -1 when no fragment is given.
 */
package com.nhn.pwe.android.mail.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.setting.front.MailSettingMode;
import com.nhn.pwe.android.mail.core.write.service.WriteType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public interface FragmentsEvent {

    class TaskBroughtToFrontEvent {
        public boolean fromPowerSaving;
        public TaskBroughtToFrontEvent(boolean fromPowerSaving) {
            this.fromPowerSaving = fromPowerSaving;
        }
    }

    /**
     * Collects folder SNs into its own set, so duplicates collapse and later edits to a caller's
     * set do not reach the event.
     */
    class FolderDataChangedEvent {
        public Set<Integer> dataChangedFolderSNSet = new HashSet<>();
        public FolderDataChangedEvent(int folderSN) {
            dataChangedFolderSNSet.add(folderSN);
        }
        /**
         * Copies the given set rather than keeping it. A null set makes addAll throw
         * NullPointerException.
         */
        public FolderDataChangedEvent(Set<Integer> dataChangedFolderSNSet) {
            this.dataChangedFolderSNSet.addAll(dataChangedFolderSNSet);
        }
        /**
         * The int is boxed for the lookup. For example, an event built from 7 answers true for 7
         * and false for any other value.
         */
        public boolean contains(int folderSN) {
            return dataChangedFolderSNSet.contains(folderSN);
        }
    }

    class PasscodeDataChangedEvent {
    }

    class NetworkStateChangedEvent {
        public boolean connected;
        public NetworkStateChangedEvent(boolean connected) {
            this.connected = connected;
        }
    }

    class ShareContentEvent {
        public String filePath;

        public ShareContentEvent(String filePath) {
            this.filePath = filePath;
        }
    }

    class OpenContentEvent {
        public String filePath;
        public boolean isForceStart;

        public OpenContentEvent(String filePath) {
            this.filePath = filePath;
            this.isForceStart = false;
        }

        public OpenContentEvent(String filePath, boolean isForceStart) {
            this.filePath = filePath;
            this.isForceStart = isForceStart;
        }
    }

    /**
     * Holds the arguments of the picker calls on FragmentsContainerInterface together with the
     * picker kind. Note that the constructor puts pickerType first and requestCode second.
     */
    class OpenCommonPickerEvent {
        public int requestCode;
        public CommonPickerType pickerType;
        public Bundle requestData;
        public Fragment callbackFragment;

        public OpenCommonPickerEvent(CommonPickerType pickerType, int requestCode,
                                     Bundle requestData, Fragment callbackFragment) {
            this.pickerType = pickerType;
            this.requestCode = requestCode;
            this.requestData = requestData;
            this.callbackFragment = callbackFragment;
        }
    }

    class OpenSettingFragmentEvent {
        public MailSettingMode mode;
        public boolean landscapeMode;

        public OpenSettingFragmentEvent(MailSettingMode mode, boolean landscapeMode) {
            this.mode = mode;
            this.landscapeMode = landscapeMode;
        }

        public MailSettingMode getMode() {
            return mode;
        }

        public boolean getLandscapeMode() {
            return landscapeMode;
        }
    }

    class ShowProfileDialogEvent {
        public Address address;
        public boolean writeOpenable;

        public ShowProfileDialogEvent(Address address, boolean writeOpenable) {
            this.address = address;
            this.writeOpenable = writeOpenable;
        }
    }

    class ShowCurrentListModeEvent {
    }

    class OpenReadStatusDetailFragmentEvent extends OpenFragmentEvent {
        public MailBasicData mailData;

        public OpenReadStatusDetailFragmentEvent(Fragment requestFragment, MailBasicData mailData) {
            super(requestFragment);
            this.mailData = mailData;
        }
    }

    class OpenReadStatusListFragmentEvent extends OpenFragmentEvent {
        public OpenReadStatusListFragmentEvent(Fragment requestFragment) {
            super(requestFragment);
        }
    }

    class OpenWriteFragmentFromIntentEvent extends OpenFragmentEvent {
        public Intent intent;

        public OpenWriteFragmentFromIntentEvent(Fragment requestFragment, Intent intent) {
            super(requestFragment);
            this.intent = intent;
        }
    }

    class OpenWriteFragmentEvent extends OpenFragmentEvent {
        public WriteType writeType;
        public int mailSN;

        public OpenWriteFragmentEvent(Fragment requestFragment, WriteType writeType, int mailSn) {
            super(requestFragment);
            this.writeType = writeType;
            this.mailSN = mailSn;
        }
    }

    class OpenSpecificSearchedListFragmentEvent extends OpenFragmentEvent {
        public String specificName;
        public String specificAddress;

        public OpenSpecificSearchedListFragmentEvent(Fragment requestFragment, String specificName, String specificAddress) {
            super(requestFragment);
            this.specificName = specificName;
            this.specificAddress = specificAddress;
        }
    }

    class OpenSpecificListFragmentEvent extends OpenFragmentEvent {
        public String specificName;
        public String specificAddress;

        public OpenSpecificListFragmentEvent(Fragment requestFragment, String specificName, String specificAddress) {
            super(requestFragment);
            this.specificName = specificName;
            this.specificAddress = specificAddress;
        }
    }

    class OpenSearchFragmentEvent extends OpenFragmentEvent {
        public OpenSearchFragmentEvent(Fragment requestFragment) {
            super(requestFragment);
        }
    }

    class OpenReadFragmentEvent extends OpenFragmentEvent {
        public List<Integer> readMailList;
        public int readPosition;
        public boolean blockOperation;
        public int autoOpenAttachDrawerMailSN;

        /**
         * The single-mail form wraps mailSn in a new one-element list with readPosition 0. It
         * leaves autoOpenAttachDrawerMailSN at the int default of 0. A null mailSn is still added,
         * as a null element.
         */
        public OpenReadFragmentEvent(Fragment requestFragment, Integer mailSn, boolean blockOperation) {
            super(requestFragment);
            readMailList = new ArrayList<>();
            readMailList.add(mailSn);
            readPosition = 0;
            this.blockOperation = blockOperation;
        }

        /**
         * Keeps the caller's list itself rather than a copy, so later changes to it show through.
         * readPosition is stored as given, without a bounds check.
         */
        public OpenReadFragmentEvent(Fragment requestFragment,
                                     List<Integer> readMailList,
                                     int readPosition, boolean blockOperation,
                                     int autoOpenAttachDrawerMailSN) {
            super(requestFragment);
            this.readMailList = readMailList;
            this.readPosition = readPosition;
            this.blockOperation = blockOperation;
            this.autoOpenAttachDrawerMailSN = autoOpenAttachDrawerMailSN;
        }
    }

    class OpenConversationItemFragmentEvent extends OpenFragmentEvent {
        public int threadSN;
        public String threadId;

        public OpenConversationItemFragmentEvent(Fragment requestFragment, int threadSN, String threadId) {
            super(requestFragment);
            this.threadSN = threadSN;
            this.threadId = threadId;
        }
    }

    class OpenConversationGroupFragmentEvent extends OpenFragmentEvent {

        public OpenConversationGroupFragmentEvent(Fragment requestFragment) {
            super(requestFragment);
        }
    }

    class OpenListFragmentEvent extends OpenFragmentEvent {
        public OpenListFragmentEvent(Fragment requestFragment) {
            super(requestFragment);
        }
    }

    /**
     * Base for requests to open a screen. The layout id is read once at construction, so the
     * fragment must already have its view placed in a parent container when the event is built.
     */
    abstract class OpenFragmentEvent {
        private int requestLayoutId;

        public OpenFragmentEvent(Fragment requestFragment) {
            // A null fragment gives -1. Otherwise getView() must be non-null and its parent must
            // be a ViewGroup, or this throws NullPointerException or ClassCastException. For
            // example, a fragment shown in a container whose id is 42 yields 42.
            if (requestFragment == null)
                requestLayoutId = -1;
            else
                requestLayoutId = ((ViewGroup) (requestFragment.getView().getParent())).getId();
        }

        /**
         * Returns -1 when the event had no requesting fragment, and otherwise the parent
         * container's id. That id can also be -1, the value of View.NO_ID, if the container has
         * none.
         */
        public int getRequestLayoutId() {
            return requestLayoutId;
        }
    }

    class ActiveFolderDataChanged {
        public Folder folder;

        public ActiveFolderDataChanged(Folder folder) {
            this.folder = folder;
        }
    }

    class NotAppropriateFolderEvent {
        public Folder folder;

        public NotAppropriateFolderEvent(Folder folder) {
            this.folder = folder;
        }
    }

    /**
     * Pairs a folder with a list filter for a display option change. Both are stored as given,
     * null included.
     */
    class DisplayOptionChangedEvent {
        public Folder folder;
        public ListFilter listFilter;

        public DisplayOptionChangedEvent(Folder folder, ListFilter listFilter) {
            this.folder = folder;
            this.listFilter = listFilter;
        }
    }

    class AccountMismatchedEvent {
    }

    class AccountUnauthenticatedEvent {
    }

    class AccountAuthenticatedEvent {
    }

    class RemoveRightContainerEvent {
    }
}
