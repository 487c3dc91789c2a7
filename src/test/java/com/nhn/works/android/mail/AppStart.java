package com.nhn.works.android.mail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.nhn.android.welogin.ui.WELoginActivity;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;

import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as a user does: splash, main screen, the sign-in screen with user@example.com,
 * back to the main screen until the account from the server is saved.
 */
public final class AppStart {

    public static final String USER = "user@example.com";

    private AppStart() {
    }

    public static ActivityController<MailMainActivity> start() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        topTask(APP_TASK);
        // The device has free storage (tasks that write mails check it).
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 1000000, 500000, 500000);
        ActivityController<MainSplashActivity> splash = Robolectric.buildActivity(MainSplashActivity.class).setup();
        idle();
        Intent main = shadowOf(splash.get()).getNextStartedActivity();
        final ActivityController<MailMainActivity> mainActivity = Robolectric.buildActivity(MailMainActivity.class, main).setup();
        final Intent signIn = nextStarted(mainActivity.get(), WELoginActivity.class.getName());

        final ActivityController<WELoginActivity> login = Robolectric.buildActivity(WELoginActivity.class, signIn).setup();
        ((EditText) login.get().findViewById(R.id.welogin_id_edit)).setText(USER);
        ((EditText) login.get().findViewById(R.id.welogin_password_edit)).setText("secret");
        login.get().findViewById(R.id.welogin_login_btn).performClick();
        waitFor(new Condition() {
            public boolean met() {
                return login.get().isFinishing();
            }
        });
        shadowOf(mainActivity.get()).receiveResult(signIn, shadowOf(login.get()).getResultCode(),
                shadowOf(login.get()).getResultIntent());
        waitFor(new Condition() {
            public boolean met() {
                Account account = AccountServiceProvider.getAccountService().getAccount();
                return account != null && account.getPrimaryEmail() != null
                        && mainActivity.get().findViewById(R.id.mailFolderSettingButton) != null;
            }
        });
        return mainActivity;
    }

    private static final int APP_TASK = 0;

    /** The device's top task: the app's own or another one (TaskLifeCycleObserver reads it). */
    private static void topTask(int id) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.id = id;
        task.topActivity = id == APP_TASK ? new ComponentName(RuntimeEnvironment.getApplication(), MailMainActivity.class)
                : new ComponentName("launcher", "launcher.Home");
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setTasks(Collections.singletonList(task));
    }

    /** Another app comes to the front, then the app comes back. */
    public static void leaveAndReturn(ActivityController<?> activity) {
        topTask(APP_TASK + 1);
        activity.pause().stop();
        idle();
        topTask(APP_TASK);
        activity.restart().resume();
        idle();
    }

    /** The next activity started from the given one whose class is className (others are skipped). */
    public static Intent nextStarted(Activity from, String className) {
        for (int i = 0; i < 200; i++) {
            idle();
            Intent intent;
            while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && className.equals(intent.getComponent().getClassName())) {
                    return intent;
                }
            }
            sleep();
        }
        throw new AssertionError("not started: " + className);
    }

    /** The shown list (of several with this id) whose first item that holds data is of the given type. */
    public static android.widget.ListView list(Activity activity, int id, Class<?> itemType) {
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        collect(activity.getWindow().getDecorView(), id, found);
        for (View view : found) {
            android.widget.ListView list = (android.widget.ListView) view;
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

    private static void collect(View view, int id, java.util.List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** A form POST to the mail server replacement, as another client would send it; the answer's body. */
    public static String post(String path, String form) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                System.getProperty(com.nhn.pwe.android.mail.core.AppConfiguration.MAIL_SERVER_URL_PROPERTY) + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.setRequestProperty("Cookie", "NEO_SES=" + USER);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(org.apache.commons.io.IOUtils.toByteArray(in), "UTF-8");
        }
    }

    public interface Condition {
        boolean met() throws Exception;
    }

    /** Runs the main looper until the condition holds, for up to 20 s. */
    public static void waitFor(Condition condition) {
        for (int i = 0; i < 400; i++) {
            idle();
            try {
                if (condition.met()) {
                    return;
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            sleep();
        }
        throw new AssertionError("condition not met in time");
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
