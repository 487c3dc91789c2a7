package com.nhn.pwe.android.mail.core.folder.model;

import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;

/**
 * Each constant lists folderSNs that contains() reports for that loading mode. FULL lists none.
 */
public enum LocalFolderLoadingType {

    FULL(new int[]{}),
    FOLDER(new int[]{FolderUtils.FOLDER_SEARCH_RESULT, FolderUtils.FOLDER_UNREAD,
            FolderUtils.FOLDER_FLAGGED, FolderUtils.FOLDER_SENT_TO_ME, FolderUtils.FOLDER_ATTCHMENT,
            FolderUtils.FOLDER_VIP, FolderUtils.FOLDER_TRACKING}),
    FIRST_SCREEN(new int[]{FolderUtils.FOLDER_SEARCH_RESULT, FolderUtils.FOLDER_TRASH,
            FolderUtils.FOLDER_SPAM, FolderUtils.FOLDER_TRACKING, FolderUtils.FOLDER_SENT_TO_ME,
            FolderUtils.FOLDER_VIP, FolderUtils.FOLDER_MY_GROUP}),
    NOTI_FOLDER(new int[]{FolderUtils.FOLDER_SEARCH_RESULT, FolderUtils.FOLDER_TRASH,
            FolderUtils.FOLDER_SPAM, FolderUtils.FOLDER_TRACKING, FolderUtils.FOLDER_MY_NAME_DOMAIN,
            FolderUtils.FOLDER_VIP, FolderUtils.FOLDER_MY_GROUP, FolderUtils.FOLDER_UNREAD,
            FolderUtils.FOLDER_WRITE_TO_ME, FolderUtils.FOLDER_SENT, FolderUtils.FOLDER_DRAFT,
            FolderUtils.FOLDER_FLAGGED, FolderUtils.FOLDER_ATTCHMENT, FolderUtils.FOLDER_SENT_TO_ME}),
    MOVE(new int[]{FolderUtils.FOLDER_SEARCH_RESULT, FolderUtils.FOLDER_SENT,
            FolderUtils.FOLDER_DRAFT, FolderUtils.FOLDER_TOTAL, FolderUtils.FOLDER_UNREAD,
            FolderUtils.FOLDER_ATTCHMENT, FolderUtils.FOLDER_VIP, FolderUtils.FOLDER_FLAGGED,
            FolderUtils.FOLDER_SENT_TO_ME, FolderUtils.FOLDER_MY_NAME_DOMAIN,
            FolderUtils.FOLDER_TRACKING, FolderUtils.FOLDER_MY_GROUP}),
    MOVE_INCLUDE_SENT(new int[]{FolderUtils.FOLDER_SEARCH_RESULT, FolderUtils.FOLDER_DRAFT,
            FolderUtils.FOLDER_TOTAL, FolderUtils.FOLDER_UNREAD, FolderUtils.FOLDER_ATTCHMENT,
            FolderUtils.FOLDER_VIP, FolderUtils.FOLDER_FLAGGED, FolderUtils.FOLDER_SENT_TO_ME,
            FolderUtils.FOLDER_MY_NAME_DOMAIN, FolderUtils.FOLDER_TRACKING,
            FolderUtils.FOLDER_MY_GROUP});

    private int[] value;

    LocalFolderLoadingType(int[] value) {
        this.value = value;
    }

    /**
     * Returns the constant's own array, so a caller that changes it changes the enum for everyone.
     */
    public int[] getExcludingFolderSNArray() {
        return value;
    }

    /**
     * Linear search. Always false for FULL.
     */
    public boolean contains(int folderSN) {
        for (int excludedFolderSN : value) {
            if (excludedFolderSN == folderSN) {
                return true;
            }
        }
        return false;
    }
}
