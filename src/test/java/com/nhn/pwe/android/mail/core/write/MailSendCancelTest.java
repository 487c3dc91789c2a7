/*
 * Checks that a send queued while offline can be canceled from the Sent folder and ends up as a
 * draft. The test cuts the network by clearing the active network info, sends a mail, and taps the
 * waiting mail in Sent to cancel it. It then restores the saved network info and refreshes the
 * list. Finally it waits for the mail to appear in the server's Drafts and confirms that the
 * server's Sent folder never received it.
 */
package com.nhn.pwe.android.mail.core.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.write.front.MailWriteFragment;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;

/**
 * A mail sent without a network waits in Sent; the user taps it there and cancels the sending.
 * Once the network is back and the list is refreshed, the mail goes to the server's Drafts, never
 * to Sent.
 */
@RunWith(RobolectricTestRunner.class)
public class MailSendCancelTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void queuedSendThatIsCanceledNeverReachesSent() {
        MailMainActivity activity = WriteScreen.open();
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be restored later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        // With no active network the app treats itself as offline, so the send waits instead of
        // reaching the server.
        network.setActiveNetworkInfo(null);
        WriteScreen.addRecipient(activity, "friend@example.org");
        WriteScreen.type(activity, "Never mind", "Ignore my last mail.");
        shadowOf(activity).clickMenuItem(R.id.actionSend);
        SignedInApp.waitFor(0, () -> !SignedInApp.hasFragment(activity, MailWriteFragment.class));
        // The services the send started run while there is still no network, so the mail stays
        // queued.
        SignedInApp.runStartedServices();

        ListView folders = (ListView) activity.findViewById(R.id.mailFolderListView);
        // The loop does not stop at the first match, so every folder row with the Sent number gets
        // a tap.
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            if (((Folder) folders.getAdapter().getItem(i)).getFolderSN() == WriteScreen.SENT) {
                folders.performItemClick(null, i, i);
            }
        }
        SignedInApp.waitFor(50, () -> SignedInApp.subjects(activity).contains("Never mind"));
        ListView list = (ListView) activity.findViewById(R.id.mailListListView);
        // subjects indexes rows without the list headers, so the header count is added to get the
        // ListView position to tap.
        int position = SignedInApp.subjects(activity).indexOf("Never mind") + list.getHeaderViewsCount();
        list.performItemClick(null, position, position);
        SignedInApp.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.save_to_mail_temporary), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.noti_cancel_sending), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // The negative button is the cancel-sending choice, as the assertion above checks from its
        // label.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        SignedInApp.idle();
        // The work started by the cancel runs here; the mail must then leave the Sent list.
        SignedInApp.runStartedServices();
        SignedInApp.waitFor(50, () -> !SignedInApp.subjects(activity).contains("Never mind"));

        network.setActiveNetworkInfo(online);
        SignedInApp.pullToRefresh(activity);
        // The draft only reaches the server after the network is back and the refresh has run, so
        // the server is polled here instead of checked once.
        WriteScreen.waitUntilOnServer(WriteScreen.DRAFTS, "Never mind");
        assertFalse(WriteScreen.onServer(WriteScreen.SENT, "Never mind"));
    }
}
