/*
 * Moves mails on the server in bulks to the folder given at construction, optionally sending the
 * sender addresses of the moved mails along with the request.
 */
package com.nhn.pwe.android.mail.core.common.service.mail;

import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListRemoteStore;

import java.util.Set;

public class SyncMoveMailTask extends BulkProcessMailTask<MailID, com.nhn.pwe.android.mail.core.common.model.Result> {
    private MailListRemoteStore mailListRemoteStore;

    private MailListLocalStore mailListLocalStore;

    private int destFolder;

    private boolean continually;

    public SyncMoveMailTask(MailListRemoteStore mailListRemoteStore, MailListLocalStore mailListLocalStore,
            Set<MailID> checkedMailSet, int destFolder, boolean continually) {
        super(checkedMailSet);
        this.mailListRemoteStore = mailListRemoteStore;
        this.mailListLocalStore = mailListLocalStore;
        this.destFolder = destFolder;
        this.continually = continually;
    }

    @Override
    protected com.nhn.pwe.android.mail.core.common.model.Result doBulk(Set<MailID> bulk) throws MailException {
        // Stays empty when continually is false, so the remote call then gets no addresses; when
        // it is true, the local store builds the address string from this bulk's mail ids before
        // the remote move.
        String emails = "";
        if (continually) {
            emails = mailListLocalStore.convertMailIdSetToFromAddressStirng(bulk);
        }
        return mailListRemoteStore.updateMailListMove(bulk, destFolder, continually, emails);
    }
}
