/*
 * Background task that posts a reply for a mail's calendar invitation through
 * MailReadRemoteStore.calenderReply and returns the server's Result. The constructor captures the
 * mail number, reply text and store, so the task runs without parameters.
 */
package com.nhn.pwe.android.mail.core.read.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.read.store.MailReadRemoteStore;

/**
 * 참석여부
 */
public class ReplyInvitationTask extends MailTask<Void, Void, Result> {

    private int mailSN;
    private String replyMessage;
    private MailReadRemoteStore mailReadRemoteStore;

    public ReplyInvitationTask(int mailSN, String replyMessage, MailReadRemoteStore mailReadRemoteStore) {
        this.mailSN = mailSN;
        this.replyMessage = replyMessage;
        this.mailReadRemoteStore = mailReadRemoteStore;
    }

    @Override
    protected Result doTaskInBackground(Void... params) throws MailException {
        // A MailException from the remote call is not caught here; it leaves doTaskInBackground as
        // declared.
        Result calendarInfo = mailReadRemoteStore.calenderReply(mailSN, replyMessage);

        return calendarInfo;
    }
}
