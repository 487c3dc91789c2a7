/*
 * Background task that loads the local mail list for a sender view. It builds a sender query for
 * the SyncInfo's folder and prepares a SyncInfo copy the same way the local search task does. It
 * then runs the query and returns the cursor together with the unread count for specificAddress.
 */
package com.nhn.pwe.android.mail.core.list.search.service;

import android.database.Cursor;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentLocalStore;
import com.nhn.pwe.android.mail.core.list.common.MailQueryHelper;
import com.nhn.pwe.android.mail.core.list.mail.model.MailSyncCursorData;
import com.nhn.pwe.android.mail.core.list.sender.group.store.SenderListLocalStore;

/**
 * <pre>
 * 발신자 메일 리스트 조회하는 Task.
 * </pre>
 */
public class SearchLocalSenderMailListTask extends MailTask<Void, Void, MailSyncCursorData> {

    private SenderListLocalStore senderListLocalStore;
    private AttachmentLocalStore mailAttachmentLocalStore;

    private String specificAddress;
    private SyncInfo syncInfo;
    /**
     * When true, the SyncInfo copy is advanced to the next range before the query runs.
     */
    private boolean moveToNextRange;

    public SearchLocalSenderMailListTask(SenderListLocalStore senderListLocalStore,
                                        AttachmentLocalStore mailAttachmentLocalStore,
                                        String specificAddress, SyncInfo syncInfo,
                                        boolean moveToNextRange) {
        this.senderListLocalStore = senderListLocalStore;
        this.mailAttachmentLocalStore = mailAttachmentLocalStore;
        this.specificAddress = specificAddress;
        this.syncInfo = syncInfo;
        this.moveToNextRange = moveToNextRange;
    }

    @Override
    protected MailSyncCursorData doTaskInBackground(Void... params) throws MailException {
        // The query is scoped by the folder serial number from syncInfo; specificAddress is used
        // only for the unread count below.
        MailQueryHelper mailQueryHelper = senderListLocalStore.getSenderMailDataQueryHelper(syncInfo.getFolderSN());
        SyncInfo newSyncInfo = syncInfo.copy();
        // Marks the copy as not remotely synced, leaving the syncInfo field itself unchanged.
        newSyncInfo.setRemotelySynced(false);
        if (moveToNextRange) {
            newSyncInfo.moveToNextRange(senderListLocalStore.getDatabase(), mailQueryHelper);
        }
        newSyncInfo.appendFullSelection(mailQueryHelper.getWhere());

        NLog.d("MailSync", "[REQ][LOCAL-LOAD] : TID: %1$d, RANGE: %2$s", getTaskId(), newSyncInfo.dump().toString());
        NLog.d("MailSync", "[REQ][LOCAL-LOAD] : QUERY: %1$s ", mailQueryHelper.dump());

        Cursor mailListCursor = mailQueryHelper.query(senderListLocalStore.getDatabase());
        // Unread count is looked up by specificAddress, separately from the cursor query.
        int unreadCount = senderListLocalStore.getSenderSearchedUnreadCount(specificAddress);
        // -1 is logged in the folder total slot because this task does not compute that count.
        NLog.d("MailSync", "[RES][LOCAL-LOAD] : TID: %1$d, CursorDataCount: %2$d " +
                        "FolderTotalCount: %3$d FolderUnreadCount: %4$d",
                getTaskId(), MailDBUtil.getCount(mailListCursor), -1, unreadCount);

        // The cursor stays open and belongs to the receiver of this MailSyncCursorData.
        return new MailSyncCursorData(mailListCursor, unreadCount, newSyncInfo);
    }
}
