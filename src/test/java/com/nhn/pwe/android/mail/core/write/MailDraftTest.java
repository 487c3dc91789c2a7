/*
 * Walks one draft through its life: it is written, saved by closing the write screen, found in the
 * Drafts folder list, reopened into the write screen, and sent from there. The test drives the app
 * as a user would and checks each step against both the server and the mail list. The helper mails
 * unwraps the list's adapter, and draftPosition uses it to find the draft's row; the test calls
 * draftPosition both to choose which row to tap and to confirm that the row is gone at the end.
 */
package com.nhn.pwe.android.mail.core.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListBaseAdapter;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListEvent;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.write.front.MailWriteFragment;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.front.AddressControllerView;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Closing the write screen and choosing to save keeps the mail as a draft on the server, unsent;
 * opened from the Drafts folder it comes back into the write screen as it was written, and sent
 * from there it leaves Drafts.
 */
@RunWith(RobolectricTestRunner.class)
public class MailDraftTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void closingTheWriteScreenSavesADraftThatOpensAgain() {
        MailMainActivity activity = WriteScreen.open();
        WriteScreen.addRecipient(activity, "friend@example.org");
        WriteScreen.type(activity, "Plans for May", "To be finished.");
        WriteScreen.fragment(activity).getView().findViewById(R.id.actionBarHomeAsUpButton).performClick();
        SignedInApp.idle();
        // Picks the first entry of the list dialog that the up button raises. The wait below for
        // the mail in the server's Drafts is what shows that this entry is the save choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        WriteScreen.waitUntilOnServer(WriteScreen.DRAFTS, "Plans for May");
        // The save must not send the mail, so the subject must be absent from the server's Sent
        // folder.
        assertFalse(WriteScreen.onServer(WriteScreen.SENT, "Plans for May"));

        ListView folders = (ListView) activity.findViewById(R.id.mailFolderListView);
        int drafts = 0;
        // The scan stops at the Drafts folder. It expects that folder to be in the list, because
        // getItem would fail once the scan runs past the last row.
        while (((Folder) folders.getAdapter().getItem(drafts)).getFolderSN() != WriteScreen.DRAFTS) {
            drafts++;
        }
        folders.performItemClick(null, drafts, drafts);
        // Tapped once the list holds the server's copy: the refresh that brings it drops the copy
        // stored before the upload (a negative number), which a tap may have opened.
        SignedInApp.waitFor(0, () -> {
            int shown = draftPosition(activity, "Plans for May");
            return shown >= 0 && mails(activity).getMailData(shown).getMailSN() > 0;
        });
        ListView list = (ListView) activity.findViewById(R.id.mailListListView);
        // draftPosition counts rows of the wrapped adapter, which has no headers, while the
        // ListView's positions include the header views. With one header and the draft at row 2,
        // the tap therefore goes to position 3.
        int position = draftPosition(activity, "Plans for May") + list.getHeaderViewsCount();
        list.performItemClick(null, position, position);
        SignedInApp.waitFor(0, () -> SignedInApp.hasFragment(activity, MailWriteFragment.class));
        View write = WriteScreen.fragment(activity).getView();
        // The title is polled rather than asserted at once, so the check holds even if the fields
        // are filled some time after the fragment appears.
        SignedInApp.waitFor(0, () -> "Plans for May".equals(((EditText) write.findViewById(R.id.mailWriteTitle)).getText().toString()));
        assertEquals("friend@example.org",
                ((AddressControllerView) write.findViewById(R.id.mailReadToAddressView)).getAddressList().get(0).getAddress());
        // The body is matched with contains, so other text around the typed words does not fail
        // the check.
        assertTrue(((EditText) write.findViewById(R.id.mailWriteRichEditView)).getText().toString().contains("To be finished."));

        // Sent from there, it arrives in Sent and leaves Drafts, on the server and in the list.
        shadowOf(activity).clickMenuItem(R.id.actionSend);
        WriteScreen.waitUntilOnServer(WriteScreen.SENT, "Plans for May");
        assertFalse(WriteScreen.onServer(WriteScreen.DRAFTS, "Plans for May"));
        SignedInApp.waitFor(0, () -> !SignedInApp.hasFragment(activity, MailWriteFragment.class));
        // Posting a sync makes the list reload from the server; without it, the list could keep
        // showing the row after the draft has left Drafts.
        UIEventDispatcher.getInstance().post(new MailListEvent.SyncMailListEvent());
        SignedInApp.waitFor(50, () -> draftPosition(activity, "Plans for May") < 0);
    }

    /**
     * When the list has header views, ListView wraps its adapter in a HeaderViewListAdapter.
     * Unwrapping it reaches the MailListBaseAdapter and its getMailData.
     */
    private static MailListBaseAdapter mails(MailMainActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.mailListListView);
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return (MailListBaseAdapter) adapter;
    }

    /**
     * Returns the row index in the unwrapped adapter, or -1 if there is no match. Both the Drafts
     * folder number and the subject must match, so a sent copy with the same subject is not
     * counted.
     */
    private static int draftPosition(MailMainActivity activity, String subject) {
        MailListBaseAdapter mails = mails(activity);
        for (int i = 0; i < mails.getCount(); i++) {
            MailBasicData mail = mails.getMailData(i);
            if (mail.getFolderSN() == WriteScreen.DRAFTS && subject.equals(mail.getSubject())) {
                return i;
            }
        }
        return -1;
    }
}
