/*
 * Loads one sender's mails in a folder from the local database only, with no server request. It
 * copies the caller's SyncInfo, marks the copy as not remotely synced, and can move it to the next
 * range using the local database. It then joins the sender query's WHERE into the copy and runs
 * the query. The cursor is returned in a MailSyncCursorData with the sender's stored unread count
 * and the updated copy, so range changes travel back in the result.
 */
package com.nhn.pwe.android.mail.core.list.sender.item.service;

import android.database.Cursor;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentLocalStore;
import com.nhn.pwe.android.mail.core.list.common.MailQueryHelper;
import com.nhn.pwe.android.mail.core.list.mail.model.MailSyncCursorData;
import com.nhn.pwe.android.mail.core.list.sender.group.model.SenderData;
import com.nhn.pwe.android.mail.core.list.sender.group.store.SenderListLocalStore;
import com.nhn.pwe.android.mail.core.list.sender.group.store.SenderListLocalStoreModelBinder;

public class LoadLocalSenderMailListTask extends MailTask<Void, Void, MailSyncCursorData> {
    private SenderListLocalStore senderListLocalStore;
    private AttachmentLocalStore mailAttachmentLocalStore;

    private String senderAddress;
    private SyncInfo syncInfo;
    private boolean moveToNextRange;

    public LoadLocalSenderMailListTask(SenderListLocalStore senderListLocalStore, AttachmentLocalStore mailAttachmentLocalStore,
            String senderAddress, SyncInfo syncInfo, boolean moveToNextRange) {
        this.senderListLocalStore = senderListLocalStore;
        this.mailAttachmentLocalStore = mailAttachmentLocalStore;
        this.senderAddress = senderAddress;
        this.syncInfo = syncInfo;
        this.moveToNextRange = moveToNextRange;
    }

    @Override
    protected MailSyncCursorData doTaskInBackground(Void... params) throws MailException {

        MailQueryHelper mailQueryHelper = senderListLocalStore.getSenderMailDataQueryHelper(syncInfo.getFolderSN());

        // All range changes below go to this copy, and the copy is what the result carries.
        SyncInfo newSyncInfo = syncInfo.copy();
        newSyncInfo.setRemotelySynced(false);

        // Unlike the remote task, the range move here gets the database and query helper, so the
        // next range is worked out from locally stored mail.
        if (moveToNextRange) {
            newSyncInfo.moveToNextRange(senderListLocalStore.getDatabase(), mailQueryHelper);
        }

        // Called after any range move and before the query, so the selection is built from the
        // final range.
        newSyncInfo.appendFullSelection(mailQueryHelper.getWhere());

        NLog.d("MailSync", "[REQ][LOCAL-LOAD] : TID: %1$d, RANGE: %2$s", getTaskId(), newSyncInfo.dump().toString());
        NLog.d("MailSync", "[REQ][LOCAL-LOAD] : QUERY: %1$s ", mailQueryHelper.dump());

        Cursor mailListCursor = mailQueryHelper.query(senderListLocalStore.getDatabase());

        int totalCount = 0;
        int unreadCount = 0;

        // Both counts come from the stored sender row, not from the cursor. If no row exists for
        // this folder and address, both stay 0. totalCount is only logged; only unreadCount goes
        // into the result.
        SenderData senderData = SenderListLocalStoreModelBinder.of(senderListLocalStore)
                .getSender(syncInfo.getFolderSN(), senderAddress);

        if (senderData != null) {
            totalCount = senderData.getTotalCount();
            unreadCount = senderData.getUnreadCount();
        }

        NLog.d("MailSync",
                "[RES][LOCAL-LOAD] : TID: %1$d, CursorDataCount: %2$d SenderMailTotalCount: %3$d " +
                        "SenderMailUnreadCount: %4$d",
                getTaskId(), MailDBUtil.getCount(mailListCursor), totalCount, unreadCount);

        MailSyncCursorData cursorData = new MailSyncCursorData(mailListCursor, unreadCount, newSyncInfo);

        return cursorData;
    }
}
