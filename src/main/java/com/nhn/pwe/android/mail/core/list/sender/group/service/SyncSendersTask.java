package com.nhn.pwe.android.mail.core.list.sender.group.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.service.login.AccountService;
import com.nhn.pwe.android.mail.core.common.service.sync.MailSynchronizerFactory;
import com.nhn.pwe.android.mail.core.common.service.sync.RemoteModelValidator;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.common.service.sync.Synchronizable;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.folder.service.FolderSynchronizer;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderLocalStore;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderRemoteStore;
import com.nhn.pwe.android.mail.core.list.mail.model.MailHeaderRawData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailSyncSenderData;
import com.nhn.pwe.android.mail.core.list.sender.group.model.SenderData;
import com.nhn.pwe.android.mail.core.list.sender.group.model.SenderListModel;
import com.nhn.pwe.android.mail.core.list.sender.group.model.SenderUnreadData;
import com.nhn.pwe.android.mail.core.list.sender.group.store.SenderListLocalStore;
import com.nhn.pwe.android.mail.core.list.sender.group.store.SenderListRemoteStore;

import java.util.List;

public class SyncSendersTask extends MailTask<Void, Void, MailSyncSenderData> {
    private SyncInfo syncInfo;
    private boolean moveToNextRange;

    private SenderListRemoteStore senderListRemoteStore;
    private SenderListLocalStore senderListLocalStore;

    private Synchronizable<SenderData> senderSynchronizer;
    /** 폴더 동기화 */
    private FolderSynchronizer folderSynchronizer;

    public SyncSendersTask(SyncInfo syncInfo, boolean moveToNextRange,
            SenderListRemoteStore senderListRemoteStore,
            SenderListLocalStore senderListLocalStore,
            MailFolderRemoteStore folderRemoteStore,
            MailFolderLocalStore folderLocalStore, AccountService accountService) {
        this.syncInfo = syncInfo;
        this.moveToNextRange = moveToNextRange;
        this.senderListRemoteStore = senderListRemoteStore;

        this.senderListLocalStore = senderListLocalStore;
        this.senderSynchronizer = MailSynchronizerFactory.getSenderSynchronizer();
        this.folderSynchronizer = new FolderSynchronizer(folderRemoteStore, folderLocalStore, accountService);
    }

    @Override
    protected MailSyncSenderData doTaskInBackground(Void... params) throws MailException {
        // 차후에 동기화의 결과를 돌려주기 위해서 결과로 사용할 syncInfo 클론 작성.
        SyncInfo newSyncInfo = syncInfo.copy();
        newSyncInfo.setRemotelySynced(true);

        if (moveToNextRange) {
            newSyncInfo.moveToNextRange();
        }

        NLog.d("MailSync", "[REQ][REMOTE-LOAD] : TID: %1$d, Range: %2$s", getTaskId(),
                syncInfo.dump().toString());
        SenderListModel senderList = senderListRemoteStore.getSenderList(syncInfo.getFolderSN(), "-1",
                syncInfo.getRequestParams());
        NLog.d("MailSync",
                "[RES][REMOTE-LOAD] : TID: %1$d, Result: %2$s, ServerSenderCount: %3$d ServerUnreadMailCount: %4$d",
                getTaskId(), senderList.getResult(), senderList.getSenderCount(),
                senderList.getUnreadMailCount());

        RemoteModelValidator.validateSenderData(syncInfo.getFolderSN(), senderList);
        // 목록에 관련한 정보를 반영
        newSyncInfo.applyResultToRange(senderList);
        newSyncInfo.setHasNoMailToSync(Utils.isEmpty(senderList.getSenderDataList()));

        // 폴더 동기화
        folderSynchronizer.synchronize();

        MailFolderLocalStore.FolderMailCount folderMailCount = folderSynchronizer.getFolder(newSyncInfo
                .getFolderSN());

        NLog.d("MailSync", "[SYNC][Folder] : TID: %1$d, FolderSN: %2$d", getTaskId(), newSyncInfo.getFolderSN());

        // 보낸사람별 동기화
        NLog.d("MailSync", "[SYNC][Sender] START : TID: %1$d, FolderSN: %2$d, Synchronizer : %3$s", getTaskId(),
                newSyncInfo.getFolderSN(), senderSynchronizer
                        .getClass().getSimpleName());
        senderSynchronizer.synchronize(syncInfo, 0, senderList.getSenderDataList());
        NLog.d("MailSync", "[SYNC][Sender] DONE : TID: %1$d", getTaskId());

        // 안읽은 메일 동기화
        Synchronizable<MailHeaderRawData> senderUnreadSynchronizer = MailSynchronizerFactory
                .getSenderUnreadSynchronizer(senderList);
        NLog.d("MailSync", "[SYNC][Mail] START : TID: %1$d, FolderSN: %2$d, Synchronizer : %3$s",
                getTaskId(), newSyncInfo.getFolderSN(),
                senderUnreadSynchronizer.getClass().getSimpleName());

        List<MailHeaderRawData> unreadMailList = senderList.getUnreadMailList();
        if (unreadMailList != null) {
            senderUnreadSynchronizer.synchronize(syncInfo, -1, unreadMailList);
        }
        NLog.d("MailSync", "[SYNC][Mail] DONE : TID: %1$d", getTaskId());

        NLog.d("MailSync", "[REQ][LOCAL-LOAD] : TID: %1$d, RANGE: %2$s", getTaskId(), newSyncInfo
                .dump()
                .toString());

        SenderUnreadData senderUnreadData = senderListLocalStore.getSenderAndUnreadMailList(
                newSyncInfo.getFolderSN(), newSyncInfo.getLimit());

        NLog.d("MailSync", "[RES][LOCAL-LOAD] : TID: %1$d, CursorDataCount: %2$d ", getTaskId(),
                senderUnreadData.getDataCount());

        return new MailSyncSenderData(senderUnreadData, folderMailCount.unreadCount, newSyncInfo);
    }
}
