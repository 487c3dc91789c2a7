package com.nhn.works.android.mail;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.nhn.android.welogin.R;
import com.nhn.android.welogin.WELogin;
import com.nhn.android.welogin.ui.WELoginActivity;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** An account that the server's settings give no app access is signed out and told so. */
@RunWith(RobolectricTestRunner.class)
public class AppAccessRefusedTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start().setHasAppAuth(false);
    }

    @Test
    public void anAccountWithoutAppAccessIsSignedOutAndToldSo() {
        ActivityController<MailMainActivity> main = SignedInApp.start();
        SignedInApp.signIn(main, "user@example.com", "secret");

        // The app opens sign-in again with the refusal, and keeps no session.
        WELoginActivity refused = SignedInApp.signInScreen(SignedInApp.signInRequest(main.get())).get();
        assertEquals(refused.getString(R.string.welogin_error_message_no_service_auth),
                ((TextView) refused.findViewById(R.id.welogin_error_message_textview)).getText().toString());
        SignedInApp.waitFor(50, () -> !WELogin.isLoggedIn());
    }
}
