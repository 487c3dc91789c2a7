package com.nhn.works.android.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.nhn.android.welogin.ui.WELoginActivity;
import com.nhn.pwe.android.mail.core.AppConfiguration;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.front.RefreshableContainer;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListBaseAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The app signed in the way it signs in: the splash opens MailMainActivity, which opens the sign-in
 * screen; user@example.com signs in there and the result goes back to MailMainActivity. Also what
 * the mail list tests share: reading the list on screen, pulling it to refresh, and asking the
 * server replacement for its mails.
 */
public final class SignedInApp {

    private SignedInApp() {
    }

    public static ActivityController<MailMainActivity> signIn() {
        // The device has free storage, which the app's sync tasks check first.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        final ActivityController<MainSplashActivity> splash = Robolectric.buildActivity(MainSplashActivity.class).setup();
        await(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent main = shadowOf(splash.get()).getNextStartedActivity();
        final ActivityController<MailMainActivity> mainActivity = Robolectric.buildActivity(MailMainActivity.class, main).setup();
        await(() -> shadowOf(mainActivity.get()).peekNextStartedActivity() != null);
        Intent signIn = shadowOf(mainActivity.get()).getNextStartedActivity();
        assertEquals(WELoginActivity.class.getName(), signIn.getComponent().getClassName());

        final WELoginActivity login = Robolectric.buildActivity(WELoginActivity.class, signIn).setup().get();
        ((EditText) login.findViewById(com.nhn.android.welogin.R.id.welogin_id_edit)).setText("user@example.com");
        ((EditText) login.findViewById(com.nhn.android.welogin.R.id.welogin_password_edit)).setText("secret");
        login.findViewById(com.nhn.android.welogin.R.id.welogin_login_btn).performClick();
        await(() -> login.isFinishing());
        shadowOf(mainActivity.get()).receiveResult(signIn, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        return mainActivity;
    }

    /**
     * The subjects of the mail list on screen, top down.
     */
    public static List<String> subjects(MailMainActivity main) {
        List<String> subjects = new ArrayList<>();
        MailListBaseAdapter mails = listAdapter(main);
        for (int i = 0; mails != null && i < mails.getCount(); i++) {
            subjects.add(mails.getMailData(i).getSubject());
        }
        return subjects;
    }

    public static MailListBaseAdapter listAdapter(MailMainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.mailListListView);
        ListAdapter adapter = list == null ? null : list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return (MailListBaseAdapter) adapter;
    }

    /**
     * Waits until the list on screen shows these subjects, and fails showing the difference.
     */
    public static void awaitSubjects(final MailMainActivity main, final List<String> expected) {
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
        final ListView list = (ListView) main.findViewById(R.id.mailListListView);
        list.setSelection(0);
        await(() -> list.getFirstVisiblePosition() == 0);
        final RefreshableContainer container = (RefreshableContainer) main.findViewById(R.id.refreshableContainer);
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        int[] ys = {10, 60, 3000, 3000};
        for (int i = 0; i < ys.length; i++) {
            container.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], 10, ys[i], 0));
        }
        assertTrue(container.isRefreshing());
        await(() -> !container.isRefreshing());
    }

    /**
     * The mail headers of a folder as the server replacement holds them now, newest first.
     */
    public static JsonArray serverMails(int folderSN) {
        return JsonParser.parseString(call("/json/list/preview?folderSN=" + folderSN + "&pageSize=200", null))
                .getAsJsonObject().getAsJsonArray("mailData");
    }

    /**
     * Sends a mail to the account itself through the server replacement, which files it in the inbox.
     */
    public static void sendToSelf(String subject) {
        call("/json/write/send", "to=user%40example.com&body=text&subject=" + URLEncoder.encode(subject, StandardCharsets.UTF_8));
    }

    private static String call(String path, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    System.getProperty(AppConfiguration.MAIL_SERVER_URL_PROPERTY) + path).openConnection();
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the condition holds, for at most 30 seconds; the app's background
     * work runs on its own executors meanwhile.
     */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
