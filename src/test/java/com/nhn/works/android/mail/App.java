package com.nhn.works.android.mail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.android.welogin.R;
import com.nhn.android.welogin.ui.WELoginActivity;
import com.nhn.pwe.android.mail.core.AppConfiguration;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Drives the app from its start: the splash, the main activity and the sign-in screen, with a
 * bounded wait for the app's background work.
 */
final class App {

    private App() {
    }

    /** Runs the main looper and background work until the condition holds, for at most 20 s. */
    static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                ShadowLooper.idleMainLooper();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the splash and the main activity; returns the main activity, showing sign-in. */
    static ActivityController<MailMainActivity> start() {
        // A device with free storage: the app's tasks check it before they run.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 500000, 500000);
        ActivityController<MainSplashActivity> splash = Robolectric.buildActivity(MainSplashActivity.class).setup();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        Intent main = shadowOf(splash.get()).getNextStartedActivity();
        return Robolectric.buildActivity(MailMainActivity.class, main).setup();
    }

    /** The request of the sign-in screen started last, once one is started (earlier starts are dropped). */
    static Intent signInRequest(final Activity activity) {
        final Intent[] started = new Intent[1];
        waitFor("the sign-in screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowActivity.IntentForResult next;
                while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                    if (WELoginActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                        started[0] = next.intent;
                    }
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    static ActivityController<WELoginActivity> signInScreen(Intent request) {
        return Robolectric.buildActivity(WELoginActivity.class, request).setup();
    }

    /** Types id and password and presses the sign-in button. */
    static void type(WELoginActivity signIn, String id, String password) {
        ((TextView) signIn.findViewById(R.id.welogin_id_edit)).setText(id);
        ((TextView) signIn.findViewById(R.id.welogin_password_edit)).setText(password);
        signIn.findViewById(R.id.welogin_login_btn).performClick();
    }

    /** Signs in from the sign-in screen the main activity shows, and hands the result back. */
    static void signIn(final ActivityController<MailMainActivity> main, String id, String password) {
        Intent request = signInRequest(main.get());
        final ActivityController<WELoginActivity> signIn = signInScreen(request);
        type(signIn.get(), id, password);
        waitFor("sign-in to finish", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return signIn.get().isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(signIn.get()).getResultCode());
        shadowOf(main.get()).receiveResult(request, Activity.RESULT_OK, null);
    }

    /** Clicks the view once the activity shows it. */
    static void click(final Activity activity, final int id) {
        waitFor("view " + activity.getResources().getResourceEntryName(id), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = activity.findViewById(id);
                return view != null;
            }
        });
        activity.findViewById(id).performClick();
    }

    /** The next service start with this action. */
    static Intent waitForService(final String action) {
        final Intent[] started = new Intent[1];
        waitFor("a service start " + action, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                    if (action.equals(intent.getAction())) {
                        started[0] = intent;
                        return true;
                    }
                }
                return false;
            }
        });
        return started[0];
    }

    /** Posts a bodiless request to the mail server replacement and returns its answer. */
    static String post(String path) throws java.io.IOException {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(
                System.getProperty(AppConfiguration.MAIL_SERVER_URL_PROPERTY) + path).openConnection();
        connection.setRequestMethod("POST");
        try (java.io.InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Starts the app and signs in as the server's account; returns once the inbox shows. */
    static ActivityController<MailMainActivity> signedIn() {
        final ActivityController<MailMainActivity> main = start();
        signIn(main, "user@example.com", "secret");
        waitFor("the inbox", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(main.get().getWindow().getDecorView()).contains("Approval request: travel expenses");
            }
        });
        return main;
    }

    /** Each row of the list as its adapter draws it: the texts of its visible TextViews, joined by "|". */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        android.widget.ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(android.text.TextUtils.join("|", texts(adapter.getView(i, null, list))));
        }
        return rows;
    }

    /** The texts of the visible TextViews under view. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
