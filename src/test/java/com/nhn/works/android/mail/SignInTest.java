package com.nhn.works.android.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nhn.npush.BaseIntentService;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.front.ActionBarTitleView;
import com.nhn.pwe.android.mail.core.common.service.login.AccountService;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void signInShowsTheServersInboxAndSignOutReturnsToSignIn() throws Exception {
        final ActivityController<MailMainActivity> main = SignedInApp.signedIn();
        // The domain of the id, the account settings of the server and its first screen, the inbox
        // with its 5 unread mails.
        assertEquals("example.com", ContextProvider.getConfiguration().getMailDomain());
        final AccountService accountService = AccountServiceProvider.getAccountService();
        assertEquals("Sam User", accountService.getAccount().getUserName());
        assertEquals(0, accountService.getAccount().getAppFirstScreen());
        assertEquals(5, ((ActionBarTitleView) main.get().findViewById(R.id.actionBarTitleView)).getCount());
        assertTrue(SignedInApp.subjects(main.get()).contains("Approval request: travel expenses"));

        // Push registration: the token reaches the app's push service, which registers it with the
        // server.
        final Intent registration = SignedInApp.waitForService(BaseIntentService.ACTION_REGISTRATION);
        Robolectric.buildService(NPushIntentService.class, registration).create().startCommand(0, 1);
        final String token = registration.getStringExtra(BaseIntentService.EXTRA_REGISTRATION_ID);
        SignedInApp.waitFor(50, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return token.equals(accountService.getAccount().getNPushId());
            }
        });
        assertTrue(SignedInApp.post("/json/app/getDeviceInfoList").contains(token));

        // Sign-out from the sign-in info that settings open (drawer, settings, profile, account): the
        // token expires on the server, the sign-in screen comes back.
        Intent afterSignOut = SignedInApp.signOut(main);
        SignedInApp.waitFor(50, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The stored account, read under the lock its saving holds.
                return accountService.getAccountNotLoad("user@example.com").getNPushId() == null
                        && !SignedInApp.post("/json/app/getDeviceInfoList").contains(token);
            }
        });

        // Leaving that screen without signing in: the app finds nobody signed in, forgets the last
        // account and asks for sign-in again.
        shadowOf(main.get()).receiveResult(afterSignOut, Activity.RESULT_CANCELED, null);
        SignedInApp.signInRequest(main.get());
        assertFalse(main.get().getSharedPreferences(main.get().getPackageName(), Context.MODE_PRIVATE)
                .contains("preference_account_id"));
    }
}
