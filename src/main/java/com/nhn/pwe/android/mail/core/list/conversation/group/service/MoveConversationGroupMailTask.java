/*
 * Moves a set of conversation groups to a destination folder in the local store and keeps mail
 * counts in step through a MailCountUpdaterChain built from the constructor's updaters.
 * doTaskInBackground prepares the chain, moves the conversations, applies the move for the
 * destination folder and then updates the counts.
 */
package com.nhn.pwe.android.mail.core.list.conversation.group.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.service.sync.MailCountUpdatable;
import com.nhn.pwe.android.mail.core.common.service.sync.MailCountUpdaterChain;
import com.nhn.pwe.android.mail.core.list.conversation.group.store.ConversationLocalStore;

import java.util.Set;

public class MoveConversationGroupMailTask extends MailTask<Void, Void, Boolean> {
    private ConversationLocalStore conversationLocalStore;
    private Set<String> checkedMailSet;
    private int destFolder;
    private MailCountUpdaterChain mailCountUpdaterChain;

    public MoveConversationGroupMailTask(ConversationLocalStore conversationLocalStore,
            Set<String> checkedMailSet, int destFolder, MailCountUpdatable... mailCountUpdatables) {
        this.conversationLocalStore = conversationLocalStore;
        this.checkedMailSet = checkedMailSet;
        this.destFolder = destFolder;
        mailCountUpdaterChain = MailCountUpdaterChain.create(mailCountUpdatables);
    }
    
    @Override
    protected Boolean doTaskInBackground(Void... params) throws MailException {
        // prepare is called before moveConversation, so the chain runs while the mails are still
        // in their source folder; applyMoveOperation and update follow the move.
        mailCountUpdaterChain.prepare();;
        conversationLocalStore.moveConversation(checkedMailSet, destFolder);
        
        mailCountUpdaterChain.applyMoveOperation(destFolder);
        mailCountUpdaterChain.update();
        
        return true;
    }
}
