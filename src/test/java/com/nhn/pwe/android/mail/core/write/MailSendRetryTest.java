package com.nhn.pwe.android.mail.core.write;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.write.front.MailWriteFragment;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import mailserver.MailServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A send that fails while the server cannot be reached stays queued, and goes out when a later
 * list sync retries the pending mails.
 */
@RunWith(RobolectricTestRunner.class)
public class MailSendRetryTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void sendThatFailsIsRetriedAfterARefresh() throws Exception {
        MailMainActivity activity = WriteScreen.open();
        MailServer server = TestMailServer.start();
        int port = server.port();
        server.stop();
        WriteScreen.addRecipient(activity, "friend@example.org");
        WriteScreen.type(activity, "Sent again", "Second try.");
        shadowOf(activity).clickMenuItem(R.id.actionSend);
        SignedInApp.waitFor(0, () -> !SignedInApp.hasFragment(activity, MailWriteFragment.class));
        SignedInApp.runStartedServices();
        SignedInApp.idle();
        assertFalse(activity.getString(R.string.maillist_send_suceess_toast).equals(SignedInApp.latestToast()));

        // The server is back (empty of the mail, as seeded); the user pulls the list to refresh it.
        MailServer.start(port);
        SignedInApp.pullToRefresh(activity);
        WriteScreen.waitUntilOnServer(WriteScreen.SENT, "Sent again");
    }
}
