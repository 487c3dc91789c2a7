/*
 * Marks mails read or unread on the server in bulks and, after each successful bulk, synchronizes
 * local folder counts with the folder list the server sends back.
 */
package com.nhn.pwe.android.mail.core.common.service.mail;

import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.ResultWithFolderList;
import com.nhn.pwe.android.mail.core.common.service.sync.FolderCountSynchronizer;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListRemoteStore;

import java.util.Set;

public class SyncReadMailStatusTask
        extends BulkProcessMailTask<MailID, com.nhn.pwe.android.mail.core.common.model.Result> {

    private MailListRemoteStore mailListRemoteStore;

    private MailFolderLocalStore mailFolderLocalStore;

    /**
     * Target read state, sent unchanged for every bulk.
     */
    private boolean changeToRead;

    public SyncReadMailStatusTask(MailListRemoteStore mailListRemoteStore,
            MailFolderLocalStore mailFolderLocalStore, Set<MailID> checkedIdSet, boolean changeToRead) {
        super(checkedIdSet);
        this.mailListRemoteStore = mailListRemoteStore;
        this.mailFolderLocalStore = mailFolderLocalStore;
        this.changeToRead = changeToRead;
    }

    /**
     * Narrows the return type to ResultWithFolderList, which Java allows for an override, so code
     * holding this class can reach the folder list directly.
     */
    @Override
    protected ResultWithFolderList doBulk(Set<MailID> bulk) throws MailException {
        ResultWithFolderList resultWithFolderList
                = mailListRemoteStore.updateMailListToRead(bulk, changeToRead);
        // A failed bulk leaves local folder counts untouched, but its result is still returned.
        if (resultWithFolderList.isSuccess()) {
            FolderCountSynchronizer.of(mailFolderLocalStore).synchronize(resultWithFolderList.getFolderList());
        }
        return resultWithFolderList;
    }
}
