/*
 * Asks the remote read-status store to retrieve the mail with the given serial number from a
 * single recipient, identified by message id and address, and hands back the store's Result
 * unchanged.
 */
package com.nhn.pwe.android.mail.core.list.receipt.group.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.list.receipt.item.store.ReadStatusRemoteStore;

public class RetrieveMailFromRecipientTask extends MailTask<Void, Void, Result> {

    private int mailSN;
    private String messageId;
    private String recipientAddress;
    private ReadStatusRemoteStore readStatusRemoteStore;

    public RetrieveMailFromRecipientTask(int mailSN, String messageId, String recipientAddress, ReadStatusRemoteStore readStatusRemoteStore) {
        this.mailSN = mailSN;
        this.messageId = messageId;
        this.recipientAddress = recipientAddress;
        this.readStatusRemoteStore = readStatusRemoteStore;
    }

    @Override
    protected Result doTaskInBackground(Void... params) throws MailException {
        // No checks or local updates happen here; any MailException from the store propagates out
        // of the task.
        return readStatusRemoteStore.retrieveMailFromReceiver(mailSN, messageId, recipientAddress);
    }
}
