/*
 * Sets or clears the flag on mails on the server in bulks. When the server accepts a bulk, the
 * locally stored folder counts are brought in line with the folder list the server returns.
 */
package com.nhn.pwe.android.mail.core.common.service.mail;

import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.ResultWithFolderList;
import com.nhn.pwe.android.mail.core.common.service.sync.FolderCountSynchronizer;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListRemoteStore;

import java.util.Set;

public class SyncFlagMailStatusTask
        extends BulkProcessMailTask<MailID, com.nhn.pwe.android.mail.core.common.model.Result> {

    private MailListRemoteStore mailListRemoteStore;

    private MailFolderLocalStore mailFolderLocalStore;

    /**
     * Target flag state, passed unchanged to the server for every bulk.
     */
    private boolean changeToFlagged;

    public SyncFlagMailStatusTask(MailListRemoteStore mailListRemoteStore,
            MailFolderLocalStore mailFolderLocalStore, Set<MailID> checkedIdSet, boolean changeToFlagged) {
        super(checkedIdSet);
        this.mailListRemoteStore = mailListRemoteStore;
        this.mailFolderLocalStore = mailFolderLocalStore;
        this.changeToFlagged = changeToFlagged;
    }

    @Override
    protected com.nhn.pwe.android.mail.core.common.model.Result doBulk(Set<MailID> bulk) throws MailException {
        ResultWithFolderList resultWithFolderList
                = mailListRemoteStore.updateMailListToFlagged(bulk, changeToFlagged);
        // Counts are synchronized only on success; a failed bulk still returns its result, but the
        // local folders keep their old counts.
        if (resultWithFolderList.isSuccess()) {
            FolderCountSynchronizer.of(mailFolderLocalStore).synchronize(resultWithFolderList.getFolderList());
        }
        return resultWithFolderList;
    }
}
