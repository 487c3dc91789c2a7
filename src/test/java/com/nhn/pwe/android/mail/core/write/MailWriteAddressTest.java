/*
 * Drives the write screen with a recipient that has no @ sign, presses Send and checks three
 * outcomes together: the invalid-address alert, the write fragment still attached and no service
 * started. The mail server is started once before the class's test runs.
 */
package com.nhn.pwe.android.mail.core.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.write.front.MailWriteFragment;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A recipient that EmailAddressValidator does not take for an address stops the send: the write
 * screen says so and stays, and nothing is queued.
 */
@RunWith(RobolectricTestRunner.class)
public class MailWriteAddressTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void recipientThatIsNotAnAddressStopsTheSend() {
        MailMainActivity activity = WriteScreen.open();
        WriteScreen.addRecipient(activity, "friend at example");
        WriteScreen.type(activity, "Not sent", "Nobody gets this.");
        shadowOf(activity).clickMenuItem(R.id.actionSend);
        // Lets the queued work from the Send click run before the alert and the service queue are
        // read.
        SignedInApp.idle();

        assertEquals(activity.getString(R.string.write_invalid_email_popup),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(SignedInApp.hasFragment(activity, MailWriteFragment.class));
        // peekNextStartedService leaves the queue as it is and returns null only when no service
        // was started, which is how "nothing queued for sending" is checked.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    }
}
