/*
 * Checks two notices on the signed-in main screen. The first main activity must show the promotion
 * dialog. A second one built afterwards must not, and it is torn down again. Then the network is
 * removed, the connectivity broadcast is sent and the next scheduled alarm is fired by hand. After
 * that the offline banner's close button must be visible, and a click on it must hide it.
 */
package com.nhn.works.android.mail;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.promotion.front.PromotionPagerDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The promotion shown once per install, and the in-app banner when the network is gone. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    @BeforeClass
    public static void server() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void promotionOnceAndOfflineBanner() throws Exception {
        MailMainActivity activity = SignedInApp.signedIn().get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(PromotionPagerDialog.TAG));
        // A fresh MailMainActivity stands for a later start of the app, and the promotion must not
        // come back once it has been shown.
        ActivityController<MailMainActivity> again = Robolectric.buildActivity(MailMainActivity.class).setup();
        SignedInApp.idle(100);
        assertNull(again.get().getSupportFragmentManager().findFragmentByTag(PromotionPagerDialog.TAG));
        // Takes the second activity through pause, stop and destroy, so only the first one is live
        // for the network part.
        again.pause().stop().destroy();
        SignedInApp.idle(100);

        // The network goes; once it has stayed gone, the main screen shows the offline banner.
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app find no connection when it handles the broadcast
        // below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        SignedInApp.idle(100);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The banner follows from the alarm, not from the broadcast alone, so the test fires the
        // pending operation itself; if no alarm was scheduled this throws.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        SignedInApp.idle(100);
        assertTrue(activity.findViewById(R.id.notiCloseButton).isShown());

        activity.findViewById(R.id.notiCloseButton).performClick();
        SignedInApp.idle(100);
        // Either a removed view or a hidden one counts as closed.
        assertTrue(activity.findViewById(R.id.notiCloseButton) == null || !activity.findViewById(R.id.notiCloseButton).isShown());
    }
}
