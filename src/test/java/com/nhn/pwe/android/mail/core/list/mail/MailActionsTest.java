/*
 * Runs mail actions in one sequence against TestMailServer: read, flag, move, delete with undo,
 * spam report and spam cancel. Each step checks the local list first and then the server copy
 * through status. Later steps depend on earlier ones, because moved or reported mails leave the
 * inbox. The static helpers are shared with MailActionsOfflineTest. actionOn drives the list's
 * action mode, row finds a visible row, mail returns the local data, and status, isRead and
 * isFlagged read the server's mail headers.
 */
package com.nhn.pwe.android.mail.core.list.mail;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.front.picker.folder.FolderPickerListAdapter;
import com.nhn.pwe.android.mail.core.common.front.RefreshableContainer;
import com.nhn.pwe.android.mail.core.common.model.MailStatusUtil;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Actions on mails from the inbox list and its action mode, applied on the list at once and
 * sent to the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class MailActionsTest {
    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    /**
     * Folder numbers passed to SignedInApp.serverMails.
     */
    private static final int INBOX = 0, TRASH = 4, SPAM = 5, PROJECTS = 13;

    private MailMainActivity main;

    @Test
    public void actionsFromTheListReachTheServer() throws InterruptedException {
        main = SignedInApp.signedIn().get();
        // The seeded inbox holds seven mails; positions used by the helpers only make sense once
        // all of them are listed.
        SignedInApp.waitFor(100, () -> SignedInApp.subjects(main).size() == 7);

        // read
        actionOn(main, "Welcome to the team", R.id.actionRead);
        SignedInApp.waitFor(100, () -> MailStatusUtil.isRead(mail(main, "Welcome to the team")));
        // The local change can show before the server has it, so the server copy is awaited
        // separately.
        SignedInApp.waitFor(100, () -> status(INBOX, "Welcome to the team") != null && isRead(status(INBOX, "Welcome to the team")));
        // Marking read keeps the action mode open; back closes it.
        main.onBackPressed();

        // flag through the star of the row
        row(main, "Lunch on Friday?").findViewById(R.id.markImportant).performClick();
        // The star sends the flag without opening the action mode.
        SignedInApp.waitFor(100, () -> isFlagged(status(INBOX, "Lunch on Friday?")));

        // move through the folder picker
        moveTo(main, "Lunch on Friday?", "Projects");
        SignedInApp.waitFor(100, () -> !SignedInApp.subjects(main).contains("Lunch on Friday?"));
        // Moving removes the mail from the inbox list and then from the server inbox into
        // Projects.
        SignedInApp.waitFor(100, () -> status(PROJECTS, "Lunch on Friday?") != null);

        // delete one mail, then undo from the toast
        actionOn(main, "Invitation: Design review", R.id.actionDelete);
        SignedInApp.waitFor(100, () -> !SignedInApp.subjects(main).contains("Invitation: Design review"));
        // The undo toast lasts 3.7 s of the main looper's time, so this wait leaves the looper alone.
        for (long end = System.currentTimeMillis() + 30000; status(TRASH, "Invitation: Design review") == null; ) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // The undo toast is the latest popup window; its reverse button restores the deleted mail.
        View undo = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mailToastReverseButton);
        undo.performClick();
        SignedInApp.waitFor(100, () -> SignedInApp.subjects(main).contains("Invitation: Design review"));
        SignedInApp.waitFor(100, () -> status(INBOX, "Invitation: Design review") != null);
        // After undo the mail is back in the server inbox and no copy stays in the trash.
        assertNull(status(TRASH, "Invitation: Design review"));

        // spam report
        actionOn(main, "Approval request: travel expenses", R.id.actionReportSpamOnMoreMenu);
        SignedInApp.waitFor(100, () -> !SignedInApp.subjects(main).contains("Approval request: travel expenses"));
        // Reporting spam moves the mail into the server's spam folder.
        SignedInApp.waitFor(100, () -> status(SPAM, "Approval request: travel expenses") != null);

        // spam cancel, from the spam folder chosen in the drawer
        ListView drawer = (ListView) main.findViewById(R.id.mailFolderListView);
        // Looks for the folder by its displayed name; every row named Spam gets clicked.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if ("Spam".equals(((Folder) drawer.getAdapter().getItem(i)).getFolderName())) {
                drawer.performItemClick(null, i, i);
            }
        }
        SignedInApp.waitFor(100, () -> SignedInApp.subjects(main).contains("Approval request: travel expenses"));
        actionOn(main, "Approval request: travel expenses", R.id.actionCancelSpamOnMoreMenu);
        SignedInApp.waitFor(100, () -> !SignedInApp.subjects(main).contains("Approval request: travel expenses"));
        // Cancelling spam returns the mail to the server inbox and removes it from the spam list.
        SignedInApp.waitFor(100, () -> status(INBOX, "Approval request: travel expenses") != null);
    }

    /**
     * Moves a mail from its action mode through the folder picker.
     */
    public static void moveTo(MailMainActivity main, String subject, String folderName) {
        // The picker opens from the action mode's more menu; the test waits for its fragment, its
        // list view and at least one folder row.
        actionOn(main, subject, R.id.actionMoveOnMoreMenu);
        SignedInApp.waitFor(100, () -> main.getSupportFragmentManager().findFragmentByTag("FragmentTagPickerFolder") != null
                && main.findViewById(R.id.folderPickerListView) != null
                && ((ListView) main.findViewById(R.id.folderPickerListView)).getAdapter().getCount() > 0);
        ListView folders = (ListView) main.findViewById(R.id.folderPickerListView);
        FolderPickerListAdapter folderAdapter = (FolderPickerListAdapter) folders.getAdapter();
        for (int i = 0; i < folderAdapter.getCount(); i++) {
            // Exact name match; every matching row is clicked.
            if (folderAdapter.getItem(i).getFolderName().equals(folderName)) {
                folders.performItemClick(null, i, i);
            }
        }
        // Then clicks the activity menu item with the same id through the activity shadow.
        shadowOf(main).clickMenuItem(R.id.actionMoveOnMoreMenu);
    }

    static void actionOn(MailMainActivity main, String subject, int actionId) {
        ListView list = (ListView) main.findViewById(R.id.mailListListView);
        // A long press while the list still refreshes starts no action mode.
        RefreshableContainer refreshing = (RefreshableContainer) main.findViewById(R.id.refreshableContainer);
        SignedInApp.waitFor(100, () -> !refreshing.isRefreshing());
        // indexOf gives -1 for a subject that is not listed.
        int position = SignedInApp.subjects(main).indexOf(subject);
        // Calls the long-click listener directly with the row view and the adapter's id, as a real
        // long press would.
        list.getOnItemLongClickListener().onItemLongClick(list, row(main, subject), position, list.getAdapter().getItemId(position));
        // The action mode is read from the activity's private field actionMode;
        // performIdentifierAction returns true only if the menu handled the id.
        ActionMode mode = ReflectionHelpers.getField(main, "actionMode");
        assertTrue(mode.getMenu().performIdentifierAction(actionId, 0));
    }

    static View row(MailMainActivity main, String subject) {
        ListView list = (ListView) main.findViewById(R.id.mailListListView);
        int position = SignedInApp.subjects(main).indexOf(subject);
        // setSelection scrolls the row into view, and the wait lets the list lay it out.
        list.setSelection(position);
        SignedInApp.waitFor(100, () -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        // Children are counted from the first visible row: position 5 with first visible 3 gives
        // child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static MailBasicData mail(MailMainActivity main, String subject) {
        int position = SignedInApp.subjects(main).indexOf(subject);
        // Returns null when the subject is not listed, so callers can wait for a mail to appear or
        // disappear.
        return position < 0 ? null : SignedInApp.listAdapter(main).getMailData(position);
    }

    static JsonObject status(int folderSN, String subject) {
        JsonArray mails = SignedInApp.serverMails(folderSN);
        // Linear scan of the server folder; returns the first mail whose subject matches exactly,
        // or null.
        for (int i = 0; i < mails.size(); i++) {
            if (mails.get(i).getAsJsonObject().get("subject").getAsString().equals(subject)) {
                return mails.get(i).getAsJsonObject();
            }
        }
        return null;
    }

    /** The status bits of the server's mail headers: 4 read, 32 flagged. */
    static boolean isRead(JsonObject mail) {
        // For example, a status of 36 gives 36 & 4 = 4, so the mail is read, and 36 & 32 = 32, so
        // it is flagged; a null mail counts as neither.
        return mail != null && (mail.get("status").getAsLong() & 4) != 0;
    }

    static boolean isFlagged(JsonObject mail) {
        return mail != null && (mail.get("status").getAsLong() & 32) != 0;
    }
}
