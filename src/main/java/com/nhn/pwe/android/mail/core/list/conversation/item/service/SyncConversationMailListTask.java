/*
 * Fetches one page of a folder's conversation mail list from the server, merges it into the local
 * database and reads the merged list back, on a MailTask background thread. All work is done on a
 * copy of the caller's SyncInfo. In order, the range is advanced, the request is made, the range
 * is updated from the server result, the synchronizer applies the page, the server's total and
 * unread counts are stored, and the local query runs with the copy's selection. The cursor, the
 * thread unread count from its first row and the updated copy are returned as MailSyncCursorData.
 */
package com.nhn.pwe.android.mail.core.list.conversation.item.service;

import android.database.Cursor;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.exception.ServerException;
import com.nhn.pwe.android.mail.core.common.service.sync.MailSynchronizerFactory;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.common.service.sync.Synchronizable;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.LoggingUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderLocalStore;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentLocalStore;
import com.nhn.pwe.android.mail.core.list.common.MailQueryHelper;
import com.nhn.pwe.android.mail.core.list.conversation.group.store.ConversationRemoteStore;
import com.nhn.pwe.android.mail.core.list.conversation.item.store.ConversationItemLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailListModel;
import com.nhn.pwe.android.mail.core.list.mail.model.MailSyncCursorData;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListRemoteStore;

public class SyncConversationMailListTask extends MailTask<Void, Void, MailSyncCursorData> {

    private final int DEFAULT_FOLDERSN = -1;
    private final int MAIL_LIST_SORTFIELD = 1;
    private final int MAIL_LIST_SORTTYPE_DESENDING = 0;

    private ConversationItemLocalStore conversationItemLocalStore;
    private AttachmentLocalStore mailAttachmentLocalStore;
    private ConversationRemoteStore conversationRemoteStore;
    private MailFolderLocalStore mailFolderLocalStore;

    private SyncInfo syncInfo;
    private boolean moveToNextRange;

    private Synchronizable mailSynchronizer;

    public SyncConversationMailListTask(ConversationItemLocalStore conversationItemLocalStore,
            ConversationRemoteStore conversationRemoteStore, MailFolderLocalStore mailFolderLocalStore, SyncInfo syncInfo, boolean moveToNextRange) {
        this.conversationItemLocalStore = conversationItemLocalStore;
        this.conversationRemoteStore = conversationRemoteStore;
        this.mailFolderLocalStore = mailFolderLocalStore;

        this.syncInfo = syncInfo;
        this.moveToNextRange = moveToNextRange;

        // Taken from the factory once at construction, not built from this task's stores, so the
        // rows it writes are in whatever stores the factory wired into it.
        this.mailSynchronizer = MailSynchronizerFactory.getConversationItemSynchronizer();
    }

    @Override
    protected MailSyncCursorData doTaskInBackground(Void... params) throws MailException {
        // - 로컬 리스트 조회에 필요한 값 설정
        // Sync 정보 복사
        SyncInfo newSyncInfo = syncInfo.copy();
        // The copy is flagged true here, while the local load task flags its copy false.
        newSyncInfo.setRemotelySynced(true);

        if (moveToNextRange) {
            // The no-argument variant advances the range without touching the database;
            // applyResultToRange later updates it from the server response.
            newSyncInfo.moveToNextRange();
        }

        // (로컬용) 메일 리스트용 query helper 획득
        MailQueryHelper mailQueryHelper = conversationItemLocalStore.getConversationItemListQueryHelper();

        // - 리모트 리스트 조회
        NLog.d("MailSync", "[REQ][REMOTE-LOAD] : TID: %1$d, Range: %2$s", getTaskId(), newSyncInfo.dump().toString());

        MailListModel remoteMailListModel = getRemoteMailList(newSyncInfo);

        // A null model ends the task with a ServerException before synchronize runs, so the local
        // database is left unchanged for this page.
        if (remoteMailListModel == null) {
            throw new ServerException("Result mail data list is null");
        }

        NLog.d("MailSync", "[RES][REMOTE-LOAD] : TID: %1$d, Result: %2$s, ServerTotalCount: %3$d ServerUnreadCount: %4$d",
                getTaskId(), remoteMailListModel.getResult(), remoteMailListModel.getTotalCount(),
                remoteMailListModel.getUnreadCount());

        LoggingUtils.logMailSNList("MailSync", remoteMailListModel.getMailDataList());

        // - 서버에서 받은 메일리스트 결과로 다음 범위 계산
        newSyncInfo.applyResultToRange(remoteMailListModel);

        // An empty server list marks the copy as having no mail left to sync.
        newSyncInfo.setHasNoMailToSync(Utils.isEmpty(remoteMailListModel.getMailDataList()));

        // - 리모트 동기화 시작 (서버 데이터와 로컬 데이터 싱크)
        NLog.d("MailSync", "[SYNC][Mail] START : TID: %1$d, FolderSN: %2$d, Synchronizer : %3$s", getTaskId(),
                newSyncInfo.getFolderSN(), mailSynchronizer.getClass().getSimpleName());
        // The whole server page and the server total count are handed over in a single call; the
        // synchronizer decides what to add, update or delete.
        mailSynchronizer.synchronize(newSyncInfo, remoteMailListModel.getTotalCount(),
                remoteMailListModel.getMailDataList());

        NLog.d("MailSync", "[SYNC][Mail] DONE : TID: %1$d", getTaskId());

        // - 서버에서 받은 총 개수를 자체 스토어에 업데이트
        conversationItemLocalStore.updateConversationCount(newSyncInfo, (int) remoteMailListModel.getTotalCount(),
                (int) remoteMailListModel.getUnreadCount());

        NLog.d("MailSync", "[SYNC][ConversationCount] : DONE");

        // - 로컬 리스트 조회
        NLog.d("MailSync", "[REQ][LOCAL-LOAD] : TID: %1$d, RANGE: %2$s", getTaskId(), newSyncInfo.dump().toString());

        // The selection is appended only now, so it reflects the range after applyResultToRange
        // rather than the range used for the request.
        newSyncInfo.appendFullSelection(mailQueryHelper.getWhere());

        NLog.d("MailSync", "[RES][LOCAL-LOAD] : QUERY : " + mailQueryHelper.dump());

        Cursor cursor = mailQueryHelper.query(conversationItemLocalStore.getDatabase());

        NLog.d("MailSync", "[RES][LOCAL-LOAD] : TID: %1$d, CursorDataCount: %2$d ", getTaskId(),
                MailDBUtil.getCount(cursor));

        int unreadCount = 0;
        // Only the unread count is read from the first row, and it stays 0 on an empty cursor.
        // resetPosition rewinds the cursor for the caller.
        if (MailDBUtil.moveToFirst(cursor)) {
            MailBasicData data = MailBasicData.ofCursor(cursor);
            unreadCount = data.getThreadUnreadCount();
            MailDBUtil.resetPosition(cursor);
        }

        return new MailSyncCursorData(cursor, unreadCount, newSyncInfo);
    }

    private MailListModel getRemoteMailList(SyncInfo syncInfo) throws MailException {
        // The flag depends only on the folder number and is passed as the onlyUnread argument of
        // the remote request.
        boolean onlyUnread = needUnreadFlag(syncInfo.getFolderSN());

        // The sort type is the descending constant, and the preview mode asks for body and
        // attachment previews. The headers' attachment lists are what a conversation-item
        // synchronizer stores.
        return conversationRemoteStore.requestRemoteConversationMailList(1, 1,
                MAIL_LIST_SORTTYPE_DESENDING, onlyUnread, MailListRemoteStore.ListPreviewMode.PREVIEW_MODE_BODY_ATTACH, syncInfo);
    }

    private boolean needUnreadFlag(int folderSN) {
        boolean unreadOnly = false;
        // Only -2 (FOLDER_UNREAD) turns the flag on. Any other value, including -1, falls through
        // as false.
        switch (folderSN) {
            // folder that lists unread mail only
            case FolderUtils.FOLDER_UNREAD:
                unreadOnly = true;
                break;
        }
        return unreadOnly;
    }
}
