/*
 * Changes the read state of the checked conversations on the server, to read when changeToRead is
 * true and to unread otherwise. The thread ids are converted to query strings, with the conversion
 * flag always true. If the server reports success, the folder counts are updated from the folder
 * list returned with the result, and the count from the conversion is returned; on failure the
 * task returns 0.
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

public class SyncConversationGroupReadStatusTask extends MailTask<Void, Void, Integer> {

    private ConversationRemoteStore conversationRemoteStore;
    private ConversationLocalStore conversationLocalStore;
    private MailFolderLocalStore mailFolderLocalStore;

    private Set<String> checkedIdSet;

    private boolean changeToRead;

    public SyncConversationGroupReadStatusTask(ConversationRemoteStore conversationRemoteStore,
            ConversationLocalStore conversationLocalStore, MailFolderLocalStore mailFolderLocalStore,
            Set<String> checkedIdSet, boolean changeToRead) {
        this.conversationRemoteStore = conversationRemoteStore;
        this.conversationLocalStore = conversationLocalStore;
        this.mailFolderLocalStore = mailFolderLocalStore;
        this.checkedIdSet = checkedIdSet;
        this.changeToRead = changeToRead;
    }

    @Override
    protected Integer doTaskInBackground(Void... params) throws MailException {
        // Filled by the conversion call below; the remote update uses only this set, not
        // checkedIdSet itself.
        Set<String> remoteQueryStringSet = new HashSet<String>();
        int totalCount = ConversationGroupTaskUtils.convertThreadIdSetToQuerySNSet(checkedIdSet, remoteQueryStringSet,
                true, ConversationLocalStoreModelBinder.of(conversationLocalStore));

        ResultWithFolderList resultWithFolderList = conversationRemoteStore.updateConversationReadStatus(
                remoteQueryStringSet, changeToRead);

        // A failed update returns 0 and leaves the local folder counts untouched.
        if (!resultWithFolderList.isSuccess()) {
            return 0;
        }

        // Uses the folder list that came back with this result to update the local folder counts.
        FolderCountSynchronizer.of(mailFolderLocalStore).synchronize(resultWithFolderList.getFolderList());

        return totalCount;

    }

}
