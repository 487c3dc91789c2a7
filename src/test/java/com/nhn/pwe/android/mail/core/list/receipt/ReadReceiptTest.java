/*
 * Drives the read-receipt screen of the signed-in app from start to finish. The folder receipt
 * button opens the list of sent mails with their read counts, and a tap on the first row opens its
 * per-recipient detail. The all-cancel button then recalls the mail from each recipient who has
 * not read it. openFirstReceipts and confirm are shared with ReadReceiptRecallTest, which reaches
 * the same detail by the same steps.
 */
package com.nhn.pwe.android.mail.core.list.receipt;

import static com.nhn.works.android.mail.SignedInApp.row;
import static com.nhn.works.android.mail.SignedInApp.texts;
import static com.nhn.works.android.mail.SignedInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.works.android.mail.SignedInApp;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReadReceiptTest {

    /**
     * Seed: sent mail 9 "Weekly update" went to Alice (read), Bob and Carol (not read); sent mail
     * 3 "Re: Project kickoff" went to Bob (read).
     */
    @Test
    public void sentMailsShowReadStatusAndDetailAndAreRetrievedFromUnreadRecipients() throws Exception {
        final MailMainActivity activity = SignedInApp.signedIn().get();
        // The list view is looked up only after the wait below finds it, since it may not exist
        // right after the click.
        activity.findViewById(R.id.mailFolderReceiptButton).performClick();
        waitFor(1000, () -> activity.findViewById(R.id.readStatusListView) != null);
        final ListView list = (ListView) activity.findViewById(R.id.readStatusListView);
        // Two rows, one for each of the two seeded sent mails.
        waitFor(1000, () -> list.getAdapter().getCount() == 2);
        String weekly = row(list, 0);
        // The row ends with read count, separator and recipient count: one of three recipients has
        // read it.
        assertTrue(weekly, weekly.contains("Alice Kim|") && weekly.contains("Weekly update|")
                && weekly.endsWith("1| / |3"));
        String kickoff = row(list, 1);
        assertTrue(kickoff, kickoff.contains("Re: Project kickoff|") && kickoff.endsWith("1| / |1"));

        final ListView detail = openFirstReceipts(activity, list);
        assertEquals(Arrays.asList("Sent to 3, 1 read"), texts(activity.findViewById(R.id.readStatusDetailReceiverCountView)));
        TextView total = (TextView) activity.findViewById(R.id.readTotalStatusDetailTimeView);
        // The total read-time line is drawn in the textItemColor_7A color.
        assertEquals(activity.getResources().getColor(R.color.textItemColor_7A), total.getCurrentTextColor());
        // Alice has read the mail, so her row carries no Unread status.
        assertFalse(row(detail, 0), row(detail, 0).contains("Unread"));
        assertEquals("Bob Lee|bob@example.com|Unread|Recall", row(detail, 1));
        assertEquals("Carol Park|carol@partner.org|Unread|Recall", row(detail, 2));

        // Recalls from all unread recipients; nothing is sent until the confirmation dialog is
        // answered.
        activity.findViewById(R.id.readStatusDetailAllCancelButton).performClick();
        confirm();
        // Waits on Carol's row only; Bob's row is then checked directly.
        waitFor(1000, () -> row(detail, 2).contains("Cancel sending"));
        assertEquals("Bob Lee|bob@example.com|Cancel sending", row(detail, 1));
        assertEquals("Carol Park|carol@partner.org|Cancel sending", row(detail, 2));
        // Alice, who read the mail, is not recalled.
        assertFalse(row(detail, 0), row(detail, 0).contains("Cancel"));
        // Once nobody is left to recall, the all-cancel button is no longer shown.
        assertTrue(activity.findViewById(R.id.readStatusDetailAllCancelButton).getVisibility() != View.VISIBLE);
    }

    /** Opens the per-recipient detail of the first mail of the read status list. */
    static ListView openFirstReceipts(final MailMainActivity activity, ListView list) throws Exception {
        // Clicks position 0 with its on-screen child and its item id, the same arguments a tap on
        // the first row delivers.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        waitFor(1000, () -> activity.findViewById(R.id.readStatusDetailListView) != null);
        final ListView detail = (ListView) activity.findViewById(R.id.readStatusDetailListView);
        // Callers get a detail list that already holds rows, not just a view that exists.
        waitFor(1000, () -> detail.getAdapter().getCount() > 0);
        return detail;
    }

    /**
     * Presses the positive button of the most recently shown dialog, so call it right after the
     * click that opens the confirmation.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
