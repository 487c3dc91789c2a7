/*
 * Checks that a body read once with the server up is shown from the device after the server stops,
 * with no network error. A mail whose body was never read shows only the load-failure message. The
 * test starts the server itself and stops it partway through, so it has no class-level setup.
 */
package com.nhn.pwe.android.mail.core.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import mailserver.MailServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs in its own JVM: it stops the mail server. */
@RunWith(RobolectricTestRunner.class)
public class ReadOfflineTest {

    @Test
    public void bodyReadOnceIsShownFromTheLocalStoreWhenTheServerIsGone() throws Exception {
        MailServer server = TestMailServer.start();
        final MailMainActivity activity = SignedInApp.signedIn().get();
        ReadScreen.tapMail(activity, 5);
        ReadScreen.awaitPage(activity, "Quarterly report");
        activity.onBackPressed();
        // Waiting for the pager to close makes sure the read screen is gone before the server
        // stops, so the next tap builds a new page.
        SignedInApp.waitFor(50, () -> activity.findViewById(R.id.mailReadViewPager) == null);

        // From here on every request to the server fails, so any body shown must come from the
        // local store.
        server.stop();
        ReadScreen.tapMail(activity, 5);
        View page = ReadScreen.awaitPage(activity, "Quarterly report");
        // The loading layer must be gone before the body is checked, so an attempt that is still
        // trying the server does not count.
        SignedInApp.waitFor(50, () -> page.findViewById(R.id.mailReadPageLoadingLayout).getVisibility() == View.GONE);
        assertTrue(ReadScreen.body(page).contains("Please find the quarterly report and the sales chart attached."));
        assertFalse(page.findViewById(R.id.networkErrorLayer).isShown());

        // a mail whose body was never read has nothing to show but the error
        activity.onBackPressed();
        SignedInApp.waitFor(50, () -> activity.findViewById(R.id.mailReadViewPager) == null);
        ReadScreen.tapMail(activity, 1);
        View unread = ReadScreen.awaitPage(activity, "Welcome to the team");
        // Mail 1 was never opened while the server was up, so nothing local can stand in for its
        // body.
        SignedInApp.waitFor(50, () -> unread.findViewById(R.id.networkErrorLayer).isShown());
        assertEquals(activity.getString(R.string.read_failed_loading_mail_body),
                ((TextView) unread.findViewById(R.id.network_check_textview)).getText().toString());
    }
}
