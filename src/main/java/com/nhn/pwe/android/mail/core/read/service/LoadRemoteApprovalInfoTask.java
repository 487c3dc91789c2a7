/*
 * Background task that fetches the approval information for one mail from the remote read store,
 * keyed by both its serial number and its message ID. MailReadService.getApprovalInfo runs it with
 * only a network precondition.
 */
package com.nhn.pwe.android.mail.core.read.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.read.model.ApprovalInfo;
import com.nhn.pwe.android.mail.core.read.store.MailReadRemoteStore;

public class LoadRemoteApprovalInfoTask extends MailTask<Void, Void, ApprovalInfo>
{
    private int mailSN;
    private String messageId;
    private MailReadRemoteStore mailReadRemoteStore;

    public LoadRemoteApprovalInfoTask(int mailSN, String messageId,
            MailReadRemoteStore mailReadRemoteStore)
    {
        this.mailSN = mailSN;
        this.messageId = messageId;
        this.mailReadRemoteStore = mailReadRemoteStore;
    }

    @Override
    protected ApprovalInfo doTaskInBackground(Void... params) throws MailException
    {
        // The server's ApprovalInfo is returned as is, and nothing is written to the local store
        // by this task.
        ApprovalInfo approvalInfo = mailReadRemoteStore.getApprovalInfo(mailSN, messageId);
        return approvalInfo;
    }
}
