package com.nhn.pwe.android.mail.core.list.sender.group.service;

import com.nhn.pwe.android.mail.core.common.service.sync.MailCountUpdatable;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.list.sender.group.model.SenderData;
import com.nhn.pwe.android.mail.core.list.sender.group.store.SenderListLocalStore;
import com.nhn.pwe.android.mail.core.list.sender.group.store.SenderListLocalStoreModelBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 발송자 단위 상태변경(읽음, 이동, 삭제)에 따른 발송자 카운트 갱신기.
 * The change covers all mails of the senders in the folder, so each sender row is changed as a
 * whole: reading marks all its mails read, a move carries the row to the destination folder, a
 * delete removes it.
 */
public class SenderCountUpdaterForGroups implements MailCountUpdatable {

    private final SenderListLocalStore senderListLocalStore;
    private final int folderSN;
    private final Set<String> senderAddressSet;

    private final List<SenderData> senderDataList = new ArrayList<SenderData>();
    private Runnable pendingUpdate;

    public SenderCountUpdaterForGroups(SenderListLocalStore senderListLocalStore, int folderSN,
                                       Set<String> senderAddressSet) {
        this.senderListLocalStore = senderListLocalStore;
        this.folderSN = folderSN;
        this.senderAddressSet = senderAddressSet;
    }

    @Override
    public void prepare() {
        senderDataList.clear();
        pendingUpdate = null;
        remapSourceData();
        NLog.d("OfflineCount", "SenderCountUpdaterForGroups prepared : " + senderDataList.size());
    }

    @Override
    public void remapSourceData() {
        SenderListLocalStoreModelBinder binder = SenderListLocalStoreModelBinder.of(senderListLocalStore);
        for (String senderAddress : senderAddressSet) {
            SenderData senderData = binder.getSender(folderSN, senderAddress);
            if (senderData != null) {
                senderDataList.add(senderData);
            }
        }
    }

    @Override
    public boolean applyChangeReadStatusOperation(final boolean read) {
        pendingUpdate = new Runnable() {
            @Override
            public void run() {
                for (SenderData senderData : senderDataList) {
                    senderListLocalStore.updateSenderUnreadCount(folderSN, senderData.getFromEmail(),
                            read ? 0 : senderData.getTotalCount());
                }
            }
        };
        return true;
    }

    @Override
    public boolean applyChangeFlagStatusOperation(boolean changed) {
        return true;
    }

    @Override
    public boolean applyMoveOperation(final int destFolderSN) {
        if (destFolderSN == folderSN) {
            return true;
        }
        pendingUpdate = new Runnable() {
            @Override
            public void run() {
                senderListLocalStore.moveSenderData(senderDataList, destFolderSN);
            }
        };
        return true;
    }

    @Override
    public boolean applyDeleteOperation() {
        pendingUpdate = new Runnable() {
            @Override
            public void run() {
                senderListLocalStore.deleteSenderList(senderDataList);
            }
        };
        return true;
    }

    @Override
    public void update() {
        if (pendingUpdate != null && !senderDataList.isEmpty()) {
            pendingUpdate.run();
        }
        pendingUpdate = null;
    }
}
