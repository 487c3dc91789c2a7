package com.nhn.works.android.mail;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.nhn.android.welogin.R;
import com.nhn.android.welogin.ui.WELoginActivity;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.Callable;

/**
 * Brings the app from its start to a signed-in MailMainActivity the way a person does: the splash
 * opens MailMainActivity, which opens WELoginActivity; user@example.com signs in there and the
 * result goes back to MailMainActivity.
 */
public final class SignedInApp {
    public static final String USER_ID = "user@example.com";

    private SignedInApp() {
    }

    public static ActivityController<MailMainActivity> start() {
        // A device with free storage: the app's tasks refuse to sync on a full one.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        ActivityController<MainSplashActivity> splash = Robolectric.buildActivity(MainSplashActivity.class).setup();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        Intent mainIntent = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<MailMainActivity> main = Robolectric.buildActivity(MailMainActivity.class, mainIntent).setup();
        ShadowLooper.idleMainLooper();
        Intent signInIntent = shadowOf(main.get()).getNextStartedActivityForResult().intent;

        final ActivityController<WELoginActivity> signIn = Robolectric.buildActivity(WELoginActivity.class, signInIntent)
                .setup();
        ((EditText) signIn.get().findViewById(R.id.welogin_id_edit)).setText(USER_ID);
        ((EditText) signIn.get().findViewById(R.id.welogin_password_edit)).setText("secret");
        signIn.get().findViewById(R.id.welogin_login_btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return signIn.get().isFinishing();
            }
        });
        shadowOf(main.get()).receiveResult(signInIntent, shadowOf(signIn.get()).getResultCode(),
                shadowOf(signIn.get()).getResultIntent());
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Runs the main looper until condition holds, for at most 10 seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
        } catch (Exception e) {
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        }
    }
}
