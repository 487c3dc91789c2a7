package com.nhn.pwe.android.mail.core.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.widget.ListView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.write.front.MailWriteFragment;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The send status notifications: a send shows its progress while it runs and ends with the
 * success toast and no notification left; a send the server refuses for the day's send limit
 * ends at once in the failure notification, whose tap opens Sent, and the mail is not in Sent on
 * the server. Robolectric's NotificationManager keeps only the notifications shown now, so the
 * test runs the main looper one task at a time and notes what shows between two tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class MailSendNotificationTest {

    private static final String TAG = "NotiTagSendStatus";

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void progressThenSuccessToastOrFailureNotification() throws Exception {
        MailMainActivity activity = WriteScreen.open();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        String sending = activity.getString(R.string.maillist_sending_mails);
        String failed = activity.getString(R.string.noti_failed_sending);

        send(activity, "Status report");
        List<String> states = watch(manager,
                () -> activity.getString(R.string.maillist_send_suceess_toast).equals(SignedInApp.latestToast()));
        assertEquals(Arrays.asList("", "Status report|" + sending + "|progress", ""), states);
        assertTrue(WriteScreen.onServer(WriteScreen.SENT, "Status report"));

        // The server allows one send a day now, which the first mail used.
        TestMailServer.start().setSendCountPerDay(1);
        send(WriteScreen.write(activity), "Second report");
        states = watch(manager, () -> sendStatus(manager).startsWith(failed));
        assertEquals(Arrays.asList("", "Second report|" + sending + "|progress", failed + "|Second report|"), states);
        assertFalse(WriteScreen.onServer(WriteScreen.SENT, "Second report"));

        StatusBarNotification shown = manager.getActiveNotifications()[0];
        Notification notification = shown.getNotification();
        assertEquals(activity.getString(R.string.noti_ticker_send_fail, "Second report"), notification.tickerText.toString());
        assertEquals(failed, notification.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        assertEquals(activity.getString(R.string.write_send_count_over_of_day),
                notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Its tap opens the app on the Sent folder ...
        notification.contentIntent.send();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MailMainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("worksmail://list?mailbox=1&version=1", open.getDataString());
        // ... where the refused mail waits, marked as failed.
        MailMainActivity sent = Robolectric.buildActivity(MailMainActivity.class, open).setup().get();
        SignedInApp.waitFor(100, () -> SignedInApp.subjects(sent).containsAll(Arrays.asList("Status report", "Second report")));
        int refused = SignedInApp.subjects(sent).indexOf("Second report");
        String row = SignedInApp.row((ListView) sent.findViewById(R.id.mailListListView), refused);
        assertTrue(row, row.contains("|" + activity.getString(R.string.mail_common_failed) + "|Second report|"));
        // The notification's id is that mail's local SN.
        assertEquals(SignedInApp.listAdapter(sent).getMailData(refused).getMailSN(), shown.getId());
    }

    private static void send(MailMainActivity activity, String subject) {
        WriteScreen.addRecipient(activity, "friend@example.org");
        WriteScreen.type(activity, subject, "All well.");
        shadowOf(activity).clickMenuItem(R.id.actionSend);
        SignedInApp.waitFor(0, () -> !SignedInApp.hasFragment(activity, MailWriteFragment.class));
    }

    /**
     * Runs the send service and the main looper one task at a time until the condition holds, and
     * returns each change of the send status notifications seen between two tasks.
     */
    private static List<String> watch(NotificationManager manager, Callable<Boolean> until) throws Exception {
        List<String> states = new ArrayList<>();
        states.add(sendStatus(manager));
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        while (!until.call()) {
            assertTrue("timed out at " + states, System.currentTimeMillis() < end);
            SignedInApp.deliverStartedService();
            if (main.isIdle()) {
                Thread.sleep(5);
            } else {
                main.runOneTask();
            }
            note(states, manager);
        }
        SignedInApp.runStartedServices();
        note(states, manager);
        return states;
    }

    private static void note(List<String> states, NotificationManager manager) {
        String state = sendStatus(manager);
        if (!state.equals(states.get(states.size() - 1))) {
            states.add(state);
        }
    }

    /** The send status notifications shown now: title|text|progress if it shows one. */
    private static String sendStatus(NotificationManager manager) {
        StringBuilder out = new StringBuilder();
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            if (TAG.equals(shown.getTag())) {
                Notification n = shown.getNotification();
                out.append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append('|')
                        .append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('|')
                        .append(n.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE) ? "progress" : "");
            }
        }
        return out.toString();
    }
}
