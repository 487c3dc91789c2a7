package com.nhn.pwe.android.mail.core.folder.model;

import com.google.gson.annotations.SerializedName;
import com.nhn.pwe.android.mail.core.common.model.Result;

/**
 * Gson fills unreadCount from "unreadCount". It stays 0 when the key is absent.
 */
public class MailUnreadCount extends Result {

    @SerializedName("unreadCount")
    private int unreadCount;


    public int getUnreadCount() {
        return unreadCount;
    }

}
