/*
 * A signed-in account signs out, and its next sign-in is refused because the sign-in library's
 * blocked-ids system property names its id. The test checks that the sign-in screen stays open
 * with the mobile-access-denied message, and that the account's database file, named by its UUID,
 * gets deleted. Afterwards neither a session nor a loadable account may remain.
 */
package com.nhn.works.android.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nhn.android.welogin.WELogin;
import com.nhn.android.welogin.ui.WELoginActivity;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.service.login.AccountService;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AccountBlockedTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void aBlockedIdGetsTheSignInScreensMessageNoSessionAndItsDataSwept() {
        ActivityController<MailMainActivity> main = SignedInApp.signedIn();
        AccountService accountService = AccountServiceProvider.getAccountService();
        // The file is captured before sign-out so that the same path can be polled for deletion
        // after the refused sign-in.
        File database = main.get().getDatabasePath(accountService.getAccount().getUuid());
        assertTrue(database.exists());

        // Signed out through the settings; the sign-in server now blocks the id from mobile apps.
        Intent request = SignedInApp.signOut(main);
        // System properties are JVM-wide, so this one is set only after sign-out and cleared in
        // the finally block; otherwise later code in the same run would still see the id as
        // blocked.
        System.setProperty(WELogin.BLOCKED_USER_IDS_PROPERTY, "user@example.com");
        try {
            WELoginActivity signIn = SignedInApp.signInScreen(request).get();
            SignedInApp.type(signIn, "user@example.com", "secret");
            // The wait ends on the deletion of the account's data, and only then do the checks on
            // the sign-in screen's message run.
            SignedInApp.waitFor(50, () -> !database.exists());
            assertEquals(View.VISIBLE, signIn.findViewById(com.nhn.android.welogin.R.id.welogin_failedmessage).getVisibility());
            assertEquals(signIn.getString(com.nhn.android.welogin.R.string.welogin_error_message_mobile_access_denied),
                    ((TextView) signIn.findViewById(com.nhn.android.welogin.R.id.welogin_error_message_textview)).getText().toString());
            assertFalse(signIn.isFinishing());
        } finally {
            System.clearProperty(WELogin.BLOCKED_USER_IDS_PROPERTY);
        }
        assertFalse(WELogin.isLoggedIn());
        assertNull(accountService.getAccountNotLoad("user@example.com"));
    }
}
