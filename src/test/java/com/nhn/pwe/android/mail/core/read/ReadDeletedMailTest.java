/*
 * Opens a mail that the inbox still lists but the server has already deleted, and checks that the
 * read screen appears and then closes back to the list. The test waits for the inbox to load,
 * removes mail 1 with two direct HTTP posts to the server, and only then taps it. deleteOnServer
 * takes the server address from the same system property the app reads.
 */
package com.nhn.pwe.android.mail.core.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.nhn.pwe.android.mail.core.AppConfiguration;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadDeletedMailTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    /** Deletes a mail on the server behind the app's back: to Trash, then out of Trash. */
    static void deleteOnServer(int mailSN) throws Exception {
        // The loop count makes the delete final, because one post alone would leave the mail in
        // Trash where it could still be read.
        for (int i = 0; i < 2; i++) {
            HttpURLConnection post = (HttpURLConnection) new URL(System.getProperty(AppConfiguration.MAIL_SERVER_URL_PROPERTY)
                    + "/json/select/delete").openConnection();
            post.setDoOutput(true);
            post.getOutputStream().write(("mailSNList=" + mailSN).getBytes(StandardCharsets.UTF_8));
            // A status other than 200 fails the test here, before the app is touched.
            assertEquals(200, post.getResponseCode());
            post.getInputStream().close();
        }
    }

    @Test
    public void mailDeletedOnServerClosesTheReadScreen() throws Exception {
        final MailMainActivity activity = SignedInApp.signedIn().get();
        // The wait runs before the delete, so the app's inbox still holds mail 1 when it is
        // tapped.
        SignedInApp.waitFor(50, () -> SignedInApp.subjects(activity).contains("Welcome to the team"));
        deleteOnServer(1);
        ReadScreen.tapMail(activity, 1);
        // Running the tap's fragment transaction now lets the next assertion see the read pager
        // before the failed load removes it.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.findViewById(R.id.mailReadViewPager) != null);
        // The pager disappearing is the app's response to the server no longer having mail 1, and
        // the list must show again afterwards.
        SignedInApp.waitFor(50, () -> activity.findViewById(R.id.mailReadViewPager) == null);
        assertTrue(activity.findViewById(R.id.mailListListView).isShown());
    }
}
