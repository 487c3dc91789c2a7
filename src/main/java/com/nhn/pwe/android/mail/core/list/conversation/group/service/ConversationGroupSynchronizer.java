/*
 * Applies a page of server mail headers to the local conversation store as the conversation-group
 * hooks of TimeSynchronizer. For added or updated headers, it stamps them with the folder when
 * that folder is real, writes them as mails, gathers and stores their attachments, and recomputes
 * conversation counts from the headers. For deletions in a non-virtual folder, it removes local
 * mails within the synced page range that match the server's mailSN list under a negated contains
 * condition.
 */
package com.nhn.pwe.android.mail.core.list.conversation.group.service;

import com.nhn.pwe.android.mail.core.common.database.util.QueryParamBuilder;
import com.nhn.pwe.android.mail.core.common.model.AttachInfo;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.MailUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentLocalStore;
import com.nhn.pwe.android.mail.core.list.conversation.group.store.ConversationLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.model.MailHeaderRawData;
import com.nhn.pwe.android.mail.core.list.mail.service.TimeSynchronizer;

import java.util.ArrayList;
import java.util.List;

public class ConversationGroupSynchronizer extends TimeSynchronizer {
    private ConversationLocalStore conversationLocalStore;
    private AttachmentLocalStore attachLocalStore;

    public ConversationGroupSynchronizer(ConversationLocalStore conversationLocalStore,
            AttachmentLocalStore attachLocalStore) {
        super(conversationLocalStore, attachLocalStore);
        
        this.conversationLocalStore = conversationLocalStore;
        this.attachLocalStore = attachLocalStore;
    }
    

    @Override
    protected void applyAddedOrUpdated(SyncInfo syncInfo, long serverTotalCount, List<MailHeaderRawData> remoteDatas) {
        // Only real folders stamp the thread folder SN; for other folders the headers keep the
        // thread folder value they arrived with.
        if (FolderUtils.isRealFolder(syncInfo.getFolderSN())) {
            for (MailHeaderRawData headerRawData : remoteDatas) {
                headerRawData.setThreadFolderSN(syncInfo.getFolderSN());
            }
        }

        conversationLocalStore.insertOrUpdateMailList(remoteDatas, false);

        // 첨부 삽입
        List<AttachInfo> attachList = new ArrayList<AttachInfo>();
        // Attachments from every header are merged into one list, so the store gets a single batch
        // call.
        for (MailHeaderRawData remoteMail : remoteDatas) {
            attachList.addAll(remoteMail.getAttachInfoList());
        }
        attachLocalStore.insertOrUpdateAttachments(attachList);
        
        // Runs last, after both mails and attachments have been written.
        conversationLocalStore.updateConversationCountByHeader(remoteDatas);
    }

    @Override
    protected void applyDeleted(SyncInfo syncInfo, long serverTotalCount, List<MailHeaderRawData> remoteDatas) {
        if (!FolderUtils.isVirtualFolder(syncInfo.getFolderSN())) {
            QueryParamBuilder trimDeletedMailsParam = 
                    conversationLocalStore.getConversationGroupListQueryParamBuilder(syncInfo.getFolderSN());
            syncInfo.appendPageSelection(trimDeletedMailsParam);
            // Restricts the delete to the page range appended above and to mails checked against
            // the server's mailSN array, with the contains flag set to false.
            trimDeletedMailsParam.addContainsQueryparam("mailSN", false,
                    MailUtils.extractMailSNArrayFromMailHeader(remoteDatas));
            
            int deletedMailCount = conversationLocalStore.deleteMails(trimDeletedMailsParam);
            NLog.d("MailSync", "ConversationGroupSynchronizer : Trim : deletedFromRemote : " + deletedMailCount);
        }
    }
}
