/*
 * Extends the response envelope with the total unread count and the folder list of a folder
 * response. When Utils.isEmpty reports the list empty, getFolderList hands out a fresh empty list,
 * so callers need no null check.
 */
package com.nhn.pwe.android.mail.core.common.model;

import com.google.gson.annotations.SerializedName;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.folder.model.Folder;

import java.util.ArrayList;
import java.util.List;

public class ResultWithFolderList extends Result {
    @SerializedName("totalUnreadMail")
    private int totalUnreadMail;

    @SerializedName("folderList")
    private List<Folder> folderList;

    public List<Folder> getFolderList() {
        // The substitute list is not stored, so anything added to it is lost.
        return Utils.isEmpty(folderList) ? new ArrayList<Folder>() : folderList;
    }

    public int getTotalUnreadMail() {
        return totalUnreadMail;
    }

}
