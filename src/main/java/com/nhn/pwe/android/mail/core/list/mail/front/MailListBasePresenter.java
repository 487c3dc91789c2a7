/*
 * Keeps the folder and sync info that the mail list currently shows and exposes them to
 * subclasses. onSaveState writes both values to the Bundle, and onRecoverState restores them only
 * when both keys are present. changeActiveInfo, setActiveSyncInfo and replaceActiveFolderIfEqual
 * are the only methods that replace them after construction. The folder and list accessors
 * dereference these fields directly, so they throw NullPointerException if the fields are null.
 */
package com.nhn.pwe.android.mail.core.list.mail.front;

import android.os.Bundle;

import com.nhn.pwe.android.mail.core.activity.ListFilter;
import com.nhn.pwe.android.mail.core.activity.ListType;
import com.nhn.pwe.android.mail.core.common.base.BasePresenter;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.folder.model.Folder;

abstract public class MailListBasePresenter extends BasePresenter {
    private static final String TAG = MailListBasePresenter.class.getSimpleName();

    private static final String BUNDLE_KEY_ACTIVE_FOLDER   = "activeFolder";
    private static final String BUNDLE_KEY_ACTIVE_SYNC_INFO   = "activeSyncInfo";


    /**
     * Starts as MailListContainerInterface.EMPTY rather than null.
     */
    protected MailListContainerInterface containerInterface = MailListContainerInterface.EMPTY;
    private Folder activeFolder;
    private SyncInfo activeSyncInfo;

    public MailListBasePresenter(Folder activeFolder, SyncInfo activeSyncInfo) {
        super();
        this.activeFolder = activeFolder;
        this.activeSyncInfo = activeSyncInfo;
    }

    @Override
    protected void onSaveState(Bundle outState) {
        outState.putParcelable(BUNDLE_KEY_ACTIVE_FOLDER, activeFolder);
        outState.putParcelable(BUNDLE_KEY_ACTIVE_SYNC_INFO, activeSyncInfo);
        super.onSaveState(outState);
    }

    @Override
    protected void onRecoverState(Bundle savedInstanceState) {
        super.onRecoverState(savedInstanceState);

        // If either key is missing, both values from the constructor are kept, so a half-saved
        // state is never mixed with current values.
        if (savedInstanceState.containsKey(BUNDLE_KEY_ACTIVE_FOLDER)
                && savedInstanceState.containsKey(BUNDLE_KEY_ACTIVE_SYNC_INFO)) {
            activeFolder = savedInstanceState.getParcelable(BUNDLE_KEY_ACTIVE_FOLDER);
            activeSyncInfo = savedInstanceState.getParcelable(BUNDLE_KEY_ACTIVE_SYNC_INFO);
        }
    }

    protected void changeActiveInfo(Folder folder, SyncInfo syncInfo) {
        this.activeFolder = folder;
        this.activeSyncInfo = syncInfo;
    }

    protected Folder getActiveFolder() {
        return activeFolder;
    }

    protected boolean replaceActiveFolderIfEqual(Folder eventFolder) {
        // Folders are compared by folderSN only. If the active SN is 3 and the event's SN is 3,
        // the event's object replaces the active one and true is returned; for SN 4, nothing
        // changes and false is returned.
        boolean equalsActive = activeFolder.getFolderSN() == eventFolder.getFolderSN();

        if (equalsActive) {
            activeFolder = eventFolder;
        }

        return equalsActive;
    }

    protected int getActiveFolderSN() {
        return activeFolder.getFolderSN();
    }

    protected String getActiveFolderName() {
        return activeFolder.getFolderName();
    }

    protected boolean isActiveFolder(int folderSN) {
        return (activeFolder.getFolderSN() == folderSN);
    }

    protected boolean isNotActiveFolder(int folderSN) {
        return !(isActiveFolder(folderSN));
    }

    protected SyncInfo getActiveSyncInfo() {
        return activeSyncInfo;
    }

    /**
     * List type and filter come from the current sync info, so setActiveSyncInfo changes them
     * while the active folder stays the same.
     */
    protected ListType getActiveListType() {
        return activeSyncInfo.getListType();
    }

    protected ListFilter getActiveListFilter() {
        return activeSyncInfo.getListFilter();
    }

    protected void setActiveSyncInfo(SyncInfo activeSyncInfo) {
        this.activeSyncInfo = activeSyncInfo;
    }
}
