package com.nhn.works.android.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.nhn.android.welogin.R;
import com.nhn.android.welogin.ui.WELoginActivity;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Signs in the way the app does: the splash opens MailMainActivity, which opens the sign-in screen;
 * user@example.com signs in there and its result goes back to MailMainActivity.
 */
public final class SignedInApp {

    private SignedInApp() {
    }

    public static ActivityController<MailMainActivity> signIn() {
        // The device has free storage, which the app's sync tasks check first.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 100000, 50000, 50000);
        final ActivityController<MainSplashActivity> splash = Robolectric.buildActivity(MainSplashActivity.class).setup();
        await(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent main = shadowOf(splash.get()).getNextStartedActivity();
        final ActivityController<MailMainActivity> mainActivity = Robolectric.buildActivity(MailMainActivity.class, main).setup();
        await(() -> shadowOf(mainActivity.get()).peekNextStartedActivity() != null);
        final Intent signIn = shadowOf(mainActivity.get()).getNextStartedActivity();
        assertEquals(WELoginActivity.class.getName(), signIn.getComponent().getClassName());

        final WELoginActivity login = Robolectric.buildActivity(WELoginActivity.class, signIn).setup().get();
        ((EditText) login.findViewById(R.id.welogin_id_edit)).setText("user@example.com");
        ((EditText) login.findViewById(R.id.welogin_password_edit)).setText("secret");
        login.findViewById(R.id.welogin_login_btn).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        shadowOf(mainActivity.get()).receiveResult(signIn, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        return mainActivity;
    }

    /**
     * The subjects of the mail list on screen, top down.
     */
    public static java.util.List<String> subjects(MailMainActivity main) {
        java.util.List<String> subjects = new java.util.ArrayList<>();
        com.nhn.pwe.android.mail.core.list.mail.front.MailListBaseAdapter mails = listAdapter(main);
        for (int i = 0; mails != null && i < mails.getCount(); i++) {
            subjects.add(mails.getMailData(i).getSubject());
        }
        return subjects;
    }

    public static com.nhn.pwe.android.mail.core.list.mail.front.MailListBaseAdapter listAdapter(MailMainActivity main) {
        android.widget.ListView list = (android.widget.ListView) main.findViewById(com.nhn.pwe.android.mail.core.R.id.mailListListView);
        android.widget.ListAdapter adapter = list == null ? null : list.getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return (com.nhn.pwe.android.mail.core.list.mail.front.MailListBaseAdapter) adapter;
    }

    /**
     * Waits until the list on screen shows these subjects, and fails showing the difference.
     */
    public static void awaitSubjects(final MailMainActivity main, final java.util.List<String> expected) {
        try {
            await(() -> subjects(main).equals(expected));
        } catch (AssertionError e) {
            assertEquals(expected, subjects(main));
        }
    }

    /**
     * Scrolls the mail list to its top, pulls it down far enough to refresh it and waits for the
     * refresh to end.
     */
    public static void pullToRefresh(MailMainActivity main) {
        final android.widget.ListView list = (android.widget.ListView) main.findViewById(com.nhn.pwe.android.mail.core.R.id.mailListListView);
        list.setSelection(0);
        await(() -> list.getFirstVisiblePosition() == 0);
        android.view.View container = main.findViewById(com.nhn.pwe.android.mail.core.R.id.refreshableContainer);
        long now = android.os.SystemClock.uptimeMillis();
        int[] ys = {10, 60, 3000, 3000};
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
                android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            container.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, actions[i], 10, ys[i], 0));
        }
        final com.nhn.pwe.android.mail.core.common.front.RefreshableContainer refreshable =
                (com.nhn.pwe.android.mail.core.common.front.RefreshableContainer) container;
        org.junit.Assert.assertTrue(refreshable.isRefreshing());
        await(() -> !refreshable.isRefreshing());
    }

    /**
     * The mail list (headers) of a folder as the server replacement holds it now.
     */
    public static com.google.gson.JsonArray serverMails(int folderSN) {
        return com.google.gson.JsonParser.parseString(call("/json/list/preview?folderSN=" + folderSN + "&pageSize=200", null))
                .getAsJsonObject().getAsJsonArray("mailData");
    }

    /**
     * Sends a mail to the account itself through the server replacement, which files it in the inbox.
     */
    public static void sendToSelf(String subject) {
        call("/json/write/send", "to=user%40example.com&subject=" + java.net.URLEncoder.encode(subject,
                java.nio.charset.StandardCharsets.UTF_8) + "&body=text");
    }

    private static String call(String path, String form) {
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(
                    System.getProperty(com.nhn.pwe.android.mail.core.AppConfiguration.MAIL_SERVER_URL_PROPERTY) + path).openConnection();
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            try (java.io.InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 seconds.
     */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
