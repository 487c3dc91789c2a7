/*
 * Background task that fetches the calendar invitation details of one mail from the remote read
 * store. MailReadService.loadCalendar runs it and passes the resulting CalendarInfo to its
 * callback.
 */
package com.nhn.pwe.android.mail.core.read.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.CalendarInfo;
import com.nhn.pwe.android.mail.core.read.store.MailReadRemoteStore;

public class LoadRemoteInvitationTask extends MailTask<Void, Void, CalendarInfo>
{
    private int mailSN;
    private MailReadRemoteStore mailReadRemoteStore;

    public LoadRemoteInvitationTask(int mailSN, MailReadRemoteStore mailReadRemoteStore)
    {
        this.mailSN = mailSN;
        this.mailReadRemoteStore = mailReadRemoteStore;
    }

    @Override
    protected CalendarInfo doTaskInBackground(Void... params) throws MailException
    {
        // The result is returned straight from the remote store, with no local caching in this
        // task.
        CalendarInfo calendarInfo = mailReadRemoteStore.calenderInfo(mailSN);
        return calendarInfo;
    }
}
