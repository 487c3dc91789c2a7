package com.nhn.works.android.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.nhn.android.welogin.ui.WELoginActivity;
import com.nhn.pwe.android.mail.core.AppConfiguration;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.front.RefreshableContainer;
import com.nhn.pwe.android.mail.core.common.service.send.MailSendService;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListBaseAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The app driven from its start the way a person signs in: the splash opens MailMainActivity, which
 * opens the sign-in screen; user@example.com signs in there and the result goes back to
 * MailMainActivity. Also what the tests share: waiting for the app's background work, running the
 * services it starts, reading lists on screen and asking the mail server replacement.
 */
public final class SignedInApp {

    private static final Map<Class<?>, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    private static int startId;

    private SignedInApp() {
    }

    /**
     * Runs the main looper until the condition holds, for at most 30 s; between checks its clock
     * moves on by stepMillis (0: it runs only what is due). The app's background work runs on its
     * own executors meanwhile.
     */
    public static void waitFor(long stepMillis, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                assertTrue("timed out", System.currentTimeMillis() < end);
                if (stepMillis > 0) {
                    ShadowLooper.idleMainLooper(stepMillis, TimeUnit.MILLISECONDS);
                }
                Thread.sleep(20);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs what is due on the main looper, then moves its clock on by millis. */
    public static void idle(long millis) {
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The device's top task: the app's own or the launcher (TaskLifeCycleObserver reads it). */
    private static void topTask(boolean app) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.id = app ? 0 : 1;
        task.topActivity = app ? new ComponentName(RuntimeEnvironment.getApplication(), MailMainActivity.class)
                : new ComponentName("launcher", "launcher.Home");
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setTasks(Collections.singletonList(task));
    }

    /** Another app comes to the front, then the app comes back. */
    public static void leaveAndReturn(ActivityController<?> activity) {
        topTask(false);
        activity.pause().stop();
        idle(100);
        topTask(true);
        activity.restart().resume();
        idle(100);
    }

    /** Starts the splash and the main activity; returns the main activity, showing sign-in. */
    public static ActivityController<MailMainActivity> start() {
        try {
            TestMailServer.start();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // A device with free storage (Robolectric reports none unless told): the app's tasks check it before they run.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
        SERVICES.clear();
        topTask(true);
        ActivityController<MainSplashActivity> splash = Robolectric.buildActivity(MainSplashActivity.class).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent main = shadowOf(splash.get()).getNextStartedActivity();
        return Robolectric.buildActivity(MailMainActivity.class, main).setup();
    }

    /** The request of the sign-in screen started last, once one is started (earlier starts are dropped). */
    public static Intent signInRequest(final Activity activity) {
        final Intent[] started = new Intent[1];
        waitFor(50, () -> {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                if (WELoginActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                    started[0] = next.intent;
                }
            }
            return started[0] != null;
        });
        return started[0];
    }

    public static ActivityController<WELoginActivity> signInScreen(Intent request) {
        return Robolectric.buildActivity(WELoginActivity.class, request).setup();
    }

    /** Types id and password and presses the sign-in button. */
    public static void type(WELoginActivity signIn, String id, String password) {
        ((TextView) signIn.findViewById(com.nhn.android.welogin.R.id.welogin_id_edit)).setText(id);
        ((TextView) signIn.findViewById(com.nhn.android.welogin.R.id.welogin_password_edit)).setText(password);
        signIn.findViewById(com.nhn.android.welogin.R.id.welogin_login_btn).performClick();
    }

    /** Signs in from the sign-in screen the main activity shows, and hands the result back. */
    public static void signIn(ActivityController<MailMainActivity> main, String id, String password) {
        Intent request = signInRequest(main.get());
        final ActivityController<WELoginActivity> signIn = signInScreen(request);
        type(signIn.get(), id, password);
        waitFor(50, () -> signIn.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signIn.get()).getResultCode());
        shadowOf(main.get()).receiveResult(request, Activity.RESULT_OK, null);
    }

    /**
     * Signs out from the sign-in info that the settings open (drawer, settings, profile, account);
     * returns the request of the sign-in screen that comes back.
     */
    public static Intent signOut(ActivityController<MailMainActivity> main) {
        main.get().openDrawer();
        click(main.get(), R.id.mailFolderSettingButton);
        click(main.get(), R.id.mailSettingLoginLayout);
        click(main.get(), R.id.mailSettingProfileAccountLayout);
        waitFor(50, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return signInRequest(main.get());
    }

    /** Starts the app and signs in as the server's account; returns once the inbox lists its mails. */
    public static ActivityController<MailMainActivity> signedIn() {
        final ActivityController<MailMainActivity> main = start();
        signIn(main, "user@example.com", "secret");
        waitFor(50, () -> !subjects(main.get()).isEmpty());
        return main;
    }

    public static boolean hasFragment(FragmentActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded() && fragment.getView() != null) {
                return true;
            }
        }
        return false;
    }

    /** The text of the last toast, which the app shows in a layout of its own. */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.mailToastTextView)).getText().toString();
    }

    /** Clicks the view once the activity shows it. */
    public static void click(final Activity activity, final int id) {
        waitFor(50, () -> activity.findViewById(id) != null);
        activity.findViewById(id).performClick();
    }

    /** The next service start with this action. */
    public static Intent waitForService(final String action) {
        final Intent[] started = new Intent[1];
        waitFor(50, () -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (action.equals(intent.getAction())) {
                    started[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    /**
     * Delivers the intents that the app passed to startService to their services (Robolectric
     * only records them), one service instance per class as Android keeps it while it runs.
     */
    public static void runStartedServices() {
        while (deliverStartedService()) {
            waitFor(0, () -> !serviceThreadsAlive());
        }
    }

    /** Delivers the next intent passed to startService to its service, without waiting for its work; false if none is left. */
    public static boolean deliverStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null) {
            return false;
        }
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> service = SERVICES.get(type);
            if (service == null) {
                service = Robolectric.buildService(type, intent).create();
                SERVICES.put(type, service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return true;
    }

    /** The send service works on threads of its own inner classes. */
    private static boolean serviceThreadsAlive() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && thread.getClass().getName().startsWith(MailSendService.class.getName() + "$")) {
                return true;
            }
        }
        return false;
    }

    /** Each row of the list as its adapter draws it. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(row(list, i));
        }
        return rows;
    }

    /** Row position of the list as its adapter draws it: the texts of its visible TextViews, joined by "|". */
    public static String row(ListView list, int position) {
        return TextUtils.join("|", texts(list.getAdapter().getView(position, null, list)));
    }

    /** The texts of the visible TextViews under view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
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

    /** The shown list (of several with this id) whose first item that holds data is of the given type. */
    public static ListView list(Activity activity, int id, Class<?> itemType) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, found);
        for (View view : found) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item != null) {
                    if (itemType.isInstance(item) && list.isShown()) {
                        return list;
                    }
                    break;
                }
            }
        }
        return null;
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** The subjects of the mail list on screen, top down. */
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

    /** Waits until the list on screen shows these subjects, and fails showing the difference. */
    public static void awaitSubjects(final MailMainActivity main, final List<String> expected) {
        try {
            waitFor(100, () -> subjects(main).equals(expected));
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
        waitFor(100, () -> list.getFirstVisiblePosition() == 0);
        final RefreshableContainer container = (RefreshableContainer) main.findViewById(R.id.refreshableContainer);
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        int[] ys = {10, 60, 3000, 3000};
        for (int i = 0; i < ys.length; i++) {
            container.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], 10, ys[i], 0));
        }
        assertTrue(container.isRefreshing());
        waitFor(100, () -> !container.isRefreshing());
    }

    /** The mail headers of a folder as the server replacement holds them now, newest first. */
    public static JsonArray serverMails(int folderSN) {
        return JsonParser.parseString(post("/json/list/preview?folderSN=" + folderSN + "&pageSize=200"))
                .getAsJsonObject().getAsJsonArray("mailData");
    }

    /** Sends a mail to the account itself through the server replacement, which files it in the inbox. */
    public static void sendToSelf(String subject) {
        post("/json/write/send", "to=user%40example.com&body=text&subject=" + URLEncoder.encode(subject, StandardCharsets.UTF_8));
    }

    /** Posts a bodiless request to the mail server replacement and returns its answer. */
    public static String post(String path) {
        return post(path, null);
    }

    /** Posts a request, with this form as its body unless null, to the mail server replacement and returns its answer. */
    public static String post(String path, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    System.getProperty(AppConfiguration.MAIL_SERVER_URL_PROPERTY) + path).openConnection();
            connection.setRequestMethod("POST");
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
}
