/*
 * Follows mail 5 through the read screen. It checks the body and the read flag on the server,
 * lists the attachments, and downloads one through the download service, then checks the opened
 * file and the notification. Last it pages to the mails on either side in inbox order. Under
 * Robolectric a started service is only recorded, so the test catches the service's intent and
 * runs the service itself. Steps must stay in this order, because each one depends on the screen
 * the previous step left.
 */
package com.nhn.pwe.android.mail.core.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.model.AttachInfo;
import com.nhn.pwe.android.mail.core.common.service.attach.AttachDownloadService;
import com.nhn.pwe.android.mail.core.read.front.MailReadViewPager;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ReadMailTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void readsMailFromInbox() throws Exception {
        final MailMainActivity activity = SignedInApp.signedIn().get();
        ReadScreen.tapMail(activity, 5);

        View page = ReadScreen.awaitPage(activity, "Quarterly report");
        assertTrue(ReadScreen.body(page).contains("Please find the quarterly report and the sales chart attached."));
        // Opening the page is what marks the mail read, and the server's own status is polled
        // instead of the list's.
        SignedInApp.waitFor(50, () -> ReadScreen.readOnServer(5));

        // attachments: the list, then a download through the download service
        page.findViewById(R.id.mailReadPageAttachmentLayout).performClick();
        SignedInApp.waitFor(50, () -> {
            ListView list = (ListView) activity.findViewById(R.id.mailReadAttachmentListView);
            // The list view can exist before its adapter does, and the adapter before it holds
            // both attachments, so all three checks are needed.
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 2;
        });
        ListView attachments = (ListView) activity.findViewById(R.id.mailReadAttachmentListView);
        assertEquals("report.csv", ((AttachInfo) attachments.getAdapter().getItem(0)).getFilename());
        assertEquals("chart.png", ((AttachInfo) attachments.getAdapter().getItem(1)).getFilename());
        // The permission is granted before the row is tapped, because the download writes to
        // external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the row on screen, which the download's progress and result redraw
        SignedInApp.waitFor(50, () -> attachments.getChildCount() == 2);
        attachments.getChildAt(0).findViewById(R.id.mailReadAttachmentFrameLayout).performClick();
        // not on Wi-Fi: the download goes on once the user accepts the data charge
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Intent[] download = new Intent[1];
        // getNextStartedService removes one intent on each call, so the loop keeps the latest one
        // and stops at the first intent for the download service.
        SignedInApp.waitFor(50, () -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            download[0] = started;
            return started != null && AttachDownloadService.class.getName().equals(started.getComponent().getClassName());
        });
        // Runs the service on the caught intent with flags 0 and start id 1, and without this step
        // no file is written.
        Robolectric.buildService(AttachDownloadService.class, download[0]).create().startCommand(0, 1);
        final Intent[] opened = new Intent[1];
        SignedInApp.waitFor(50, () -> {
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Other activity starts are skipped, because only a view intent counts as the file
            // being opened.
            if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
                opened[0] = started;
            }
            return opened[0] != null;
        });
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        // The view intent's data path is the downloaded file, whose text must match the CSV
        // exactly.
        File file = new File(opened[0].getData().getPath());
        assertEquals("quarter,revenue,cost\nQ1,120,80\nQ2,135,85\nQ3,150,90\nQ4,170,95\n",
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // the finished download's notification opens the file too
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the content intent of notification id 0 should start the same viewer again.
        shadowOf(notifications).getNotification(0).contentIntent.send();
        // Lets the looper run so the activity start from the pending intent is recorded before it
        // is read.
        SignedInApp.idle();
        Intent reopened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, reopened.getAction());
        assertEquals(file.getPath(), reopened.getData().getPath());

        // paging: the inbox lists 8, 7, 6, 5, 4, ... so next is mail 4 and previous mail 6
        MailReadViewPager pager = (MailReadViewPager) activity.findViewById(R.id.mailReadViewPager);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        assertTrue(ReadScreen.body(ReadScreen.awaitPage(activity, "Re: Project kickoff")).contains("Alice will join us too."));
        SignedInApp.waitFor(50, () -> ReadScreen.readOnServer(4));
        // From mail 4's page, two back lands on mail 6 and passes over mail 5.
        pager.setCurrentItem(pager.getCurrentItem() - 2);
        assertTrue(ReadScreen.body(ReadScreen.awaitPage(activity, "Lunch on Friday?")).contains("noodle place"));
        // Mail 7 is the page next to mail 6 and may be built off screen, but only a shown page is
        // marked read, so it must stay unread.
        assertFalse(ReadScreen.readOnServer(7));
    }
}
