/*
 * Walks the drawer's folder list against the server replacement in one sequence: the folders with
 * their unread counts and the profile above them, then opening Projects, adding a Travel folder,
 * deleting it and emptying Spam. Each step waits on the drawer's rows, which read as the name and
 * the unread count joined by a bar. It then checks the server's own folder list or preview so the
 * change is known to have reached it. The steps depend on each other; for example, Travel must
 * exist before it can be deleted.
 */
package com.nhn.works.android.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FolderTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void drawerShowsOpensAddsDeletesAndEmptiesTheServersFolders() throws Exception {
        final ActivityController<MailMainActivity> main = SignedInApp.signedIn();
        main.get().openDrawer();
        final ListView folders = (ListView) main.get().findViewById(R.id.mailFolderListView);
        // The server's folders with their unread counts.
        SignedInApp.waitFor(50, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // containsAll ignores order and any other rows, so only these three rows are
                // pinned.
                return SignedInApp.rows(folders).containsAll(Arrays.asList("Inbox|5", "Spam|1", "Projects|1"));
            }
        });

        // Above them, the account the settings name.
        assertEquals("Sam User", ((TextView) main.get().findViewById(R.id.mailFolderProfileNameText)).getText().toString());
        assertEquals("user@example.com", ((TextView) main.get().findViewById(R.id.mailFolderProfileEmailText)).getText().toString());

        // Choosing a folder shows its mails.
        int projects = SignedInApp.rows(folders).indexOf("Projects|1");
        // The row's view is taken from the adapter so the click receives one, and the position
        // also serves as the id.
        folders.performItemClick(folders.getAdapter().getView(projects, null, folders), projects, projects);
        SignedInApp.waitFor(50, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SignedInApp.texts(main.get().getWindow().getDecorView()).contains("Spec v2");
            }
        });
        assertFalse(SignedInApp.texts(main.get().getWindow().getDecorView()).contains("Approval request: travel expenses"));

        // Adding a folder.
        main.get().findViewById(R.id.mailFolderAddButton).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(add).getView()).setText("Travel");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SignedInApp.waitFor(50, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A new folder has no unread mail, so its row is the bare name with no count.
                return SignedInApp.rows(folders).contains("Travel");
            }
        });
        assertTrue(SignedInApp.post("/json/folder/list").contains("\"Travel\""));

        // Deleting it, through the folder's long-press choices.
        longPress(folders, "Travel", 0);
        SignedInApp.waitFor(50, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !SignedInApp.rows(folders).contains("Travel");
            }
        });
        assertFalse(SignedInApp.post("/json/folder/list").contains("\"Travel\""));

        // Emptying spam.
        longPress(folders, "Spam|1", 0);
        SignedInApp.waitFor(50, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Once Spam is emptied it has no unread mail left, so its row drops the "|1".
                return SignedInApp.rows(folders).contains("Spam");
            }
        });
        // The server's preview of folder 5 must no longer list the seeded prize mail.
        assertFalse(SignedInApp.post("/json/list/preview?folderSN=5").contains("You won a prize"));
    }

    /** Long-presses the row and picks the choice at index from the dialog it opens. */
    private static void longPress(ListView folders, String row, int choice) {
        int position = SignedInApp.rows(folders).indexOf(row);
        // The listener is called directly with no view. Choice 0 deletes Travel but empties Spam,
        // because each folder's dialog offers its own items.
        folders.getOnItemLongClickListener().onItemLongClick(folders, null, position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
    }
}
