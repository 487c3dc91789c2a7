package com.nhn.pwe.android.mail.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.nhn.android.welogin.ui.WELoginActivity;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.service.send.MailSendService;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListFragment;
import com.nhn.works.android.mail.MainSplashActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Test setup shared by the job tests: from the launcher to MailMainActivity signed in as
 * user@example.com through the sign-in screen, as the app does it.
 */
public final class SignedInApp {

    private static final Map<Class<?>, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    private static int startId;

    private SignedInApp() {
    }

    public static ActivityController<MailMainActivity> start() {
        // A device with free storage (Robolectric reports none unless told): 1 GiB in 4 KiB blocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
        SERVICES.clear();
        ActivityController<MainSplashActivity> splash = Robolectric.buildActivity(MainSplashActivity.class).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent main = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<MailMainActivity> mainActivity = Robolectric.buildActivity(MailMainActivity.class, main).setup();
        idle();
        Intent signIn = shadowOf(mainActivity.get()).getNextStartedActivityForResult().intent;
        assertEquals(WELoginActivity.class.getName(), signIn.getComponent().getClassName());

        ActivityController<WELoginActivity> login = Robolectric.buildActivity(WELoginActivity.class, signIn).setup();
        WELoginActivity loginActivity = login.get();
        ((EditText) loginActivity.findViewById(com.nhn.android.welogin.R.id.welogin_id_edit)).setText("user@example.com");
        ((EditText) loginActivity.findViewById(com.nhn.android.welogin.R.id.welogin_password_edit)).setText("secret");
        loginActivity.findViewById(com.nhn.android.welogin.R.id.welogin_login_btn).performClick();
        waitFor(loginActivity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(loginActivity).getResultCode());

        shadowOf(mainActivity.get()).receiveResult(signIn, Activity.RESULT_OK, null);
        waitFor(() -> hasFragment(mainActivity.get(), MailListFragment.class));
        // The first sign-in of an account cancels what the send service had queued.
        runStartedServices();
        return mainActivity;
    }

    public static boolean hasFragment(FragmentActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded() && fragment.getView() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Delivers the intents that the app passed to startService to their services (Robolectric
     * only records them), one service instance per class as Android keeps it while it runs.
     */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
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
            waitFor(() -> !serviceThreadsAlive());
        }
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

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
