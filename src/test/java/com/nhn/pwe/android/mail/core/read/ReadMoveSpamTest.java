/*
 * Runs the read screen's move, always-move and spam-report menu actions and checks each result in
 * the mail's folder on the server. Folder SNs follow the test server: inbox 0, spam 5, Projects
 * 13. First a mail is sent to the account's own address, so the last step can check that a spam
 * report refuses it. After each step, back closes the read screen, and the next mail is tapped in
 * the inbox list.
 */
package com.nhn.pwe.android.mail.core.read;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import android.view.Window;
import android.widget.ListView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.front.picker.folder.FolderPickerListAdapter;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** Move and always-move through the folder picker and spam report, from the read screen's menu, reach the server. */
@RunWith(RobolectricTestRunner.class)
public class ReadMoveSpamTest {

    /**
     * These are folder SNs as the server returns them from getFolderSN.
     */
    private static final int INBOX = 0, SPAM = 5, PROJECTS = 13;

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    /** Opens the folder picker with this menu item of the read screen, chooses the folder and confirms. */
    private static void moveTo(MailMainActivity activity, int action, String folder) {
        // The action only decides which picker mode opens, and the confirm at the end uses the
        // same id for both modes.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(action));
        // Each check guards the cast or call that follows it, and the last one waits until the
        // folders have arrived.
        SignedInApp.waitFor(50, () -> activity.findViewById(R.id.folderPickerListView) != null
                && ((ListView) activity.findViewById(R.id.folderPickerListView)).getAdapter() != null
                && ((ListView) activity.findViewById(R.id.folderPickerListView)).getAdapter().getCount() > 0);
        ListView folders = (ListView) activity.findViewById(R.id.folderPickerListView);
        FolderPickerListAdapter adapter = (FolderPickerListAdapter) folders.getAdapter();
        // The loop does not break, so every row with a matching name is clicked, and if none
        // matches nothing is chosen before the confirm.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (folder.equals(adapter.getItem(i).getFolderName())) {
                folders.performItemClick(null, i, i);
            }
        }
        shadowOf(activity).clickMenuItem(R.id.actionMoveOnMoreMenu);
    }

    @Test
    public void movesAndReportsSpamFromTheReadScreen() {
        SignedInApp.sendToSelf("Note to self");
        // Takes index 0 of the server's inbox list as the mail just sent, relying on the list
        // putting the newest first.
        final int own = SignedInApp.serverMails(INBOX).get(0).getAsJsonObject().get("mailSN").getAsInt();
        final MailMainActivity activity = SignedInApp.signedIn().get();
        ReadScreen.tapMail(activity, 6);
        ReadScreen.awaitPage(activity, "Lunch on Friday?");

        // move: the folder picker opens, Projects is chosen and confirmed
        moveTo(activity, R.id.actionMoveOnMoreMenu, "Projects");
        // The move counts only once the server reports mail 6 in folder 13.
        ReadActionsTest.awaitOnServer(6, mail -> mail.getFolderSN() == PROJECTS);

        // always move: the picker asks first, then the mail moves
        activity.onBackPressed();
        ReadScreen.tapMail(activity, 7);
        ReadScreen.awaitPage(activity, "Invitation: Design review");
        moveTo(activity, R.id.actionMoveContinuallyOnMoreMenu, "Projects");
        // Only always-move shows this question, and its text names the chosen folder.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Mails from the same sender will also be moved to Projects from now on. Continue?",
                shadowOf(ask).getMessage().toString());
        // The move goes on only after the dialog is accepted.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ReadActionsTest.awaitOnServer(7, mail -> mail.getFolderSN() == PROJECTS);

        // spam report of another mail opened from the inbox
        activity.onBackPressed();
        ReadScreen.tapMail(activity, 8);
        ReadScreen.awaitPage(activity, "Approval request: travel expenses");
        // A spam report needs no picker, so choosing the single menu item should be enough to put
        // mail 8 in folder 5.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.actionReportSpamOnMoreMenu));
        ReadActionsTest.awaitOnServer(8, mail -> mail.getFolderSN() == SPAM);

        // a mail of the account's own is not reported: a notice says so and the mail stays
        activity.onBackPressed();
        ReadScreen.tapMail(activity, own);
        ReadScreen.awaitPage(activity, "Note to self");
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.actionReportSpamOnMoreMenu));
        // Lets the looper run so the notice dialog is showing before its message is read.
        SignedInApp.idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.maillist_spam_caution_popup),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The mail must still be in folder 0 on the server, which proves that no report reached
        // it.
        ReadActionsTest.awaitOnServer(own, mail -> mail.getFolderSN() == INBOX);
    }
}
