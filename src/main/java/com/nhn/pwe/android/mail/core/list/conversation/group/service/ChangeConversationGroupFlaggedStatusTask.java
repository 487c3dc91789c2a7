/*
 * Sets or clears the flagged state of a set of conversation groups in the local store only, as a
 * background MailTask; the constructor takes the store, the id set and the target state, and
 * doTaskInBackground makes one update call.
 */
package com.nhn.pwe.android.mail.core.list.conversation.group.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.list.conversation.group.store.ConversationLocalStore;

import java.util.Set;

public class ChangeConversationGroupFlaggedStatusTask extends MailTask<Void, Void, Boolean> {
    private ConversationLocalStore conversationLocalStore;
    private Set<String> checkedIdSet;
    private boolean changeToFlagged;

    public ChangeConversationGroupFlaggedStatusTask(ConversationLocalStore conversationLocalStore,
            Set<String> checkedIdSet, boolean changeToFlagged) {
        this.conversationLocalStore = conversationLocalStore;
        this.checkedIdSet = checkedIdSet;
        this.changeToFlagged = changeToFlagged;
    }

    @Override
    protected Boolean doTaskInBackground(Void... params) throws MailException {
        // A MailException from the store propagates out of the task; otherwise the result is
        // always true, whatever the update changed.
        conversationLocalStore.updateConversationFlaggedStatus(checkedIdSet, changeToFlagged);
        
        return true;
    }
}
