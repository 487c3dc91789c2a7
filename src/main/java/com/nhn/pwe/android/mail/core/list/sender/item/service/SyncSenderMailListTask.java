/*
 * Fetches one sender's mails for a folder and range from the server, writes them locally through
 * the time-based synchronizer, then reads them back as a local cursor. The caller's SyncInfo is
 * copied, marked as remotely synced and optionally moved to the next range before the request. The
 * server reply then updates that copy's range and its no-mail flag. getRemoteMailList maps virtual
 * folders, which have negative numbers, to a server folder number and a list type. The result
 * bundles the cursor, the sender's stored unread count and the updated copy.
 */
package com.nhn.pwe.android.mail.core.list.sender.item.service;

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
import com.nhn.pwe.android.mail.core.list.mail.model.MailListModel;
import com.nhn.pwe.android.mail.core.list.mail.model.MailListType;
import com.nhn.pwe.android.mail.core.list.mail.model.MailSyncCursorData;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListRemoteStore;
import com.nhn.pwe.android.mail.core.list.sender.group.model.SenderData;
import com.nhn.pwe.android.mail.core.list.sender.group.store.SenderListLocalStore;
import com.nhn.pwe.android.mail.core.list.sender.group.store.SenderListLocalStoreModelBinder;
import com.nhn.pwe.android.mail.core.provider.store.MailLocalStoreProvider;

/**
 * 연락처-메일 list sync task
 *
 *
 */
public class SyncSenderMailListTask extends MailTask<Void, Void, MailSyncCursorData> {

    /**
     * Folder number sent to the server for virtual folders, except the domain folder, which sends
     * 0.
     */
    private final int DEFAULT_FOLDERSN = -1;
    private final int MAIL_LIST_SORTFIELD = 1;
    private final int MAIL_LIST_SORTTYPE_DESENDING = 0;
    private final int PREVIEW_MODE_INCLUDE_PREVIEW_ATTACHMENT = 2;

    private SenderListLocalStore senderListLocalStore;
    private MailFolderLocalStore mailFolderLocalStore;
    private MailListRemoteStore mailListRemoteStore;

    private AttachmentLocalStore mailAttachmentLocalStore;

    private String senderAddress;
    private boolean includingResponse;
    private SyncInfo syncInfo;
    private boolean moveToNextRange;
    private Synchronizable mailSynchronizer;

    public SyncSenderMailListTask(SenderListLocalStore senderListLocalStore, MailListRemoteStore mailListRemoteStore,
            AttachmentLocalStore mailAttachmentLocalStore, String senderAddress, boolean includingResponse,
            SyncInfo syncInfo, boolean moveToNextRange) {
        this.senderListLocalStore = senderListLocalStore;
        this.mailListRemoteStore = mailListRemoteStore;
        this.mailAttachmentLocalStore = mailAttachmentLocalStore;
        this.mailFolderLocalStore = MailLocalStoreProvider.getMailFolderLocalStore();
        // One synchronizer per task; it stores the server's mails locally during
        // doTaskInBackground.
        mailSynchronizer = MailSynchronizerFactory.getTimeSynchronizer();

        this.senderAddress = senderAddress;
        this.includingResponse = includingResponse;
        this.syncInfo = syncInfo;
        this.moveToNextRange = moveToNextRange;
    }

    @Override
    protected MailSyncCursorData doTaskInBackground(Void... params) throws MailException {

        SyncInfo newSyncInfo = syncInfo.copy();

        newSyncInfo.setRemotelySynced(true);

        if (moveToNextRange) {
            // The range moves with no database lookup and before the request, so the server is
            // asked for the next range itself.
            newSyncInfo.moveToNextRange();
        }

        // Built from the copy's folder number, which the range move does not change.
        MailQueryHelper mailQueryHelper = senderListLocalStore
                .getSenderMailDataQueryHelper(newSyncInfo.getFolderSN());

        // network access
        NLog.d("MailSync", "[REQ][REMOTE-LOAD] : TID: %1$d, Range: %2$s", getTaskId(), newSyncInfo.dump()
                .toString());

        MailListModel remoteMailListModel = getRemoteMailList(newSyncInfo);

        // A null reply fails the task before anything is written locally or any cursor is opened.
        if (remoteMailListModel == null) {
            throw new ServerException("Result mail data list is null");
        }

        NLog.d("MailSync", "[RES][REMOTE-LOAD] : TID: %1$d, Result: %2$s, ServerTotalCount: %3$d " +
                "ServerUnreadCount: %4$d", getTaskId(), remoteMailListModel.getResult(),
                remoteMailListModel.getTotalCount(), remoteMailListModel.getUnreadCount());

        LoggingUtils.logMailSNList("MailSync", remoteMailListModel.getMailDataList());

        // update newSyncInfo range values
        newSyncInfo.applyResultToRange(remoteMailListModel);
        // An empty mail list from the server sets the no-mail flag on the copy.
        newSyncInfo.setHasNoMailToSync(Utils.isEmpty(remoteMailListModel.getMailDataList()));

        NLog.d("MailSync", "[SYNC][Mail] START : TID: %1$d, FolderSN: %2$d, Synchronizer : %3$s",
                getTaskId(), newSyncInfo.getFolderSN(), mailSynchronizer.getClass().getSimpleName());

        // Runs after applyResultToRange, so the synchronizer gets the range as updated by the
        // reply, together with the server's total count and mail list.
        mailSynchronizer.synchronize(newSyncInfo, remoteMailListModel.getTotalCount(),
                remoteMailListModel.getMailDataList());

        NLog.d("MailSync", "[SYNC][Mail] DONE : TID: %1$d", getTaskId());

        NLog.d("MailSync", "[REQ][LOCAL-LOAD] : TID: %1$d, RANGE: %2$s",
                getTaskId(), newSyncInfo.dump().toString());

        // Appended only after synchronizing, so the local query uses the range from the server
        // result and includes the mails just written.
        newSyncInfo.appendFullSelection(mailQueryHelper.getWhere());

        NLog.d("MailSync", "[RES][LOCAL-LOAD] : QUERY : " + mailQueryHelper.dump());

        Cursor mailListCursor = mailQueryHelper.query(senderListLocalStore.getDatabase());

        NLog.d("MailSync", "[RES][LOCAL-LOAD] : TID: %1$d, CursorDataCount: %2$d ",
                getTaskId(), MailDBUtil.getCount(mailListCursor));

        // The unread count is read from the local sender row after synchronizing, not taken from
        // the server's unread count logged above. It is 0 if no row exists.
        int unreadCount = 0;
        SenderData senderData = SenderListLocalStoreModelBinder.of(senderListLocalStore)
                .getSender(newSyncInfo.getFolderSN(), senderAddress);
        if (senderData != null) {
            unreadCount = senderData.getUnreadCount();
        }

        MailSyncCursorData cursorData = new MailSyncCursorData(mailListCursor, unreadCount, newSyncInfo);
        return cursorData;
    }

    /**
     * Maps the folder number to request parameters. Numbers 0 or above go unchanged with type ALL.
     * Total and unread folders send -1 with ALL. Flagged, sent-to-me, attachment and VIP folders
     * send -1 with MARK, SENT_TO_ME, ATTACH and VIP. The domain folder sends 0 with ALL. A
     * negative number that matches none keeps -1 and ALL. Example: folder 5 gives (5, ALL); the
     * flagged folder gives (-1, MARK).
     */
    private MailListModel getRemoteMailList(SyncInfo syncInfo) throws MailException {
        int queryFolderSN = DEFAULT_FOLDERSN;

        MailListType mailListType = MailListType.ALL;

        // Tested first, so a non-negative number never reaches the FolderUtils checks below.
        if (syncInfo.getFolderSN() >= 0) {
            queryFolderSN = syncInfo.getFolderSN();
        } else if (FolderUtils.isTotalFolder(syncInfo.getFolderSN())) {
            queryFolderSN = DEFAULT_FOLDERSN;
        } else if (FolderUtils.isUnreadFolder(syncInfo.getFolderSN())) {
            queryFolderSN = DEFAULT_FOLDERSN;
        } else if (FolderUtils.isFlaggedFolder(syncInfo.getFolderSN())) {
            queryFolderSN = DEFAULT_FOLDERSN;
            mailListType = MailListType.MARK;
        } else if (FolderUtils.isSentToMEFolder(syncInfo.getFolderSN())) {
            queryFolderSN = DEFAULT_FOLDERSN;
            mailListType = MailListType.SENT_TO_ME;
        } else if (FolderUtils.isAttachmentFolder(syncInfo.getFolderSN())) {
            queryFolderSN = DEFAULT_FOLDERSN;
            mailListType = MailListType.ATTACH;
        } else if (FolderUtils.isDomainFolder(syncInfo.getFolderSN())) {
            queryFolderSN = 0;
        } else if (FolderUtils.isVipFolder(syncInfo.getFolderSN())) {
            queryFolderSN = DEFAULT_FOLDERSN;
            mailListType = MailListType.VIP;
        }

        // Passes the sender address and includingResponse through as given, with the copied
        // SyncInfo and a fixed false as the last argument.
        MailListModel mailListModel = mailListRemoteStore.requestRemoteSenderMailList(
                queryFolderSN, mailListType, senderAddress, includingResponse, syncInfo, false);

        return mailListModel;
    }

}
