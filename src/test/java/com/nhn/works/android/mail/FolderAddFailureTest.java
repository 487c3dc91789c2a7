/*
 * Tries to add a folder named "projects" beside the existing Projects folder, and the server
 * refuses it. The app must show its failure toast, the drawer's rows must stay as they were, and
 * the server must still list a single Projects folder.
 */
package com.nhn.works.android.mail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FolderAddFailureTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void aFolderTheServerRefusesIsNotAdded() throws Exception {
        final ActivityController<MailMainActivity> main = SignedInApp.signedIn();
        main.get().openDrawer();
        final ListView folders = (ListView) main.get().findViewById(R.id.mailFolderListView);
        SignedInApp.waitFor(50, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Rows read as the name and the unread count joined by a bar. Waiting for the
                // Projects row makes sure the server's list has loaded before the snapshot is
                // taken.
                return SignedInApp.rows(folders).contains("Projects|1");
            }
        });
        final java.util.List<String> before = SignedInApp.rows(folders);

        // The server refuses a second folder of the same name: the app says it failed and the
        // drawer keeps the server's folders.
        main.get().findViewById(R.id.mailFolderAddButton).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(add).getView()).setText("projects");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SignedInApp.waitFor(50, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.widget.Toast toast = ShadowToast.getLatestToast();
                // Only a toast that carries the common failure text ends the wait; an earlier,
                // unrelated toast does not.
                return toast != null && SignedInApp.texts(toast.getView()).contains(main.get().getString(R.string.mail_common_failed));
            }
        });
        assertEquals(before, SignedInApp.rows(folders));
        // Occurrences are counted by splitting on the quoted name. The limit of -1 keeps trailing
        // empty parts, so a match at the very end still counts: one match in any position gives
        // two parts, and 2 - 1 = 1.
        assertEquals(1, SignedInApp.post("/json/folder/list").split("\"Projects\"", -1).length - 1);
    }
}
