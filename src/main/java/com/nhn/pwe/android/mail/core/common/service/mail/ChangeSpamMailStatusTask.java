/*
 * Applies a spam action to the chosen mails in the local store, choosing by spamModeType between
 * local deletion and a spam report, and updates folder counts through the updater chain around
 * that step.
 */
package com.nhn.pwe.android.mail.core.common.service.mail;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.service.sync.MailCountUpdatable;
import com.nhn.pwe.android.mail.core.common.service.sync.MailCountUpdaterChain;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;

import java.util.Set;

public class ChangeSpamMailStatusTask extends MailTask<Void, Void, Boolean> {

    private MailListLocalStore mailListLocalStore;
    public Set<MailID> checkedIDSet;
    /**
     * Passed only to reportSpam; the deletion branch does not use it.
     */
    public Set<MailID> remoteExcludeIds;
    public int spamModeType;
    public boolean changeToSpammed;
    public boolean markAsPending;
    private MailCountUpdaterChain mailCountUpdaterChain;

    public ChangeSpamMailStatusTask(MailListLocalStore mailListLocalStore, Set<MailID> checkedIDSet,
            Set<MailID> remoteExcludeIds, int spamModeType, boolean changeToSpammed,
            boolean markAsPending, MailCountUpdatable... mailCountUpdatables) {
        this.mailListLocalStore = mailListLocalStore;
        this.checkedIDSet = checkedIDSet;
        this.remoteExcludeIds = remoteExcludeIds;
        this.spamModeType = spamModeType;
        this.changeToSpammed = changeToSpammed;
        this.markAsPending = markAsPending;
        mailCountUpdaterChain = MailCountUpdaterChain.create(mailCountUpdatables);
    }

    @Override
    protected Boolean doTaskInBackground(Void... params) throws MailException {

        mailCountUpdaterChain.prepare();
        // spam mode 1 removes the mails locally instead of moving them
        if (spamModeType == 1) {
            // In this branch changeToSpammed, markAsPending and remoteExcludeIds are ignored, and
            // the chain is told of a delete rather than a move.
            mailListLocalStore.deleteMailsByID(checkedIDSet);
            mailCountUpdaterChain.applyDeleteOperation();
        } else {
            mailListLocalStore.reportSpam(checkedIDSet, remoteExcludeIds, spamModeType,
                    changeToSpammed, markAsPending);
            // The folder number given to the chain is 5 when changeToSpammed is true and 0
            // otherwise. FolderCountUpdater only logs this value and recomputes counts from the
            // store.
            mailCountUpdaterChain
                    .applyMoveOperation(changeToSpammed ? 5 : 0);
        }
        mailCountUpdaterChain.update();

        return true;
    }

}
