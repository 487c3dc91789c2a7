package com.nhn.pwe.android.mail.core.folder.model;

import com.google.gson.annotations.SerializedName;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;

import java.util.List;

/**
 * Server folder list. domainUnreadCount is computed by refresh() when this is built through the
 * constructor.
 */
public class FolderListModel extends Result {

    @SerializedName("totalUnreadMail")
    private int totalUnreadCount;

    @SerializedName("domainUnreadCount")
    private int domainUnreadCount;

    @SerializedName("folderList")
    private List<Folder> folderList;

    public FolderListModel(List<Folder> folderList) {
        this.folderList = folderList;
        refresh();
    }

    public int getDomainUnreadCount() {
        return domainUnreadCount;
    }

    public List<Folder> getFolderList() {
        return folderList;
    }

    /**
     * Returns the first folder with that folderSN, or null. folderList must not be null.
     */
    public Folder getFolder(int targetFolderSN) {
        for (Folder f : folderList) {
            if (f.getFolderSN() == targetFolderSN) {
                return f;
            }
        }
        return null;
    }

    public int getTotalUnreadCount() {
        return totalUnreadCount;
    }

    public void setTotalUnreadCount(int unreadCount) {
        this.totalUnreadCount = unreadCount;
    }

    /**
     * Matches on folderSN only, not equals(), so stale counts or names still match. Returns -1
     * when absent.
     */
    public int indexOf(Folder folder) {
        for (int i = 0; i < folderList.size(); i++) {
            Folder f = folderList.get(i);
            if (f.getFolderSN() == folder.getFolderSN()) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(Folder folder) {
        int index = indexOf(folder);
        return index != -1;
    }

    /**
     * Adds the unread counts of folders whose idomain is "Y" onto domainUnreadCount.
     */
    public void refresh() {
        for (Folder f : folderList) {
            // -1001 (FOLDER_MY_NAME_DOMAIN) is skipped. VirtualFolderFactory registers -1001 as the
            // "Inbox" entry with idomain "Y".
            if (f.isDomain() && f.getFolderSN() != FolderUtils.FOLDER_MY_NAME_DOMAIN) {
                domainUnreadCount += f.getUnreadCount();
            }
        }
    }
}
