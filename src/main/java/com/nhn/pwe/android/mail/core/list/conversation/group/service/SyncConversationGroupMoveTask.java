/*
 * Moves the checked conversations to destFolder on the server, then refreshes the folder list.
 * ConversationGroupTaskUtils turns the thread ids into query strings, with its boolean flag set to
 * the opposite of continually. When continually is set, the local store also builds a request
 * string from those query strings, and that string goes along with the move. The task returns the
 * count from the conversion when the server reports success, and 0 when it does not.
 */
package com.nhn.pwe.android.mail.core.list.conversation.group.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.folder.service.FolderSynchronizer;
import com.nhn.pwe.android.mail.core.list.conversation.group.store.ConversationLocalStore;
import com.nhn.pwe.android.mail.core.list.conversation.group.store.ConversationLocalStoreModelBinder;
import com.nhn.pwe.android.mail.core.list.conversation.group.store.ConversationRemoteStore;

import java.util.HashSet;
import java.util.Set;

public class SyncConversationGroupMoveTask extends MailTask<Void, Void, Integer> {

    private ConversationRemoteStore conversationRemoteStore;
    private ConversationLocalStore conversationLocalStore;
    private FolderSynchronizer folderSynchronizer;

    private Set<String> checkedThreadIdSet;
    private int destFolder;
    private boolean continually;

    public SyncConversationGroupMoveTask(ConversationRemoteStore conversationRemoteStore,
            ConversationLocalStore conversationLocalStore, FolderSynchronizer folderSynchronizer,
            Set<String> checkedThreadIdSet, int destFolder, boolean continually) {

        this.conversationRemoteStore = conversationRemoteStore;
        this.conversationLocalStore = conversationLocalStore;
        this.folderSynchronizer = folderSynchronizer;
        this.checkedThreadIdSet = checkedThreadIdSet;
        this.destFolder = destFolder;
        this.continually = continually;
    }

    @Override
    protected Integer doTaskInBackground(Void... params) throws MailException {

        // Output set: the conversion call fills it, and the remote move then sends it.
        Set<String> remoteQueryStringSet = new HashSet<String>();
        int totalCount = ConversationGroupTaskUtils.convertThreadIdSetToQuerySNSet(checkedThreadIdSet,
                remoteQueryStringSet, !continually, ConversationLocalStoreModelBinder.of(conversationLocalStore));

        // Stays empty unless continually is set, but it is passed to moveConversation in both
        // cases.
        String request = "";
        if (continually) {
            request = conversationLocalStore.convertMailSNSetToFromAddressStirng(remoteQueryStringSet);
        }

        Result result = conversationRemoteStore.moveConversation(remoteQueryStringSet, destFolder, continually, request);

        // On failure the folder list is left alone and 0 is returned; exceptions from the stores
        // propagate instead.
        if (!result.isSuccess()) {
            return 0;
        }

        // The folder sync happens only after a successful move, so folder data is refreshed only
        // when the server accepted the change.
        folderSynchronizer.synchronize();

        NLog.d("MailSync", "[RES-REMOTE-MOVE-C] : Folder list updated");

        return totalCount;

    }
}
