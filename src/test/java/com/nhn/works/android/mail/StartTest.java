/*
 * Starts the app with nobody signed in and no test server. It checks that the splash hands over to
 * MailMainActivity and that the main activity then opens the sign-in screen.
 */
package com.nhn.works.android.mail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nhn.android.welogin.ui.WELoginActivity;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startWithNobodySignedInOpensSignIn() {
        ActivityController<MainSplashActivity> splash = Robolectric.buildActivity(MainSplashActivity.class).setup();
        // Moves the looper clock 3 s so that work the splash scheduled within that time runs, here
        // the start of the main activity.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        Intent main = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MailMainActivity.class.getName(), main.getComponent().getClassName());

        ActivityController<MailMainActivity> mainActivity = Robolectric.buildActivity(MailMainActivity.class, main).setup();
        // Runs posted work first, because the start of sign-in is read right after.
        ShadowLooper.idleMainLooper();
        Intent signIn = shadowOf(mainActivity.get()).getNextStartedActivity();
        assertEquals(WELoginActivity.class.getName(), signIn.getComponent().getClassName());
    }
}
