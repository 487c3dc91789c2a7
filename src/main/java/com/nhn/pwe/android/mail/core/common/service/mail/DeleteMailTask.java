/*
 * Removes the chosen mails from the local list store with deleteMailList and updates folder counts
 * through the updater chain: prepare before the removal, applyDeleteOperation after it, then
 * update.
 */
package com.nhn.pwe.android.mail.core.common.service.mail;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.service.sync.MailCountUpdatable;
import com.nhn.pwe.android.mail.core.common.service.sync.MailCountUpdaterChain;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;

import java.util.Set;

public class DeleteMailTask extends MailTask<Void, Void, Boolean> {

    private MailListLocalStore mailListLocalStore;
    public Set<MailID> checkedMailSNSet;
    private MailCountUpdaterChain mailCountUpdaterChain;

    public DeleteMailTask(Set<MailID> checkedMailSNSet, MailListLocalStore mailListLocalStore,
            MailCountUpdatable... mailCountUpdater) {
        this.mailListLocalStore = mailListLocalStore;
        this.checkedMailSNSet = checkedMailSNSet;
        mailCountUpdaterChain = MailCountUpdaterChain.create(mailCountUpdater);
    }

    @Override
    protected Boolean doTaskInBackground(Void... params) throws MailException {
        mailCountUpdaterChain.prepare();
        // Unlike the spam task's delete branch, this uses deleteMailList rather than
        // deleteMailsByID.
        mailListLocalStore.deleteMailList(checkedMailSNSet);
        mailCountUpdaterChain.applyDeleteOperation();
        mailCountUpdaterChain.update();
        // Returns true whenever the steps finish. A MailException from the store or chain
        // propagates before update runs.
        return true;
    }
}
