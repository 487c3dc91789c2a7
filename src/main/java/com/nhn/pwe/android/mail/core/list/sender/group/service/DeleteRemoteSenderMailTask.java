/*
 * Asks the remote sender store to delete all mails from the given senders in a folder. It builds
 * the request's folder-type and including-folder arguments from the folder number. On success it
 * returns how many of those senders' mails the local store holds; on failure it returns 0.
 */
package com.nhn.pwe.android.mail.core.list.sender.group.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.list.sender.group.store.SenderListLocalStore;
import com.nhn.pwe.android.mail.core.provider.store.MailRemoteStoreProvider;

import java.util.Set;

public class DeleteRemoteSenderMailTask extends MailTask<Void, Void, Integer> {

    private SenderListLocalStore senderListLocalStore;

    private int folderSN;
    private Set<String> senderAddressSet;

    public DeleteRemoteSenderMailTask(SenderListLocalStore senderListLocalStore, int folderSN, Set<String>
            senderAddressSet) {
        this.senderListLocalStore = senderListLocalStore;
        this.folderSN = folderSN;
        this.senderAddressSet = senderAddressSet;
    }

    @Override
    protected Integer doTaskInBackground(Void... params) throws MailException {
        // The remote call takes the addresses as one comma-separated string.
        String senderAddresses = Utils.getCommaSeparatedString(senderAddressSet);

        Result result = MailRemoteStoreProvider.getSenderListRemoteStore().deleteSenderMails(getFolderType(folderSN),
                folderSN, getIncludingFolderSN(folderSN), "all", senderAddresses);
        // The success count is read from the local store, which this task does not change.
        if (!result.isSuccess()) {
            return 0;
        } else {
            return senderListLocalStore.getTotalMailCount(folderSN, senderAddressSet);
        }
    }

    private String getFolderType(int folderSN) {
        // A negative folderSN, such as -1, sends "all"; any other value, such as 3, sends
        // "current".
        return (folderSN < 0) ? "all" : "current";
    }

    private String getIncludingFolderSN(int folderSN) {
        // Trash and spam folders send their own number as a string; every other folder sends an
        // empty string.
        if (FolderUtils.isTrashFolder(folderSN)) {
            return Integer.toString(folderSN);
        } else if (FolderUtils.isSpamFolder(folderSN)) {
            return Integer.toString(folderSN);
        }
        return "";
    }
}
