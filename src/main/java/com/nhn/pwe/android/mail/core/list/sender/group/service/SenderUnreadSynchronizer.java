package com.nhn.pwe.android.mail.core.list.sender.group.service;

import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.model.MailHeaderRawData;
import com.nhn.pwe.android.mail.core.list.mail.service.TimeSynchronizer;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;
import com.nhn.pwe.android.mail.core.list.sender.group.model.SenderData;
import com.nhn.pwe.android.mail.core.list.sender.group.model.SenderListModel;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 보낸사람별 리스트의 안읽은 메일 동기화.
 * Stores the unread mails the server lists for the senders of one page, with their read state,
 * and marks as read the other stored mails of those senders in the folder, since the server no
 * longer counts them as unread.
 */
public class SenderUnreadSynchronizer extends TimeSynchronizer {

    private final SenderListModel senderListModel;
    private final MailListLocalStore mailListLocalStore;

    public SenderUnreadSynchronizer(SenderListModel senderListModel, MailListLocalStore mailListLocalStore,
                                    AttachmentLocalStore attachLocalStore) {
        super(mailListLocalStore, attachLocalStore);
        this.senderListModel = senderListModel;
        this.mailListLocalStore = mailListLocalStore;
    }

    @Override
    protected void applyAddedOrUpdated(SyncInfo syncInfo, long serverTotalCount,
                                       List<MailHeaderRawData> remoteDatas) {
        super.applyAddedOrUpdated(syncInfo, serverTotalCount, remoteDatas);

        mailListLocalStore.externalBeginTransaction();
        try {
            for (SenderData senderData : senderListModel.getSenderDataList()) {
                String senderAddress = senderData.getFromEmail();
                if (StringUtils.isEmpty(senderAddress)) {
                    continue;
                }
                mailListLocalStore.setReadFlagExcept(syncInfo.getFolderSN(), senderAddress,
                        senderListModel.getUnreadMailList(senderAddress));
            }
            mailListLocalStore.externalSetTransactionSuccessful();
        } finally {
            mailListLocalStore.externalEndTransaction();
        }
    }

    /**
     * The unread mails are no page of the folder's mail list, so nothing is deleted by them.
     */
    @Override
    protected void applyDeleted(SyncInfo syncInfo, long serverTotalCount, List<MailHeaderRawData> remoteDatas) {
    }

    @Override
    protected boolean shouldUpdateReadStatus() {
        return true;
    }
}
