/*
 * Deletes mails on the server one bulk at a time through the remote mail list store, passing the
 * folder given at construction with every bulk.
 */
package com.nhn.pwe.android.mail.core.common.service.mail;

import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListRemoteStore;

import java.util.Set;

public class SyncDeleteMailTask extends BulkProcessMailTask<MailID, com.nhn.pwe.android.mail.core.common.model.Result> {
    private MailListRemoteStore mailListRemoteStore;

    private int currentFolder;

    public SyncDeleteMailTask(MailListRemoteStore mailListRemoteStore, Set<MailID> checkedMailSet, int currentFolder) {
        super(checkedMailSet);
        this.mailListRemoteStore = mailListRemoteStore;
        this.currentFolder = currentFolder;
    }

    @Override
    protected com.nhn.pwe.android.mail.core.common.model.Result doBulk(Set<MailID> bulk) throws MailException {
        // The store's result is returned unchanged, so any failure is left for whatever invokes
        // doBulk to handle.
        return mailListRemoteStore.deleteMailList(bulk, currentFolder);
    }
}
