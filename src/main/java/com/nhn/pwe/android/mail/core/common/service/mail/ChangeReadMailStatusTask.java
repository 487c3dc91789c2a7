/*
 * Marks the chosen mails read or unread in the local list store and adjusts folder counts around
 * that change through a MailCountUpdaterChain built from the given updaters.
 */
package com.nhn.pwe.android.mail.core.common.service.mail;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.service.sync.MailCountUpdatable;
import com.nhn.pwe.android.mail.core.common.service.sync.MailCountUpdaterChain;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;

import java.util.Set;

public class ChangeReadMailStatusTask extends MailTask<Void, Void, Boolean> {
    private MailListLocalStore mailListLocalStore;
    private Set<MailID> checkedIdSet;
    private boolean changeToRead;
    private boolean markAsPending;

    private MailCountUpdaterChain mailCountUpdaterChain;

    public ChangeReadMailStatusTask(Set<MailID> checkedIdSet, boolean changeToRead,
            boolean markAsPending, MailListLocalStore mailListLocalStore,
            MailCountUpdatable... mailCountUpdatables) {
        this.mailListLocalStore = mailListLocalStore;
        this.checkedIdSet = checkedIdSet;
        this.changeToRead = changeToRead;
        this.markAsPending = markAsPending;
        mailCountUpdaterChain = MailCountUpdaterChain.create(mailCountUpdatables);
    }

    @Override
    protected Boolean doTaskInBackground(Void... params) throws MailException {

        // Order matters: prepare snapshots counts before updateReadStatus runs, the apply step
        // measures the change afterwards, and update writes it. Moving prepare after the store
        // call would hide the change from snapshot-based updaters.
        mailCountUpdaterChain.prepare();
        mailListLocalStore.updateReadStatus(checkedIdSet, changeToRead, markAsPending);
        mailCountUpdaterChain.applyChangeReadStatusOperation(changeToRead);
        mailCountUpdaterChain.update();

        // Always true on completion; failures arrive as a MailException instead.
        return true;
    }
}
