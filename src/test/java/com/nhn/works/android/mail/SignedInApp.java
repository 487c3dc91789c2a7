package com.nhn.works.android.mail;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.nhn.android.welogin.R;
import com.nhn.android.welogin.ui.WELoginActivity;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Test setup: signs user@example.com in the way the app does (MailMainActivity opens WELoginActivity,
 * whose result returns to it) and waits for background work.
 */
public final class SignedInApp {

    private SignedInApp() {
    }

    /** Runs the main looper and lets executor threads work until the condition holds (at most 20 s). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts MailMainActivity and signs in through the sign-in screen it opens. */
    public static ActivityController<MailMainActivity> signIn() {
        // A device with free storage (Robolectric's StatFs reports none): tasks check it first.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MailMainActivity> main = Robolectric.buildActivity(MailMainActivity.class).setup();
        final MailMainActivity activity = main.get();
        final Intent[] signIn = new Intent[1];
        idleUntil(() -> (signIn[0] = shadowOf(activity).peekNextStartedActivityForResult() == null ? null
                : shadowOf(activity).getNextStartedActivityForResult().intent) != null);

        ActivityController<WELoginActivity> login = Robolectric.buildActivity(WELoginActivity.class, signIn[0]).setup();
        WELoginActivity loginActivity = login.get();
        ((EditText) loginActivity.findViewById(R.id.welogin_id_edit)).setText("user@example.com");
        ((EditText) loginActivity.findViewById(R.id.welogin_password_edit)).setText("secret");
        loginActivity.findViewById(R.id.welogin_login_btn).performClick();
        idleUntil(loginActivity::isFinishing);

        shadowOf(activity).receiveResult(signIn[0], Activity.RESULT_OK, null);
        return main;
    }

    /** The inbox list of the signed-in app, once it shows the server's mails. */
    public static ListView inbox(final Activity activity) {
        idleUntil(() -> {
            ListView list = (ListView) activity.findViewById(com.nhn.pwe.android.mail.core.R.id.mailListListView);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        return (ListView) activity.findViewById(com.nhn.pwe.android.mail.core.R.id.mailListListView);
    }

    /** Taps the mail with this SN in the list. */
    public static void tapMail(ListView list, int mailSN) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == mailSN) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, mailSN);
                return;
            }
        }
        throw new AssertionError("mail " + mailSN + " is not in the list");
    }
}
