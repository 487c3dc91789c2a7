package com.nhn.pwe.android.mail.core.list.search.service;

import android.database.Cursor;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.exception.ServerException;
import com.nhn.pwe.android.mail.core.common.service.sync.MailSynchronizerFactory;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.common.service.sync.Synchronizable;
import com.nhn.pwe.android.mail.core.common.utils.LoggingUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderLocalStore;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentLocalStore;
import com.nhn.pwe.android.mail.core.list.common.MailQueryHelper;
import com.nhn.pwe.android.mail.core.list.mail.model.MailListModel;
import com.nhn.pwe.android.mail.core.list.mail.model.MailListType;
import com.nhn.pwe.android.mail.core.list.mail.model.MailSyncCursorData;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListRemoteStore;
import com.nhn.pwe.android.mail.core.list.sender.group.store.SenderListLocalStore;
import com.nhn.pwe.android.mail.core.provider.store.MailLocalStoreProvider;

/**
 * Loads one sender's mails from the server and syncs them into the local store. Returns a cursor
 * over that sender's local mails together with their local unread count.
 */
public class SearchRemoteSenderMailListTask extends MailTask<Void, Void, MailSyncCursorData> {
    private final int DEFAULT_FOLDERSN = -1;
    private final int MAIL_LIST_SORTFIELD = 1;
    private final int MAIL_LIST_SORTTYPE_DESENDING = 0;
    private final int PREVIEW_MODE_INCLUDE_PREVIEW_ATTACHMENT = 2;

    private SenderListLocalStore senderListLocalStore;
    private MailListRemoteStore mailListRemoteStore;
    private AttachmentLocalStore mailAttachmentLocalStore;
    private MailFolderLocalStore mailFolderLocalStore;
    private Synchronizable mailSynchronizer;
    private String specificAddress;
    private boolean includingResponse;
    private SyncInfo syncInfo;
    private boolean moveToNextRange;

    public SearchRemoteSenderMailListTask(SenderListLocalStore senderListLocalStore, MailListRemoteStore mailListRemoteStore,
            AttachmentLocalStore mailAttachmentLocalStore, String specificAddress, boolean includingResponse, SyncInfo syncInfo,
            boolean moveToNextRange) {
        this.senderListLocalStore = senderListLocalStore;
        this.mailListRemoteStore = mailListRemoteStore;
        this.mailAttachmentLocalStore = mailAttachmentLocalStore;
        this.mailFolderLocalStore = MailLocalStoreProvider.getMailFolderLocalStore();
        this.mailSynchronizer = MailSynchronizerFactory.getSearchSynchronizer();
        this.specificAddress = specificAddress;
        this.includingResponse = includingResponse;
        this.syncInfo = syncInfo;
        this.moveToNextRange = moveToNextRange;
    }

    @Override
    protected MailSyncCursorData doTaskInBackground(Void... params) throws MailException {
        // Works on a copy, so the caller's syncInfo is unchanged; the copy is returned with the
        // result applied.
        final SyncInfo newSyncInfo = syncInfo.copy();
        // Set to false here, while the search tasks set true.
        newSyncInfo.setRemotelySynced(false);
        if (moveToNextRange) {
            newSyncInfo.moveToNextRange();
        }

        // The local query uses the folder SN of the range passed in.
        MailQueryHelper mailQueryHelper = senderListLocalStore.getSenderMailDataQueryHelper(syncInfo.getFolderSN());

        NLog.d("MailSync", "[REQ][REMOTE-LOAD] : TID: %1$d, Range: %2$s", getTaskId(), syncInfo.dump().toString());
        MailListModel remoteMailListModel = mailListRemoteStore.requestRemoteSenderMailList(DEFAULT_FOLDERSN, MailListType.ALL,
                                                                                              specificAddress, includingResponse, newSyncInfo, true);
        if (remoteMailListModel == null) {
            throw new ServerException("Result mail data list is null");
        }
        NLog.d("MailSync", "[RES][REMOTE-LOAD] : TID: %1$d, Result: %2$s, ServerTotalCount: %3$d ServerUnreadCount: %4$d",
               getTaskId(), remoteMailListModel.getResult(), remoteMailListModel.getTotalCount(), remoteMailListModel.getUnreadCount());

        LoggingUtils.logMailSNList("MailSync", remoteMailListModel.getMailDataList());

        newSyncInfo.applyResultToRange(remoteMailListModel);
        // Marks the range as having nothing more to sync when the server returned no mails for
        // this request.
        newSyncInfo.setHasNoMailToSync(Utils.isEmpty(remoteMailListModel.getMailDataList()));

        NLog.d("MailSync", "[SYNC][Mail] START : TID: %1$d, FolderSN: %2$d, Synchronizer : %3$s",
               getTaskId(), newSyncInfo.getFolderSN(), mailSynchronizer.getClass().getSimpleName());
        // Receives newSyncInfo after the range update, and has to finish before the local query so
        // the cursor sees the synced mails.
        mailSynchronizer.synchronize(newSyncInfo, remoteMailListModel.getTotalCount(), remoteMailListModel.getMailDataList());
        NLog.d("MailSync", "[SYNC][Mail] DONE : TID: %1$d", getTaskId());
        NLog.d("MailSync", "[REQ][LOCAL-LOAD] : TID: %1$d, RANGE: %2$s", getTaskId(), newSyncInfo.dump().toString());
        newSyncInfo.appendFullSelection(mailQueryHelper.getWhere());

        NLog.d("MailSync", "[RES][LOCAL-LOAD] : QUERY : " + mailQueryHelper.dump());
        // Not closed here; ownership passes to the caller through MailSyncCursorData.
        Cursor cursor = mailQueryHelper.query(senderListLocalStore.getDatabase());
        NLog.d("MailSync", "[RES][LOCAL-LOAD] : TID: %1$d, CursorDataCount: %2$d ", getTaskId(), MailDBUtil.getCount(cursor));
        // Counted locally after the sync, so it includes mails just stored for this address.
        int unreadMailCount = senderListLocalStore.getSenderSearchedUnreadCount(specificAddress);

        return new MailSyncCursorData(cursor, unreadMailCount, newSyncInfo);
    }
}
