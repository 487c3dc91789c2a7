/*
 * Gson-mapped response models for the mail settings remote calls: the first folder to show, the
 * push notification setting, and the external POP3 accounts the server imports mail from. The
 * Result subclasses are whole responses, while ExternalFolderInfo and ExternalSyncStatus are
 * records nested inside ExternalMailRemoteMail. Folder values arrive as mailbox strings and become
 * folder serial numbers through FolderUtils only when a getter is called, so the stored strings
 * stay exactly as the server sent them.
 */
package com.nhn.pwe.android.mail.core.setting.model;

import com.google.gson.annotations.SerializedName;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;

import java.util.List;

public interface MailSettingRemoteModel {

    public class ReadSettingModel extends Result {
        /**
         * Converts the stored mailbox string on every call rather than at parse time, then folds
         * the sent-to-me folder into the inbox, so callers never get that folder back as a start
         * folder.
         */
        public int getFirstFolderSN() {
            int mailFolderSN = FolderUtils.mailBoxToFolderSN(firstFolderSN);
            // The special value -4 (FOLDER_SENT_TO_ME) is replaced by folder 0 (FOLDER_INBOX).
            if (mailFolderSN == FolderUtils.FOLDER_SENT_TO_ME) {
                mailFolderSN = FolderUtils.FOLDER_INBOX;
            }
            return mailFolderSN;
        }
        @SerializedName("firstFolderSN")
        private String firstFolderSN;
    }

    public class NotificationSettingModel extends Result {
        public NotificationType getNotificationType() {
            // A missing notiType yields null here, and a value matching neither enum API name also
            // yields null through find, so callers must handle null.
            return notiType != null ? NotificationType.find(notiType) : null;
        }
        public List<Integer> getNotificationFolderSN() {
            // Parses the mailbox string into folder serial numbers on each call;
            // MailSettingNotificationTypeTask turns such a list back into a string with
            // FolderUtils.convertMailBox before sending it.
            return FolderUtils.convertFolderSN(notiMailBox);
        }
        @SerializedName("notiMailBox")
        private String notiMailBox;
        @SerializedName("notiType")
        private String notiType;
        @SerializedName("lineUse")
        private boolean lineUse;

    }

    public class ExternalMailRemoteMail extends Result {
        public List<ExternalFolderInfo> getExtPop3OptionList() {
            return extPop3OptionList;
        }

        public boolean isImportingPop3Mails() {
            return isImportingPop3Mails;
        }

        public String getLastRetriveTime() {
            return lastRetriveTime;
        }
        /**
         * The JSON key starts with a capital letter, unlike the field, so this annotation is what
         * lets Gson fill the list.
         */
        @SerializedName("ExtPop3OptionList")
        private List<ExternalFolderInfo> extPop3OptionList;
        @SerializedName("isImportingPop3Mails")
        private boolean isImportingPop3Mails;
        @SerializedName("lastRetriveTime")
        private String lastRetriveTime;
    }
    /**
     * One external POP3 account as listed by the server, with its import options, target folder
     * and last sync outcome; unlike the classes above it does not extend Result.
     */
    public class ExternalFolderInfo {

        public String getAddress() {
            return address;
        }

        public boolean isApplySpamFilter() {
            return applySpamFilter;
        }

        public boolean isDeleteFetchedMails() {
            return deleteFetchedMails;
        }

        public boolean isFetchAddressBook() {
            return fetchAddressBook;
        }

        public boolean isFetchOnlyNewMails() {
            return fetchOnlyNewMails;
        }

        public boolean isFetchPeriodic() {
            return fetchPeriodic;
        }

        public String getFolderName() {
            return folderName;
        }

        public int getFolderSN() {
            return folderSN;
        }

        public int getIconNo() {
            return iconNo;
        }

        public String getLastRetriveTime() {
            return lastRetriveTime;
        }

        public ExternalSyncStatus getLastStatus() {
            return lastStatus;
        }

        public int getPop3Sn() {
            return pop3Sn;
        }

        public int getPort() {
            return port;
        }

        public String getRecentFailureTime() {
            return recentFailureTime;
        }

        public String getServiceName() {
            return serviceName;
        }

        public String getUserId() {
            return userId;
        }

        public boolean isClosed() {
            return closed;
        }
        @SerializedName("address")
        private String address;
        @SerializedName("applySpamFilter")
        private boolean applySpamFilter;
        @SerializedName("deleteFetchedMails")
        private boolean deleteFetchedMails;
        @SerializedName("fetchAddressBook")
        private boolean fetchAddressBook;
        @SerializedName("fetchOnlyNewMails")
        private boolean fetchOnlyNewMails;
        @SerializedName("fetchPeriodic")
        private boolean fetchPeriodic;
        @SerializedName("folderName")
        private String folderName;
        /**
         * The JSON key is folderSn, differing in case from the field name, so renaming the field
         * is harmless but changing the key stops Gson from filling it.
         */
        @SerializedName("folderSn")
        private int folderSN;
        @SerializedName("iconNo")
        private int iconNo;
        @SerializedName("lastRetriveTime")
        private String lastRetriveTime;
        /**
         * A nested JSON object mapped into ExternalSyncStatus; it stays null if the server omits
         * it.
         */
        @SerializedName("lastStatus")
        private ExternalSyncStatus lastStatus;
        @SerializedName("pop3Sn")
        private int pop3Sn;
        @SerializedName("port")
        private int port;
        @SerializedName("recentFailureTime")
        private String recentFailureTime;
        @SerializedName("serviceName")
        private String serviceName;
        @SerializedName("userId")
        private String userId;
        @SerializedName("closed")
        private boolean closed;
    }

    public class ExternalSyncStatus {

        public long getAddressCount() {
            return addressCount;
        }

        public long getMailCount() {
            return mailCount;
        }

        public String getMessage() {
            return message;
        }

        public boolean isStatus() {
            return status;
        }
        private long addressCount;
        private long mailCount;
        private String message;
        private boolean status;
    }
}
