/*
 * Delivers pushes to the app's push service and checks that none of them puts up a notification. A
 * push missing its mail SN is sent first, then a bundle that carries only a badge. The badge
 * broadcast must reach 4 while the notification manager stays empty. Next the notification
 * settings set quiet hours over the whole day, and a full push must still bring a sync broadcast
 * but no notification. The broadcasts are read back from Robolectric's record of the intents the
 * application has sent.
 */
package com.nhn.works.android.mail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.nhn.npush.BaseIntentService;
import com.nhn.pwe.android.core.mail.appwidget.front.MailAppWidgetConstant;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Pushes that show no notification: one without its mail SN, a badge-only one, any during quiet hours. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    @BeforeClass
    public static void server() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void incompleteBadgeOnlyAndQuietHourPushesShowNoNotification() throws Exception {
        MailMainActivity activity = SignedInApp.signedIn().get();
        final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent noMailSN = PushTest.push("Alice Kim\nLunch\nSoon", 1, "3");
        // Takes the mail SN out of an otherwise complete push built by PushTest.push.
        noMailSN.getBundleExtra("gcm_bundle").remove("mailsn");
        PushTest.deliver(noMailSN);
        // This bundle holds a badge and nothing else, and it goes straight to the service with the
        // receive action.
        Bundle badgeOnly = new Bundle();
        badgeOnly.putString("badge", "4");
        PushTest.deliver(new Intent(BaseIntentService.ACTION_RECEIVE)
                .setClassName(RuntimeEnvironment.getApplication(), NPushIntentService.class.getName())
                .putExtra("gcm_bundle", badgeOnly));
        // Waits until the last badge broadcast carries 4, the value from the badge-only push.
        SignedInApp.waitFor(100, () -> badge() == 4);
        // Neither push has posted a notification.
        assertEquals(0, shadowOf(manager).size());

        // Quiet hours from 0:00 to 23:59, set in the notification settings.
        activity.findViewById(R.id.mailFolderSettingButton).performClick();
        SignedInApp.idle(100);
        activity.findViewById(R.id.mailSettingNotificationLayout).performClick();
        SignedInApp.idle(100);
        // Turns the quiet-hours option on before its start and end times are picked.
        activity.findViewById(R.id.mailSettingNotificationEtiquetteUseLayout).performClick();
        pickTime(activity, R.id.mailSettingNotificationEtiquetteTimeStartTextView, 0, 0);
        pickTime(activity, R.id.mailSettingNotificationEtiquetteTimeEndTextView, 23, 59);
        // Backs out of the notification page before the next push is delivered.
        activity.onBackPressed();
        SignedInApp.idle(100);
        // Counts the sync broadcasts sent so far, so the wait below sees only the one that this
        // push causes.
        final int synced = count(MailAppWidgetConstant.ACTION_SYNCHRONIZED);
        PushTest.deliver(PushTest.push("Alice Kim\nLunch\nSoon", 1, "5"));
        // The push still syncs the list (after the notification would have been shown).
        SignedInApp.waitFor(100, () -> count(MailAppWidgetConstant.ACTION_SYNCHRONIZED) > synced);
        // With quiet hours covering the whole day, the push that brought the sync still posted no
        // notification.
        assertEquals(0, shadowOf(manager).size());
    }

    /**
     * Opens the time picker behind the field, sets the hour and minute on the dialog, and confirms
     * with the positive button.
     */
    private static void pickTime(MailMainActivity activity, int field, int hour, int minute) {
        activity.findViewById(field).performClick();
        SignedInApp.idle(100);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInApp.idle(100);
    }

    /**
     * Counts how many broadcasts with this action the application has sent during this test.
     */
    private static int count(String action) {
        int count = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the badge count of the last BADGE_COUNT_UPDATE broadcast, or -1 if none was sent or
     * the last one lacks the extra.
     */
    private static int badge() {
        int count = -1;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction())) {
                count = intent.getIntExtra("badge_count", -1);
            }
        }
        return count;
    }
}
