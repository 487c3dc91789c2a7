/*
 * Bundles the result of loading mail locally: the cursor, an unread count and sync info, all
 * stored as public fields by the constructor.
 */
package com.nhn.pwe.android.mail.core.list.mail.model;

import android.database.Cursor;

import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;

public class LocalLoadingResult {

    public Cursor cursor;
    public int unreadCount;
    public SyncInfo syncInfo;

    public LocalLoadingResult(Cursor cursor, int unreadCount, SyncInfo syncInfo) {
        this.cursor = cursor;
        this.unreadCount = unreadCount;
        this.syncInfo = syncInfo;
    }
}
