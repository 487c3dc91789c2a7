/*
 * Loads a conversation group list for one folder from the local database and returns it with the
 * folder's unread count and an updated sync range. It works on a copy of the given SyncInfo. It
 * marks that copy as not remotely synced, optionally advances it to the next range, appends its
 * selection to the query's where clause, and runs the query. The cursor, the unread count from the
 * folder store and the copy go back in a LocalLoadingResult.
 */
package com.nhn.pwe.android.mail.core.list.conversation.group.service;

import android.database.Cursor;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.common.utils.LoggingUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderLocalStore;
import com.nhn.pwe.android.mail.core.list.common.MailQueryHelper;
import com.nhn.pwe.android.mail.core.list.conversation.group.store.ConversationLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.model.LocalLoadingResult;
import com.nhn.pwe.android.mail.core.provider.store.MailLocalStoreProvider;

public class LoadLocalConversationGroupListTask extends MailTask<Void, Void, LocalLoadingResult> {
    private ConversationLocalStore conversationtLocalStore;
    private MailFolderLocalStore mailFolderLocalStore;
    private SyncInfo syncInfo;
    private boolean moveToNextRange;
    
    public LoadLocalConversationGroupListTask(ConversationLocalStore conversationtLocalStore, SyncInfo syncInfo,
            boolean moveToNextRange) {
        this.conversationtLocalStore = conversationtLocalStore;
        // Unlike the conversation store, the folder store is not passed in but is fetched from
        // MailLocalStoreProvider at construction.
        this.mailFolderLocalStore = MailLocalStoreProvider.getMailFolderLocalStore();
        this.syncInfo = syncInfo;
        this.moveToNextRange = moveToNextRange;
    }
    
    @Override
    protected LocalLoadingResult doTaskInBackground(Void... params) throws MailException {
        MailQueryHelper mailQueryHelper = conversationtLocalStore.getConversationGroupListQueryHelper(syncInfo.getFolderSN());
        // Copying leaves the caller's SyncInfo unchanged, so the range shift and selection below
        // affect only this result.
        SyncInfo newSyncInfo = syncInfo.copy();
        
        // Results from this task always carry a SyncInfo marked as not remotely synced.
        newSyncInfo.setRemotelySynced(false);

        if (moveToNextRange) {
            // The range moves before its selection is appended, so the query covers the new range.
            newSyncInfo.moveToNextRange(conversationtLocalStore.getDatabase(), mailQueryHelper);
        }
        
        newSyncInfo.appendFullSelection(mailQueryHelper.getWhere());
        
        NLog.d("MailSync", "[REQ][LOCAL-LOAD] : TID: %1$d, Range: %2$s", getTaskId(), newSyncInfo.dump().toString());
        NLog.d("MailSync", "[REQ][LOCAL-LOAD] : Query: %1$s ", mailQueryHelper.dump());
        
        // The cursor is not closed here; it is returned inside the result.
        Cursor mailListCursor = mailQueryHelper.query(conversationtLocalStore.getDatabase());
        MailFolderLocalStore.FolderMailCount mailCount = mailFolderLocalStore.getfolderMailCount(newSyncInfo.getFolderSN());
        
        NLog.d("MailSync", "[RES][LOCAL-LOAD] : TID: %1$d, CursorDataCount: %2$d FolderTotalCount: %3$d FolderUnreadCount: %4$d",
                getTaskId(),
                MailDBUtil.getCount(mailListCursor),
                mailCount.totalCount,
                mailCount.unreadCount);
        
        LoggingUtils.logMailSNList("MailSync", mailListCursor);
        
        return new LocalLoadingResult(mailListCursor, mailCount.unreadCount, newSyncInfo);
    }
}
