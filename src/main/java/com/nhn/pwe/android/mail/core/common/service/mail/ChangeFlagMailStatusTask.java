/*
 * Sets or clears the flagged state of the chosen mails in the local list store and keeps
 * per-folder mail counts in step through the count updater chain. The chain is prepared before the
 * store change and applied after it, so updaters that snapshot counts in prepare, like
 * FolderCountUpdater, can compare the states before and after.
 */
package com.nhn.pwe.android.mail.core.common.service.mail;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.service.sync.MailCountUpdatable;
import com.nhn.pwe.android.mail.core.common.service.sync.MailCountUpdaterChain;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;

import java.util.Set;

public class ChangeFlagMailStatusTask extends MailTask<Void, Void, Boolean> {

    private MailListLocalStore mailListLocalStore;
    private Set<MailID> checkedIdSet;
    private boolean changeToFlagged;
    private boolean markAsPending;
    private MailCountUpdaterChain mailCountUpdaterChain;

    public ChangeFlagMailStatusTask(MailListLocalStore mailListLocalStore,
            Set<MailID> checkedIdSet, boolean changeToFlagged, boolean markAsPending,
            MailCountUpdatable... mailCountUpdatables) {
        this.mailListLocalStore = mailListLocalStore;
        this.checkedIdSet = checkedIdSet;
        this.changeToFlagged = changeToFlagged;
        this.markAsPending = markAsPending;
        mailCountUpdaterChain = MailCountUpdaterChain.create(mailCountUpdatables);
    }

    @Override
    protected Boolean doTaskInBackground(Void... params) throws MailException {

        mailCountUpdaterChain.prepare();
        mailListLocalStore.updateFlaggedStatus(checkedIdSet, changeToFlagged, markAsPending);
        mailCountUpdaterChain.applyChangeFlagStatusOperation(changeToFlagged);
        // Writes the collected count changes. A MailException from the store skips this step and
        // propagates; otherwise the method always returns true.
        mailCountUpdaterChain.update();

        return true;
    }

}
