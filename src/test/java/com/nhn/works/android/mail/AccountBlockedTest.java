package com.nhn.works.android.mail;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.nhn.pwe.android.mail.core.common.service.login.AccountService;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AccountBlockedTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void theBlockedUserBroadcastSweepsTheAccountsData() {
        SignedInApp.signedIn();
        Application application = RuntimeEnvironment.getApplication();
        AccountService accountService = AccountServiceProvider.getAccountService();
        File database = application.getDatabasePath(accountService.getAccount().getUuid());
        assertTrue(database.exists());

        // As the sign-in SDK announces a user blocked from the mobile app.
        application.sendBroadcast(new Intent("com.nhn.android.welogin.action.MOBILE_APP_BLOCKED_USER")
                .putExtra("com.nhn.android.welogin.BLOCKED_USER_ID", "user@example.com"));
        ShadowLooper.idleMainLooper();

        assertFalse(database.exists());
        assertNull(accountService.getAccountNotLoad("user@example.com"));
    }
}
