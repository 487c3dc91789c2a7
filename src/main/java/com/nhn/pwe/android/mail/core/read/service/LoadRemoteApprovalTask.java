/*
 * Sends an approver's accept or reject decision for a mail to the server and, on success, mirrors
 * the new approval status locally. The caller's MailBasicData is changed in place through
 * MailStatusUtil, and then its message status is written to the local read store. As a result, the
 * same object the caller holds reflects the decision. MailReadService.approve runs this task and
 * reports the outcome through its callback.
 */
package com.nhn.pwe.android.mail.core.read.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.ApprovalStatus;
import com.nhn.pwe.android.mail.core.common.model.MailStatusUtil;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.read.model.ApprovalResult;
import com.nhn.pwe.android.mail.core.read.store.MailReadLocalStore;
import com.nhn.pwe.android.mail.core.read.store.MailReadRemoteStore;

public class LoadRemoteApprovalTask extends MailTask<Void, Void, ApprovalResult>
{
    private ApprovalStatus approvalStatus;
    private MailBasicData mailBasicData;
    private String messageId;
    private String rejectedMessage;
    private MailReadLocalStore mailReadLocalStore;
    private MailReadRemoteStore mailReadRemoteStore;

    public LoadRemoteApprovalTask(ApprovalStatus approvalStatus, String rejectedMessage,
            MailBasicData mailBasicData, String messageId,
            MailReadLocalStore mailReadLocalStore,
            MailReadRemoteStore mailReadRemoteStore)
    {
        this.approvalStatus = approvalStatus;
        this.mailBasicData = mailBasicData;
        this.messageId = messageId;
        this.rejectedMessage = rejectedMessage;
        this.mailReadLocalStore = mailReadLocalStore;
        this.mailReadRemoteStore = mailReadRemoteStore;
    }

    @Override
    protected ApprovalResult doTaskInBackground(Void... params) throws MailException
    {
        ApprovalResult approvalResult;
        // Only ACCEPT goes to approvalAccept. Every other ApprovalStatus value is sent as a
        // rejection together with rejectedMessage.
        if (approvalStatus == ApprovalStatus.ACCEPT)
        {
            approvalResult = mailReadRemoteStore.approvalAccept(mailBasicData.getMailSN(), messageId);
            // The status on mailBasicData is changed in memory and written to the local store
            // only when the server answers with a successful result.
            if (approvalResult.isSuccess())
            {
                MailStatusUtil.setApprovalAcceptedStatus(mailBasicData);
            }
        }
        else
        {
            approvalResult = mailReadRemoteStore.approvalReject(mailBasicData.getMailSN(), messageId, rejectedMessage);
            if (approvalResult.isSuccess())
            {
                MailStatusUtil.setApprovalRejectedStatus(mailBasicData);
            }
        }

        // One store write after the branch serves both paths and stores whatever status
        // MailStatusUtil set on mailBasicData. An unsuccessful ApprovalResult is still returned
        // rather than thrown, so this code does not mark the task failed.
        if (approvalResult.isSuccess())
        {
            mailReadLocalStore.updateMailStatus(mailBasicData.getMailSN(),
                    mailBasicData.getMailMessageStatus());
        }
        return approvalResult;
    }
}
