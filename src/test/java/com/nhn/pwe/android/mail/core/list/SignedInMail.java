package com.nhn.pwe.android.mail.core.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.android.welogin.R;
import com.nhn.android.welogin.ui.WELoginActivity;
import com.nhn.pwe.android.mail.core.activity.FragmentType;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.works.android.mail.MainSplashActivity;
import com.nhn.works.android.mail.TestMailServer;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Brings the app up signed in the way a person does: splash, main screen, the sign-in screen
 * with user@example.com, and back to the main screen with its result.
 */
public final class SignedInMail {

    private SignedInMail() {
    }

    public static MailMainActivity start() throws Exception {
        TestMailServer.start();
        // A device with free space: Robolectric's file system reports none, and syncs need 10 MB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);

        MainSplashActivity splash = Robolectric.buildActivity(MainSplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent main = shadowOf(splash).getNextStartedActivity();
        MailMainActivity activity = Robolectric.buildActivity(MailMainActivity.class, main).setup().get();
        idle();

        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(WELoginActivity.class.getName(), signIn.getComponent().getClassName());
        final WELoginActivity login = Robolectric.buildActivity(WELoginActivity.class, signIn).setup().get();
        ((EditText) login.findViewById(R.id.welogin_id_edit)).setText("user@example.com");
        ((EditText) login.findViewById(R.id.welogin_password_edit)).setText("secret");
        login.findViewById(R.id.welogin_login_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, null);
        // Signed in, the main screen shows the folder drawer and the inbox.
        final MailMainActivity mainActivity = activity;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Fragment list = mainActivity.getSupportFragmentManager().findFragmentByTag(FragmentType.TYPE_LIST_TIME.getTag());
                return list != null && list.isResumed()
                        && mainActivity.findViewById(com.nhn.pwe.android.mail.core.R.id.mailFolderReceiptButton) != null;
            }
        });
        return activity;
    }

    /** Runs the main looper until the condition holds, for at most 30 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    public static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The texts of row position of list, as its adapter shows it. */
    public static String row(ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list));
    }

    /** The rows of list, each row's texts followed by a new line. */
    public static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(row(list, i)).append('\n');
        }
        return rows.toString();
    }

    /** The texts of the visible text views under view, each followed by '|'. */
    public static String texts(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
