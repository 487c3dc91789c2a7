/*
 * Covers two reply widgets on the read screen and checks each against the test server through the
 * app's remote read store. Mail 8 is an approval request, rejected with a reason from the reject
 * dialog; after the mail is left and reopened, the page shows that reason. Mail 7 is a calendar
 * invitation. Its shown date is compared with the server's event times before it is accepted. Each
 * server change is awaited by polling the store.
 */
package com.nhn.pwe.android.mail.core.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.front.ApprovalRejectDialog;
import com.nhn.pwe.android.mail.core.common.model.ApprovalStatus;
import com.nhn.pwe.android.mail.core.common.model.CalendarInfo;
import com.nhn.pwe.android.mail.core.common.model.CalendarStatus;
import com.nhn.pwe.android.mail.core.provider.store.MailRemoteStoreProvider;
import com.nhn.pwe.android.mail.core.read.store.MailReadRemoteStore;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadApprovalInvitationTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void approvalRejectedWithReasonAndInvitationAcceptedFromTheReadScreen() throws Exception {
        final MailMainActivity activity = SignedInApp.signedIn().get();
        // The store the app uses also answers the test's own queries about approval and calendar
        // state.
        final MailReadRemoteStore server = MailRemoteStoreProvider.getMailReadRemoteStore();

        ReadScreen.tapMail(activity, 8);
        View approval = ReadScreen.awaitPage(activity, "Approval request: travel expenses");
        // Waits until the approval buttons are shown before using the reject button.
        SignedInApp.waitFor(50, () -> approval.findViewById(R.id.mail_read_approval_accept) != null
                && approval.findViewById(R.id.mail_read_approval_accept).isShown());
        approval.findViewById(R.id.mail_read_approval_reject).performClick();
        SignedInApp.waitFor(50, () -> activity.getSupportFragmentManager().findFragmentByTag(ApprovalRejectDialog.TAG) != null);
        // The reject dialog is a fragment found by its tag, and its view holds the reason field
        // and the OK button.
        View reject = activity.getSupportFragmentManager().findFragmentByTag(ApprovalRejectDialog.TAG).getView();
        ((EditText) reject.findViewById(R.id.mail_read_approval_reject_reason_text)).setText("Over budget");
        reject.findViewById(R.id.read_approval_reject_ok).performClick();
        SignedInApp.waitFor(50, () -> {
            try {
                // Exceptions from the store are wrapped in an AssertionError so the lambda can
                // throw them with their cause.
                return server.getApprovalInfo(8, "").getStatus() == ApprovalStatus.REJECT;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The server keeps the reason exactly as it was typed.
        assertEquals("Over budget", server.getApprovalInfo(8, "").getRejectMessage());

        // opened again, the read screen asks the server for the decision and shows the reason
        activity.onBackPressed();
        // Once the pager is gone, the read screen has closed, so the next tap opens the mail
        // again.
        SignedInApp.waitFor(50, () -> activity.findViewById(R.id.mailReadViewPager) == null);
        ReadScreen.tapMail(activity, 8);
        View rejected = ReadScreen.awaitPage(activity, "Approval request: travel expenses");
        // contentEquals compares the expected reason with the CharSequence the view holds.
        SignedInApp.waitFor(50, () -> rejected.findViewById(R.id.mail_read_approval_reject_reason) != null
                && "Over budget".contentEquals(((TextView) rejected.findViewById(R.id.mail_read_approval_reject_reason)).getText()));
        assertTrue(rejected.findViewById(R.id.mail_read_approval_reject_info_layout).isShown());

        activity.onBackPressed();
        SignedInApp.waitFor(50, () -> activity.findViewById(R.id.mailReadViewPager) == null);
        ReadScreen.tapMail(activity, 7);
        View invitation = ReadScreen.awaitPage(activity, "Invitation: Design review");
        SignedInApp.waitFor(50, () -> invitation.findViewById(R.id.mail_read_cal_accept_button) != null
                && invitation.findViewById(R.id.mail_read_cal_accept_button).isShown());
        // The seeded time of the event, two days from now for an hour.
        CalendarInfo seeded = server.calenderInfo(7);
        // The server's times are parsed with a fixed pattern and Locale.US, so parsing does not
        // depend on the default locale.
        SimpleDateFormat seed = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.US);
        // The display pattern uses the default locale, so the expected day-of-week name follows
        // that locale.
        SimpleDateFormat shown = new SimpleDateFormat("yyyy.MM.dd(EEE) HH:mm");
        // The expected text fills the calendar_date_text resource with the start and end times
        // written in the display pattern.
        assertEquals(activity.getString(R.string.calendar_date_text, shown.format(seed.parse(seeded.getStartDate())),
                shown.format(seed.parse(seeded.getEnd()))),
                ((TextView) invitation.findViewById(R.id.mail_read_cal_date_info)).getText().toString());
        // The wait below ends once the server shows ACCEPT for mail 7.
        invitation.findViewById(R.id.mail_read_cal_accept_button).performClick();
        SignedInApp.waitFor(50, () -> {
            try {
                return server.calenderInfo(7).getStatus() == CalendarStatus.ACCEPT;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
