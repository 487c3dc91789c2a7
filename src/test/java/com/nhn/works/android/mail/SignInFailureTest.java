/*
 * Checks two ways that sign-in ends without an account. In the first, a blank password is rejected
 * by the sign-in screen itself. In the second, the server URL property points where nothing
 * answers. The app starts through the splash, the sign-in request it issues is opened as a
 * WELoginActivity, and results are handed back to the main activity by hand. The property is
 * restored in finally so later code reaches the test server again.
 */
package com.nhn.works.android.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nhn.android.welogin.R;
import com.nhn.android.welogin.WELogin;
import com.nhn.android.welogin.ui.WELoginActivity;
import com.nhn.pwe.android.mail.core.AppConfiguration;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SignInFailureTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void emptyFieldsOrAFailedSettingsLoadLeaveTheUserSignedOut() throws Exception {
        ActivityController<MailMainActivity> main = SignedInApp.start();
        Intent request = SignedInApp.signInRequest(main.get());
        final ActivityController<WELoginActivity> signIn = SignedInApp.signInScreen(request);

        // The sign-in button is on only while both fields hold text; a click that still reaches it
        // with a blank password gets the screen's own message at once, and no sign-in is tried.
        View button = signIn.get().findViewById(R.id.welogin_login_btn);
        TextView id = (TextView) signIn.get().findViewById(R.id.welogin_id_edit);
        TextView password = (TextView) signIn.get().findViewById(R.id.welogin_password_edit);
        id.setText("user@example.com");
        assertFalse(button.isEnabled());
        password.setText("secret");
        assertTrue(button.isEnabled());
        // Spaces alone count as blank, so the button turns off again.
        password.setText("  ");
        assertFalse(button.isEnabled());
        // performClick calls the click listener even on a disabled view, so this reaches the
        // screen's own check.
        button.performClick();
        assertEquals(View.VISIBLE, signIn.get().findViewById(R.id.welogin_failedmessage).getVisibility());
        assertEquals(signIn.get().getString(R.string.welogin_error_message_confirm_id_and_password),
                ((TextView) signIn.get().findViewById(R.id.welogin_error_message_textview)).getText().toString());
        assertFalse(signIn.get().isFinishing());
        // Runs any work the click posted before checking that no user id was stored.
        ShadowLooper.idleMainLooper();
        assertNull(WELogin.getLastLoginUserId());
        assertFalse(WELogin.isLoggedIn());

        // The account settings can't be loaded (no server answers): the app opens sign-in again and
        // keeps no account.
        String serverUrl = System.getProperty(AppConfiguration.MAIL_SERVER_URL_PROPERTY);
        System.setProperty(AppConfiguration.MAIL_SERVER_URL_PROPERTY, "http://127.0.0.1:1");
        try {
            SignedInApp.type(signIn.get(), "user@example.com", "secret");
            // The sign-in screen still finishes here. The failure appears only after the result
            // reaches the main activity.
            SignedInApp.waitFor(50, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return signIn.get().isFinishing();
                }
            });
            shadowOf(main.get()).receiveResult(request, Activity.RESULT_OK, null);
            // Waits up to 30 s for the main activity to ask for sign-in again, and that request is
            // the check itself.
            SignedInApp.signInRequest(main.get());
        } finally {
            // System properties outlive this test, so the URL is put back even when an assertion
            // above fails.
            System.setProperty(AppConfiguration.MAIL_SERVER_URL_PROPERTY, serverUrl);
        }
        assertNull(AccountServiceProvider.getAccountService().loadLastAccount());
    }
}
