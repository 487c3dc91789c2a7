/*
 * Plain event types, each carrying the MailSettingMode given at construction plus any data the
 * action needs. They hold values only and contain no logic. All fields are set in constructors,
 * and lists are stored by reference, so later changes to the caller's list show through the
 * getters.
 */
package com.nhn.pwe.android.mail.core.setting.front;

import com.nhn.pwe.android.mail.core.folder.model.LocalFolderLoadingType;
import com.nhn.pwe.android.mail.core.setting.model.NotificationType;

import java.util.List;

public interface MailSettingEvent {
    /**
     * Common base holding the mode. Its only constructor requires a mode, so every event carries
     * one, although a null mode is not rejected.
     */
    abstract class BaseEvent {
        private MailSettingMode mode;

        public BaseEvent(MailSettingMode mode) {
            this.mode = mode;
        }

        public MailSettingMode getMode() {
            return mode;
        }
    }

    class LoadNotificaionFolder extends BaseEvent {
        public LoadNotificaionFolder(MailSettingMode mode) {
            super(mode);
        }
    }

    /**
     * Carries the notification type to apply.
     */
    class SetNotificaionType extends BaseEvent {
        private NotificationType notiType;

        public SetNotificaionType(MailSettingMode mode, NotificationType notiType) {
            super(mode);
            this.notiType = notiType;
        }

        public NotificationType getNotificationType() {
            return notiType;
        }
    }

    /**
     * Carries the new-mail notification on/off value.
     */
    class SetNotificaionAlarm extends BaseEvent {
        private boolean isNoticationAlarm;

        public SetNotificaionAlarm(MailSettingMode mode, boolean isNoticationAlarm) {
            super(mode);
            this.isNoticationAlarm = isNoticationAlarm;
        }

        public boolean isNoticationAlarm() {
            return isNoticationAlarm;
        }
    }

    /**
     * Holds the folder serial numbers to set for notifications. The field is final, but the list
     * itself is not copied.
     */
    class SetNotificationFolderEvent extends BaseEvent {
        private final List<Integer> folderSNList;

        public SetNotificationFolderEvent(MailSettingMode mode,List<Integer> folderSNList) {
            super(mode);
            this.folderSNList = folderSNList;
        }

        public List<Integer> getFolderSNList() {
            return folderSNList;
        }
    }

    /**
     * Carries two lists: the chosen notification folders, and the defaults, returned by
     * getDefaultFolderSN.
     */
    class ChangeNotificaionFolder extends BaseEvent {
        private List<Integer> folderSN;
        private List<Integer> defaultFolderSN;

        public ChangeNotificaionFolder(MailSettingMode mode, List<Integer> folderSN, List<Integer> defaultFolderSN) {
            super(mode);
            this.folderSN = folderSN;
            this.defaultFolderSN = defaultFolderSN;
        }

        public List<Integer> getNotiFolderSN() {
            return folderSN;
        }

        public List<Integer> getDefaultFolderSN() {
            return defaultFolderSN;
        }
    }

    class LoadProfileImage extends BaseEvent {
        public LoadProfileImage(MailSettingMode mode) {
            super(mode);
        }
    }

    /**
     * Carries the sender display name to save.
     */
    class SetFromNameEvent extends BaseEvent {
        private String fromName;

        public SetFromNameEvent(MailSettingMode mode, String fromName) {
            super(mode);
            this.fromName = fromName;
        }

        public String getFromName() {
            return fromName;
        }
    }

    class LoginInfoStartEvent extends BaseEvent {
        public LoginInfoStartEvent(MailSettingMode mode) {
            super(mode);
        }
    }

    class LoadExternalMail extends BaseEvent {
        public LoadExternalMail(MailSettingMode mode) {
            super(mode);
        }
    }

    /**
     * Requests a folder list of the given loading type, optionally leaving out write-to-me
     * subfolders.
     */
    class LoadFolderEvent extends BaseEvent {
        private LocalFolderLoadingType localFolderLoadingType;
        /**
         * Stays false when the two-argument constructor is used.
         */
        private boolean excludeWriteToMeSubFolder = false;

        public LoadFolderEvent(MailSettingMode mode, LocalFolderLoadingType localFolderLoadingType) {
            super(mode);
            this.localFolderLoadingType = localFolderLoadingType;
        }

        public LoadFolderEvent(MailSettingMode mode, LocalFolderLoadingType localFolderLoadingType,
                boolean excludeWriteToMeSubFolder) {
            super(mode);
            this.localFolderLoadingType = localFolderLoadingType;
            this.excludeWriteToMeSubFolder = excludeWriteToMeSubFolder;
        }

        public LocalFolderLoadingType getLocalFolderLoadingType() {
            return localFolderLoadingType;
        }

        public boolean getExcludeWriteToMeSubFolder() {
            return excludeWriteToMeSubFolder;
        }
    }

    class SetFirstFolderEvent extends BaseEvent {

        private int folderSN;
        private int initFolderSN;

        /**
         * Both folder values are ints, so swapping folderSN and initFolderSN still compiles.
         */
        public SetFirstFolderEvent(MailSettingMode mode, int folderSN, int initFolderSN) {
            super(mode);
            this.folderSN = folderSN;
            this.initFolderSN = initFolderSN;
        }

        /**
         * Returns the folderSN constructor argument, which is the folder chosen as the first
         * screen.
         */
        public int getFirstFolder() {
            return folderSN;
        }

        /**
         * Returns the initFolderSN constructor argument.
         */
        public int getInitFolderSN() {
            return initFolderSN;
        }
    }

    /**
     * Carries only the mode.
     */
    class ChangeSettingFinishEvent extends BaseEvent {
        public ChangeSettingFinishEvent(MailSettingMode mode) {
            super(mode);
        }
    }

}
