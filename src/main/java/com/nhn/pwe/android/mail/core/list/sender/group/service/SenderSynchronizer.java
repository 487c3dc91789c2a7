package com.nhn.pwe.android.mail.core.list.sender.group.service;

import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.common.service.sync.Synchronizable;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.list.sender.group.model.SenderData;
import com.nhn.pwe.android.mail.core.list.sender.group.store.SenderListLocalStore;

import java.util.List;

/**
 * 보낸사람별 리스트 동기화: stores one server page of senders and removes the local senders the
 * page shows to be gone.
 */
public class SenderSynchronizer implements Synchronizable<SenderData> {

    private final SenderListLocalStore senderListLocalStore;

    public SenderSynchronizer(SenderListLocalStore senderListLocalStore) {
        this.senderListLocalStore = senderListLocalStore;
    }

    /**
     * The senders already carry the folder SN (RemoteModelValidator.validateSenderData). An empty
     * first page means the folder has no senders left.
     */
    @Override
    public void synchronize(SyncInfo syncInfo, long totalCount, List<SenderData> remoteSenderList) {
        int folderSN = syncInfo.getFolderSN();

        if (Utils.isEmpty(remoteSenderList)) {
            // The offset is -1 or 0 only for the first page.
            if (syncInfo.getLimit() <= 0) {
                int trimmedCount = senderListLocalStore.trimAllSenders(folderSN);
                NLog.d("MailSync", "SenderSynchronizer:Trim : all senders : " + trimmedCount);
            }
            return;
        }

        senderListLocalStore.insertOrUpdateSenderList(remoteSenderList);

        int trimmedCount = senderListLocalStore.trimDeletedSenders(folderSN, SyncInfo.PAGE_SIZE, remoteSenderList);
        NLog.d("MailSync", "SenderSynchronizer:Trim : deletedFromRemote : " + trimmedCount);
    }
}
