/*
 * Bundles a cursor with an unread count and sync info, so all three can be passed around as one
 * value through public fields.
 */
package com.nhn.pwe.android.mail.core.list.mail.model;

import android.database.Cursor;

import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;

public class MailSyncCursorData {
    public Cursor cursor;
    public int unreadCount;
    public SyncInfo syncInfo;

    public MailSyncCursorData(Cursor cursor, int unreadCount, SyncInfo syncInfo) {
        this.cursor = cursor;
        this.unreadCount = unreadCount;
        this.syncInfo = syncInfo;
    }
}
