/*
 * Sends a flag or unflag request for a set of conversation threads to the server and returns the
 * number of mails affected. Thread ids are first turned into server query SNs with the
 * conversation tag, through ConversationGroupTaskUtils and a binder over the local store. On
 * success, the folder list in the reply refreshes local folder counts through
 * FolderCountSynchronizer.
 */
package com.nhn.pwe.android.mail.core.list.conversation.group.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.ResultWithFolderList;
import com.nhn.pwe.android.mail.core.common.service.sync.FolderCountSynchronizer;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderLocalStore;
import com.nhn.pwe.android.mail.core.list.conversation.group.store.ConversationLocalStore;
import com.nhn.pwe.android.mail.core.list.conversation.group.store.ConversationLocalStoreModelBinder;
import com.nhn.pwe.android.mail.core.list.conversation.group.store.ConversationRemoteStore;

import java.util.HashSet;
import java.util.Set;

public class SyncConversationGroupFlagStatusTask extends MailTask<Void, Void, Integer> {
    private ConversationRemoteStore conversationRemoteStore;
    private ConversationLocalStore conversationLocalStore;
    private MailFolderLocalStore mailFolderLocalStore;
    private Set<String> checkedIdSet;
    private boolean changeToFlagged;

    public SyncConversationGroupFlagStatusTask(ConversationRemoteStore conversationRemoteStore,
            ConversationLocalStore conversationLocalStore, MailFolderLocalStore mailFolderLocalStore,
            Set<String> checkedIdSet, boolean changeToFlagged) {
        this.conversationRemoteStore = conversationRemoteStore;
        this.conversationLocalStore = conversationLocalStore;
        this.mailFolderLocalStore = mailFolderLocalStore;
        this.checkedIdSet = checkedIdSet;
        this.changeToFlagged = changeToFlagged;
    }

    @Override
    protected Integer doTaskInBackground(Void... params) throws MailException {
        Set<String> remoteQueryStringSet = new HashSet<String>();
        // The total comes from local count data before the request; e.g. threads of 3 and 1 mails
        // give 4, and query SNs such as "c10" and "11".
        int totalCount = ConversationGroupTaskUtils.convertThreadIdSetToQuerySNSet(checkedIdSet, remoteQueryStringSet,
                true, ConversationLocalStoreModelBinder.of(conversationLocalStore));
        
        ResultWithFolderList resultWithFolderList = 
                conversationRemoteStore.updateConversationFlaggedStatus(remoteQueryStringSet, changeToFlagged);
            
        // On failure the count drops to 0 and folder counts are left as they are; this task does
        // not change the local flag state in either case.
        if (!resultWithFolderList.isSuccess()) {
            totalCount = 0;
        } else {
            FolderCountSynchronizer.of(mailFolderLocalStore).synchronize(resultWithFolderList.getFolderList());
        }
        
        return totalCount;
    }
}
