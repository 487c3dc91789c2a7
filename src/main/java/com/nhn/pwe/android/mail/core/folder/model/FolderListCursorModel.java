package com.nhn.pwe.android.mail.core.folder.model;

import android.database.Cursor;

/**
 * Pairs a folder-list cursor with an unread count. This class never closes the cursor.
 */
public class FolderListCursorModel {

    private Cursor cursor;

    private int unreadCount;

    public FolderListCursorModel(Cursor cursor, int unreadCount) {
        this.cursor = cursor;
        this.unreadCount = unreadCount;
    }

    public Cursor getCursor() {
        return this.cursor;
    }

    public int getUnreadCount() {
        return this.unreadCount;
    }
}
