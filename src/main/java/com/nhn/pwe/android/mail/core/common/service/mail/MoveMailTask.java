/*
 * Moves the chosen mails to a destination folder in the local list store, adjusts folder counts
 * through the updater chain, and can produce a Reversible counterpart built from the same inputs.
 */
package com.nhn.pwe.android.mail.core.common.service.mail;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.service.sync.MailCountUpdatable;
import com.nhn.pwe.android.mail.core.common.service.sync.MailCountUpdaterChain;
import com.nhn.pwe.android.mail.core.common.service.undo.Reversible;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;

import java.util.Set;

public class MoveMailTask extends MailTask<Void, Void, Boolean> {

    private MailListLocalStore mailListLocalStore;
    private Set<MailID> checkedMailSet;
    private int destFolder;
    private boolean markAsPending;
    /**
     * Not used by the move itself; it is kept only to pass on to the reversible task.
     */
    private boolean fromConversation;

    private MailCountUpdaterChain mailCountUpdaterChain;

    public MoveMailTask(Set<MailID> checkedMailSet, int destFolder, boolean markAsPending, boolean fromConversation,
            MailListLocalStore mailListLocalStore, MailCountUpdatable... mailCountUpdatables) {
        this.mailListLocalStore = mailListLocalStore;
        this.checkedMailSet = checkedMailSet;
        this.destFolder = destFolder;
        this.markAsPending = markAsPending;
        this.fromConversation = fromConversation;
        this.mailCountUpdaterChain = MailCountUpdaterChain.create(mailCountUpdatables);
    }

    @Override
    protected Boolean doTaskInBackground(Void... params) throws MailException {

        // Snapshot, move, measure, write: prepare must come before moveMails so the chain can
        // compare counts before and after, and update runs last to store the result.
        mailCountUpdaterChain.prepare();
        mailListLocalStore.moveMails(checkedMailSet, destFolder, markAsPending);
        mailCountUpdaterChain.applyMoveOperation(destFolder);
        mailCountUpdaterChain.update();

        return true;
    }

    @Override
    protected Reversible onCreateReversible() {
        return new ReverseMoveMailTask(checkedMailSet, destFolder, markAsPending, fromConversation);
    }
}
