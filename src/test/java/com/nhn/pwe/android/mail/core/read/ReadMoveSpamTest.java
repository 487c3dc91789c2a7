package com.nhn.pwe.android.mail.core.read;

import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.fakes.RoboMenuItem;

/** Move through the folder picker and spam report, from the read screen's menu, reach the server. */
@RunWith(RobolectricTestRunner.class)
public class ReadMoveSpamTest {

    private static final int SPAM = 5, PROJECTS = 13;

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void movesAndReportsSpamFromTheReadScreen() {
        final MailMainActivity activity = SignedInApp.signedIn().get();
        ReadScreen.tapMail(activity, 6);
        ReadScreen.awaitPage(activity, "Lunch on Friday?");

        // move: the folder picker opens, Projects is chosen and confirmed
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.actionMoveOnMoreMenu));
        SignedInApp.waitFor(50, () -> activity.findViewById(R.id.folderPickerListView) != null
                && ((ListView) activity.findViewById(R.id.folderPickerListView)).getAdapter() != null
                && ((ListView) activity.findViewById(R.id.folderPickerListView)).getAdapter().getCount() > 0);
        ListView folders = (ListView) activity.findViewById(R.id.folderPickerListView);
        FolderPickerListAdapter adapter = (FolderPickerListAdapter) folders.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("Projects".equals(adapter.getItem(i).getFolderName())) {
                folders.performItemClick(null, i, i);
            }
        }
        shadowOf(activity).clickMenuItem(R.id.actionMoveOnMoreMenu);
        ReadActionsTest.awaitOnServer(6, mail -> mail.getFolderSN() == PROJECTS);

        // spam report of another mail opened from the inbox
        activity.onBackPressed();
        ReadScreen.tapMail(activity, 8);
        ReadScreen.awaitPage(activity, "Approval request: travel expenses");
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.actionReportSpamOnMoreMenu));
        ReadActionsTest.awaitOnServer(8, mail -> mail.getFolderSN() == SPAM);
    }
}
