/*
 * Applies one page of server mail headers to the local conversation-item tables through the two
 * hooks that TimeSynchronizer defines for a sync. applyAddedOrUpdated upserts the headers and then
 * all their attachments. applyDeleted removes local mails in the synced page range, matched
 * against the server page's mail SNs. Both stores go to the superclass and are also kept here, so
 * the hooks write to the same stores the base class holds.
 */
package com.nhn.pwe.android.mail.core.list.conversation.item.service;

import com.nhn.pwe.android.mail.core.common.database.util.QueryParamBuilder;
import com.nhn.pwe.android.mail.core.common.model.AttachInfo;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.MailUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentLocalStore;
import com.nhn.pwe.android.mail.core.list.conversation.item.store.ConversationItemLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.model.MailHeaderRawData;
import com.nhn.pwe.android.mail.core.list.mail.service.TimeSynchronizer;

import java.util.ArrayList;
import java.util.List;

public class ConversationItemSynchronizer extends TimeSynchronizer {

    private ConversationItemLocalStore conversationItemLocalStore;
    private AttachmentLocalStore attachLocalStore;

    public ConversationItemSynchronizer(ConversationItemLocalStore conversationItemLocalStore,
            AttachmentLocalStore attachLocalStore) {
        super(conversationItemLocalStore, attachLocalStore);
        this.conversationItemLocalStore = conversationItemLocalStore;
        this.attachLocalStore = attachLocalStore;
    }

    @Override
    protected void applyAddedOrUpdated(SyncInfo syncInfo, long serverTotalCount, List<MailHeaderRawData> remoteDatas) {
        // Headers are written first. Then the attachment lists of every header are merged so that
        // the attachment store gets one batch call instead of one call per mail; an empty
        // remoteDatas gives an empty batch.
        conversationItemLocalStore.insertOrUpdateMailList(remoteDatas, false);

        List<AttachInfo> attachList = new ArrayList<>();
        for (MailHeaderRawData remoteMail : remoteDatas) {
            attachList.addAll(remoteMail.getAttachInfoList());
        }
        attachLocalStore.insertOrUpdateAttachments(attachList);
    }

    @Override
    protected void applyDeleted(SyncInfo syncInfo, long serverTotalCount, List<MailHeaderRawData> remoteDatas) {
        // 가상폴더 외의 폴더에 대해서만 동기화 (중요메일, 표식메일 등은 삭제 시 해당 조건을 만족하지 않아도 삭제해야 한다.)
        if (!FolderUtils.isVirtualFolder(syncInfo.getFolderSN())) {

            // The query starts from this sync's folder and list filter. appendPageSelection then
            // narrows it to the page being synced, so mails outside that page are not touched
            // here.
            QueryParamBuilder trimDeletedMailsParam = conversationItemLocalStore.getMailBasicDataListQueryParamBuilder(
                    syncInfo.getFolderSN(), syncInfo.getListFilter());
            syncInfo.appendPageSelection(trimDeletedMailsParam);
            // The mailSN clause is built from the server page's SNs with the contains flag set to
            // false, and the number of rows it deletes is logged as deleted from remote.
            trimDeletedMailsParam.addContainsQueryparam("mailSN", false,
                    MailUtils.extractMailSNArrayFromMailHeader(remoteDatas));

            int deletedMailCount = conversationItemLocalStore.deleteMails(trimDeletedMailsParam);
            NLog.d("MailSync", "ConversationItemSynchronizer : Trim : deletedFromRemote : " + deletedMailCount);
        }
    }
}
