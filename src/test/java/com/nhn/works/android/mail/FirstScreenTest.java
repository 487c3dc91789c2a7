/*
 * Sets the server's first-folder option to folder 13 before the app starts, then signs in. The
 * first screen must list that folder's mail "Spec v2" and not the mail "Approval request: travel
 * expenses".
 */
package com.nhn.works.android.mail;

import static org.junit.Assert.assertFalse;

import com.nhn.pwe.android.mail.core.activity.MailMainActivity;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FirstScreenTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void signInOpensTheFolderTheSettingsNameFirst() throws Exception {
        SignedInApp.post("/json/option/read/set?firstFolderSN=13");
        final ActivityController<MailMainActivity> main = SignedInApp.start();
        SignedInApp.signIn(main, "user@example.com", "secret");
        SignedInApp.waitFor(50, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The window's texts are polled because the list is not filled at once after
                // sign-in.
                return SignedInApp.texts(main.get().getWindow().getDecorView()).contains("Spec v2");
            }
        });
        // This is checked only after the wait, so the missing text cannot be explained by a list
        // that is still empty.
        assertFalse(SignedInApp.texts(main.get().getWindow().getDecorView()).contains("Approval request: travel expenses"));
    }
}
