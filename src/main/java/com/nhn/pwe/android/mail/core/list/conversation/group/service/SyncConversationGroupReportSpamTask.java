/*
 * Reports the checked conversations as spam on the server and then refreshes the folder list. The
 * selection is converted to query strings in the same way as in the read-status task, with the
 * conversion flag always true. The report call uses fixed arguments. On success the task returns
 * the count from the conversion; on failure it returns 0 and skips the folder sync.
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

public class SyncConversationGroupReportSpamTask extends MailTask<Void, Void, Integer> {

    private ConversationRemoteStore conversationRemoteStore;
    private ConversationLocalStore conversationLocalStore;
    private FolderSynchronizer folderSynchronizer;

    private Set<String> checkedMailSet;

    public SyncConversationGroupReportSpamTask(ConversationRemoteStore conversationRemoteStore,
            ConversationLocalStore conversationLocalStore, FolderSynchronizer folderSynchronizer,
            Set<String> checkedMailSet) {

        this.conversationRemoteStore = conversationRemoteStore;
        this.conversationLocalStore = conversationLocalStore;
        this.folderSynchronizer = folderSynchronizer;
        this.checkedMailSet = checkedMailSet;
    }

    @Override
    protected Integer doTaskInBackground(Void... params) throws MailException {
        // Output set that the conversion fills and that the spam report then sends.
        Set<String> remoteQueryStringSet = new HashSet<String>();
        int totalCount = ConversationGroupTaskUtils.convertThreadIdSetToQuerySNSet(checkedMailSet, remoteQueryStringSet,
                true, ConversationLocalStoreModelBinder.of(conversationLocalStore));
        // The arguments after the set are constants, so every report from this task is sent with
        // the same options.
        Result result = conversationRemoteStore.reportSpamConversation(remoteQueryStringSet, "list",
                0, false);

        if (!result.isSuccess()) {
            return 0;
        }

        // Runs only after a successful report, so the local folder list changes only when the
        // server accepted it.
        folderSynchronizer.synchronize();
        NLog.d("MailSync", "[RES-REMOTE-REPORTSPAM-C] : Folder list updated");

        return totalCount;

    }
}
