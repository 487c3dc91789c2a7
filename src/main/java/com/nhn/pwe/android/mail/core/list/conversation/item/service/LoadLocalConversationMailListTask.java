/*
 * Loads a folder's conversation-item list from the local database alone, on a MailTask background
 * thread. It copies the caller's SyncInfo and marks the copy as not remotely synced. If asked, it
 * advances the copy to the next range using the local database. It then writes the copy's
 * selection into the query helper's where clause and runs the query. The cursor, the thread unread
 * count read from its first row and the copy are returned together, leaving the caller's SyncInfo
 * as it was.
 */
package com.nhn.pwe.android.mail.core.list.conversation.item.service;

import android.database.Cursor;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.common.utils.LoggingUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderLocalStore;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentLocalStore;
import com.nhn.pwe.android.mail.core.list.common.MailQueryHelper;
import com.nhn.pwe.android.mail.core.list.conversation.item.store.ConversationItemLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.model.LocalLoadingResult;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.provider.store.MailLocalStoreProvider;

public class LoadLocalConversationMailListTask extends MailTask<Void, Void, LocalLoadingResult> {

    private ConversationItemLocalStore conversationItemLocalStore;
    private AttachmentLocalStore mailAttachmentLocalStore;
    private MailFolderLocalStore mailFolderLocalStore;

    private SyncInfo syncInfo;
    private boolean moveToNextRange;

    public LoadLocalConversationMailListTask(ConversationItemLocalStore conversationItemLocalStore,
            AttachmentLocalStore mailAttachmentLocalStore, SyncInfo syncInfo, boolean moveToNextRange) {
        this.conversationItemLocalStore = conversationItemLocalStore;
        this.mailAttachmentLocalStore = mailAttachmentLocalStore;
        this.mailFolderLocalStore = MailLocalStoreProvider.getMailFolderLocalStore();

        this.syncInfo = syncInfo;
        this.moveToNextRange = moveToNextRange;
    }

    @Override
    protected LocalLoadingResult doTaskInBackground(Void... params) throws MailException {
        MailQueryHelper mailQueryHelper = conversationItemLocalStore.getConversationItemListQueryHelper();

        // Working on a copy keeps the caller's SyncInfo unchanged; the advanced range reaches the
        // caller only through the returned LocalLoadingResult.
        SyncInfo newSyncInfo = syncInfo.copy();
        newSyncInfo.setRemotelySynced(false);
        if (moveToNextRange) {
            // Unlike the remote task, the range is advanced here with the local database and this
            // query helper as inputs.
            newSyncInfo.moveToNextRange(conversationItemLocalStore.getDatabase(), mailQueryHelper);
        }
        // This must follow moveToNextRange so that the where clause holds the advanced range, and
        // it must precede query, which reads that where clause.
        newSyncInfo.appendFullSelection(mailQueryHelper.getWhere());

        NLog.d("MailSync", "[REQ][LOCAL-LOAD] : TID: %1$d, RANGE: %2$s", getTaskId(), newSyncInfo.dump().toString());
        NLog.d("MailSync", "[REQ][LOCAL-LOAD] : QUERY: %1$s ", mailQueryHelper.dump());

        Cursor mailListCursor = mailQueryHelper.query(conversationItemLocalStore.getDatabase());
        int totalCount = 0;
        int unreadCount = 0;
        // Both thread counts come from the first row only and stay 0 when the cursor is empty.
        // resetPosition then rewinds the cursor so that whoever reads the result iterates from the
        // start. totalCount is used only in the log below.
        if (MailDBUtil.moveToFirst(mailListCursor)) {
            MailBasicData data = MailBasicData.ofCursor(mailListCursor);
            totalCount = data.getThreadTotalCount();
            unreadCount = data.getThreadUnreadCount();
            MailDBUtil.resetPosition(mailListCursor);
        }


        NLog.d("MailSync",
                "[RES][LOCAL-LOAD] : TID: %1$d, CursorDataCount: %2$d ThreadTotalCount: %3$d ThreadUnreadCount: %4$d",
                getTaskId(), MailDBUtil.getCount(mailListCursor), totalCount, unreadCount);
        LoggingUtils.logMailSNList("MailSync", mailListCursor);

        return new LocalLoadingResult(mailListCursor, unreadCount, newSyncInfo);
    }
}
