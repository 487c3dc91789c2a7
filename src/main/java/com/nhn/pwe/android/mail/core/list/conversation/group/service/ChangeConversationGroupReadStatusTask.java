/*
 * Marks a set of conversation threads read or unread in the local store and keeps mail counts in
 * step through a MailCountUpdaterChain built from the updaters given to the constructor. In
 * doTaskInBackground the chain is prepared before the store changes, told about the read-state
 * change after it, and then asked to update.
 */
package com.nhn.pwe.android.mail.core.list.conversation.group.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.service.sync.MailCountUpdatable;
import com.nhn.pwe.android.mail.core.common.service.sync.MailCountUpdaterChain;
import com.nhn.pwe.android.mail.core.list.conversation.group.store.ConversationLocalStore;

import java.util.Set;

public class ChangeConversationGroupReadStatusTask extends MailTask<Void, Void, Boolean> {
    private ConversationLocalStore conversationLocalStore;
    private Set<String> checkedThreadIdSet;
    private boolean changeToRead;
    private MailCountUpdaterChain mailCountUpdaterChain;
    
    public ChangeConversationGroupReadStatusTask(ConversationLocalStore conversationLocalStore,
            Set<String> checkedThreadIdSet, boolean changeToRead, MailCountUpdatable... mailCountUpdatables) {
        this.conversationLocalStore = conversationLocalStore;
        this.checkedThreadIdSet = checkedThreadIdSet;
        this.changeToRead = changeToRead;
        mailCountUpdaterChain = MailCountUpdaterChain.create(mailCountUpdatables);
    }
    
    @Override
    protected Boolean doTaskInBackground(Void... params) throws MailException {
        // The order prepare, store update, apply, update matters: prepare is called while the
        // threads still have their old read state, and update runs only after the change has been
        // applied.
        mailCountUpdaterChain.prepare();;
        conversationLocalStore.updateConversationReadStatus(checkedThreadIdSet, changeToRead);
        
        mailCountUpdaterChain.applyChangeReadStatusOperation(changeToRead);
        mailCountUpdaterChain.update();
        
        return true;
    }
}
