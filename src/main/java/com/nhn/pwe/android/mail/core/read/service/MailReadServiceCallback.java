/*
 * Abstract callback for the mail read service whose hooks cover mail body loading, calendar
 * invitations, allowing images from an address, and approvals. Every hook has an empty default
 * body, so a subclass overrides only the events it cares about and the rest are ignored.
 */
package com.nhn.pwe.android.mail.core.read.service;

import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.model.CalendarInfo;
import com.nhn.pwe.android.mail.core.read.model.ApprovalInfo;
import com.nhn.pwe.android.mail.core.read.model.MailExtensionData;

/**
 * 읽기 서비스 콜백
 */
@SuppressWarnings("unused")
public abstract class MailReadServiceCallback {

    public void onMailReadLoadFinished(MailExtensionData mailInfo) {};

    /**
     * A failed read still hands back the mail data object along with the result code.
     */
    public void onMailReadLoadFailed(MailResultCode resultCode, MailExtensionData mailInfo) {};

    /**
     * Calendar and approval hooks carry the mail id, so a receiver can match each result to the
     * mail it asked about.
     */
    public void onCalendarLoaded(int mailId, CalendarInfo calendarInfo) {};

    public void onCalendarLoadFailed(MailResultCode resultCode, int mailId) {};

    /**
     * Reply outcome arrives as a flag here, while the failure hook below carries a result code
     * instead.
     */
    public void onPostCalendarReply(boolean isSuccess) {}

    public void onPostCalendarReplyFailed(MailResultCode resultCode) {}

    public void onAddAllowImageAddress(boolean isAccepted) {}

    public void onApprovalInfoLoaded(int mailId, ApprovalInfo approvalInfo) {}

    public void onApprovalInfoFailed(MailResultCode resultCode, int mailId) {}

    public void onApprovalAccepted() {}

    public void onApprovalAcceptFailed() {}

    public void onApprovalRejected() {}

    public void onApprovalRejectFailed() {}
}
