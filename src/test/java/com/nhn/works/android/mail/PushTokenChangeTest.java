/*
 * Checks that a second registration id replaces the first at the server. The first token is
 * delivered and awaited as in PushTest. A copy of the same registration intent, carrying a new id,
 * then goes through PushTest.deliver. Once the account holds the new id, the server's device list
 * must contain it and no longer contain the first.
 */
package com.nhn.works.android.mail;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.nhn.npush.BaseIntentService;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new push token replaces the old one at the server: the old device is expired first. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenChangeTest {

    @BeforeClass
    public static void server() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void newTokenExpiresTheOldOne() throws Exception {
        SignedInApp.signedIn();
        Intent registration = SignedInApp.waitForService(BaseIntentService.ACTION_REGISTRATION);
        final String first = registration.getStringExtra(BaseIntentService.EXTRA_REGISTRATION_ID);
        PushTest.deliver(registration);
        SignedInApp.waitFor(100, () -> first.equals(AccountServiceProvider.getAccountService().getAccount().getNPushId()));

        // new Intent(registration) copies the action and all extras, so the registration id is the
        // only thing that differs from the first delivery.
        PushTest.deliver(new Intent(registration).putExtra(BaseIntentService.EXTRA_REGISTRATION_ID, "local-renewed"));
        SignedInApp.waitFor(100, () -> "local-renewed".equals(AccountServiceProvider.getAccountService().getAccount().getNPushId()));
        // The device list is read only after the account shows the new id, so the server has had
        // the renewed registration by then.
        String devices = SignedInApp.post("/json/app/getDeviceInfoList", "");
        assertTrue(devices, devices.contains("local-renewed"));
        assertFalse(devices, devices.contains(first));
    }
}
