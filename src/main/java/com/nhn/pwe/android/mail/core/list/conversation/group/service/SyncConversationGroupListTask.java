/*
 * Refreshes one range of a folder's conversation-grouped mail list, first from the server and then
 * from the local database, and returns the local cursor. It works only on the object returned by
 * syncInfo.copy(): the copy is marked as remotely synced, optionally advanced one range, and then
 * updated from the server response. The steps run in a fixed order: the server request, then the
 * folder counts, then the conversation-group synchronizer writes the mails locally, and last the
 * local query. The result carries the cursor, the server's unread count and the updated copy, so
 * the caller gets the range state back from the result and not from this task's syncInfo field.
 */
package com.nhn.pwe.android.mail.core.list.conversation.group.service;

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
import com.nhn.pwe.android.mail.core.list.conversation.group.store.ConversationLocalStore;
import com.nhn.pwe.android.mail.core.list.conversation.group.store.ConversationRemoteStore;
import com.nhn.pwe.android.mail.core.list.mail.model.MailListModel;
import com.nhn.pwe.android.mail.core.list.mail.model.MailListType;
import com.nhn.pwe.android.mail.core.list.mail.model.MailSyncCursorData;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListRemoteStore;
import com.nhn.pwe.android.mail.core.provider.store.MailLocalStoreProvider;

public class SyncConversationGroupListTask extends MailTask<Void, Void, MailSyncCursorData> {
    private final int DEFAULT_FOLDERSN = -1;
    /**
     * Sort field and sort type are fixed; getOptionParams copies both into every request from this
     * task, whatever the folder.
     */
    private final int MAIL_LIST_SORTFIELD = 1;
    private final int MAIL_LIST_SORTTYPE_DESENDING = 0;

    private ConversationLocalStore conversationLocalStore;
    private ConversationRemoteStore conversationRemoteStore;
    private AttachmentLocalStore mailAttachmentLocalStore;
    private MailFolderLocalStore mailFolderLocalStore;

    private Synchronizable mailSynchronizer;

    private SyncInfo syncInfo;
    /**
     * When true, the copied range is moved on before the request, so the task loads the range
     * after the one in syncInfo instead of reloading it.
     */
    private boolean moveToNextRange;

    public SyncConversationGroupListTask(ConversationLocalStore conversationLocalStore,
                                         ConversationRemoteStore conversationRemoteStore, AttachmentLocalStore mailAttachmentLocalStore,
                                         SyncInfo syncRangeInfo, boolean moveToNextRange) {
        this.conversationLocalStore = conversationLocalStore;
        this.conversationRemoteStore = conversationRemoteStore;
        this.mailAttachmentLocalStore = mailAttachmentLocalStore;
        mailFolderLocalStore = MailLocalStoreProvider.getMailFolderLocalStore();
        this.syncInfo = syncRangeInfo;
        this.moveToNextRange = moveToNextRange;
        mailSynchronizer = MailSynchronizerFactory.getConversationGroupSynchronizer();
    }

    @Override
    protected MailSyncCursorData doTaskInBackground(Void... params) throws MailException {

        // All later changes (remotely-synced flag, range move, server result, selection) go to
        // copyInfo; after this line the method never writes to this.syncInfo.
        SyncInfo copyInfo = this.syncInfo.copy();
        copyInfo.setRemotelySynced(true);

        if (moveToNextRange) {
            copyInfo.moveToNextRange();
        }

        // The helper is built here but only used in step 3, after the server data has been written
        // locally.
        MailQueryHelper mailQueryHelper = conversationLocalStore
                .getConversationGroupListQueryHelper(copyInfo.getFolderSN());

        NLog.d("MailSync", "[REQ][REMOTE-LOAD] : TID: %1$d, Range: %2$s", getTaskId(), copyInfo.dump().toString());

        // 1. Network request
        MailListModel responseMailListModel = getRemoteMailList(copyInfo);

        // A null response is turned into a ServerException, so nothing local is updated; a
        // non-null response with an empty list is a normal result and is flagged at the next
        // steps.
        if (responseMailListModel == null) {
            throw new ServerException("Result mail data list is null");
        }

        NLog.d("MailSync",
                "[RES][REMOTE-LOAD] : TID: %1$d, Result: %2$s, ServerTotalCount: %3$d ServerUnreadCount: %4$d",
                getTaskId(), responseMailListModel.getResult(), responseMailListModel.getTotalCount(),
                responseMailListModel.getUnreadCount());

        LoggingUtils.logMailSNList("MailSync", responseMailListModel.getMailDataList());

        // The server's answer is applied to the range before synchronize runs, because the
        // synchronizer receives copyInfo and works from its updated state.
        copyInfo.applyResultToRange(responseMailListModel);

        // Flags the range as having nothing to sync when the server returned no mails for it.
        copyInfo.setHasNoMailToSync(Utils.isEmpty(responseMailListModel.getMailDataList()));

        // The server counts are narrowed to int by cast; the same narrowing is applied to the
        // unread count in the returned MailSyncCursorData.
        mailFolderLocalStore.updateFolderMailCount(new MailFolderLocalStore.FolderMailCount(copyInfo.getFolderSN(),
                (int) responseMailListModel.getTotalCount(), (int) responseMailListModel.getUnreadCount()));

        NLog.d("MailSync",
                "[SYNC][FolderCount] : TID: %1$d, FolderSN: %2$d, FolderTotalCount: %3$d FolderUnreadCount: %4$d",
                getTaskId(), copyInfo.getFolderSN(), responseMailListModel.getTotalCount(),
                responseMailListModel.getUnreadCount());

        // 2. Sync local database
        NLog.d("MailSync", "[SYNC][Mail] START : TID: %1$d, FolderSN: %2$d, Synchronizer : %3$s",
                getTaskId(), copyInfo.getFolderSN(), mailSynchronizer.getClass().getSimpleName());

        // The synchronizer gets the server's total count and the mail list along with the range,
        // and writes them to the local database before the local load.
        mailSynchronizer.synchronize(copyInfo, responseMailListModel.getTotalCount(),
                responseMailListModel.getMailDataList());

        NLog.d("MailSync", "[SYNC][Mail] DONE : TID: %1$d", getTaskId());

        // 3. Load from local database
        NLog.d("MailSync", "[REQ][LOCAL-LOAD] : TID: %1$d, RANGE: %2$s", getTaskId(), copyInfo.dump().toString());

        // Runs after the range was updated at 84, so the selection reflects the range the server
        // reported rather than the one requested.
        copyInfo.appendFullSelection(mailQueryHelper.getWhere());

        NLog.d("MailSync", "[RES][LOCAL-LOAD] : QUERY : " + mailQueryHelper.dump());
        // The cursor is not closed here; it leaves the task inside MailSyncCursorData, and closing
        // it is up to whoever consumes the result.
        Cursor resultMailListCursor = mailQueryHelper.query(conversationLocalStore.getDatabase());

        NLog.d("MailSync", "[RES][LOCAL-LOAD] : TID: %1$d, CursorDataCount: %2$d ", getTaskId(),
                MailDBUtil.getCount(resultMailListCursor));
        LoggingUtils.logMailSNList("MailSync", resultMailListCursor);

        // The unread count returned is the server's figure, not one counted from the cursor.
        return new MailSyncCursorData(resultMailListCursor, (int) responseMailListModel.getUnreadCount(), copyInfo);
    }

    /**
     * Always asks for conversation view mode with body and attachment preview; only the option
     * params vary with the folder.
     */
    private MailListModel getRemoteMailList(SyncInfo copyInfo) throws MailException {
        MailListRemoteStore.OptionParams optionParams = getOptionParams(copyInfo.getFolderSN());

        return conversationRemoteStore.requestRemoteMailList(copyInfo.getFolderSN(),
                MailListRemoteStore.ListViewMode.VIEW_MODE_CONVERSATION,
                MailListRemoteStore.ListPreviewMode.PREVIEW_MODE_BODY_ATTACH, copyInfo, optionParams);
    }

    /**
     * Example: for FolderUtils.FOLDER_FLAGGED the params are listType MARK and unread false; for
     * FolderUtils.FOLDER_UNREAD they are listType ALL and unread true.
     */
    private MailListRemoteStore.OptionParams getOptionParams(int folderSn) {
        MailListRemoteStore.OptionParams optionParams = new MailListRemoteStore.OptionParams();
        optionParams.sortField = MAIL_LIST_SORTFIELD;
        optionParams.sortType = MAIL_LIST_SORTTYPE_DESENDING;
        optionParams.listType = getRequestListType(folderSn);
        optionParams.unread = getRequestUnreadStatus(folderSn);
        return optionParams;
    }

    /**
     * Only folder SN -2 (FOLDER_UNREAD) asks the server for unread mail; every other folder, real
     * or not, gets false.
     */
    private boolean getRequestUnreadStatus(int folderSN) {
        boolean request = false;

        switch (folderSN) {
        case FolderUtils.FOLDER_UNREAD:
            request = true;
            break;

        default:
            break;
        }

        return request;
    }

    /**
     * Folder SNs -3 to -6 (FOLDER_FLAGGED, FOLDER_SENT_TO_ME, FOLDER_ATTCHMENT, FOLDER_VIP) each
     * map to a filtered list type. Any other SN, including real folders, requests ALL.
     */
    private MailListType getRequestListType(int folderSN) {
        MailListType request = MailListType.ALL;

        switch (folderSN) {
        case FolderUtils.FOLDER_FLAGGED:
            request = MailListType.MARK;
            break;

        case FolderUtils.FOLDER_SENT_TO_ME:
            request = MailListType.SENT_TO_ME;
            break;

        case FolderUtils.FOLDER_ATTCHMENT:
            request = MailListType.ATTACH;
            break;
        case FolderUtils.FOLDER_VIP:
            request = MailListType.VIP;
            break;
        default:
            break;
        }

        return request;
    }
}
