/*
 * Loads the sender list for a folder from the local database on a background thread. It works from
 * a copy of the sync info marked as not remotely synced, and moves it to the next range when
 * asked. It then loads senders with their unread mails up to the range limit, and reads the
 * folder's mail counts. The result holds the loaded data, the folder unread count and the updated
 * sync info.
 */
package com.nhn.pwe.android.mail.core.list.sender.group.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderLocalStore;
import com.nhn.pwe.android.mail.core.list.common.MailQueryHelper;
import com.nhn.pwe.android.mail.core.list.mail.model.MailSyncSenderData;
import com.nhn.pwe.android.mail.core.list.sender.group.model.SenderUnreadData;
import com.nhn.pwe.android.mail.core.list.sender.group.store.SenderListLocalStore;

/**
 * 로컬 스토리지로부터 발송자 리스트 정보를 비동기로 로딩하여 반환한다.
 *
 */
public class LoadLocalSendersTask extends MailTask<Void, Void, MailSyncSenderData> {

    private SyncInfo syncInfo;
    private boolean moveToNextRange;

    private SenderListLocalStore senderListLocalStore;
    private MailFolderLocalStore mailFolderLocalStore;



    public LoadLocalSendersTask(SyncInfo syncInfo, boolean moveToNextRange, SenderListLocalStore
            senderListLocalStore, MailFolderLocalStore mailFolderLocalStore) {

        this.syncInfo = syncInfo;
        this.moveToNextRange = moveToNextRange;
        this.senderListLocalStore = senderListLocalStore;
        this.mailFolderLocalStore = mailFolderLocalStore;
    }

    @Override
    protected MailSyncSenderData doTaskInBackground(Void... params) throws MailException {
        MailQueryHelper senderDataListQueryHelper = senderListLocalStore.getSenderDataListQueryHelper(syncInfo
                .getFolderSN());
        // All changes below go to the object returned by copy() rather than through the field
        // reference.
        SyncInfo newSyncInfo = syncInfo.copy();
        newSyncInfo.setRemotelySynced(false);
        if (moveToNextRange) {
            // Advancing the range needs the database and the sender list query helper, so the
            // helper is built first.
            newSyncInfo.moveToNextRange(senderListLocalStore.getDatabase(), senderDataListQueryHelper);
        }

        NLog.d("MailSync", "[REQ][LOCAL-LOAD] : TID: %1$d, RANGE: %2$s", getTaskId(), newSyncInfo.dump().toString());
        SenderUnreadData senderUnreadData = senderListLocalStore.getSenderAndUnreadMailList(newSyncInfo.getFolderSN(),
                newSyncInfo.getLimit());
        MailFolderLocalStore.FolderMailCount mailCount = mailFolderLocalStore.getfolderMailCount(newSyncInfo.getFolderSN());
        NLog.d("MailSync", "[RES][LOCAL-LOAD] : TID: %1$d, DataCount: %2$d FolderTotalCount: %3$d " +
                "FolderUnreadCount: %4$d", getTaskId(), senderUnreadData.getDataCount(), mailCount.totalCount,
                mailCount.unreadCount);
        // Only the unread count goes into the result; the folder total is only logged.
        return new MailSyncSenderData(senderUnreadData, mailCount.unreadCount, newSyncInfo);
    }
}
