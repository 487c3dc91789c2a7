/*
 * Carries sender unread data together with an unread count and sync info as one value. As in the
 * cursor variant, the constructor sets the three public fields and callers may reassign them.
 */
package com.nhn.pwe.android.mail.core.list.mail.model;

import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.list.sender.group.model.SenderUnreadData;

public class MailSyncSenderData {
    public SenderUnreadData senderUnreadData;
    public int unreadCount;
    public SyncInfo syncInfo;

    public MailSyncSenderData(SenderUnreadData senderUnreadData, int unreadCount, SyncInfo syncInfo) {
        this.senderUnreadData = senderUnreadData;
        this.unreadCount = unreadCount;
        this.syncInfo = syncInfo;
    }
}
