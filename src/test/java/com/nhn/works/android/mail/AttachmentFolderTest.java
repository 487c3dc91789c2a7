package com.nhn.works.android.mail;

import static com.nhn.works.android.mail.ListPane.folder;
import static com.nhn.works.android.mail.ListPane.listAdapter;
import static com.nhn.works.android.mail.ListPane.mailRows;
import static org.junit.Assert.assertEquals;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.folder.front.MailFolderEvent;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListFragment;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListSingleAttachItemAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The Attachments folder, from the drawer, gathers the mails with attachments of all folders. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentFolderTest {

    @BeforeClass
    public static void server() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void attachmentsFolderShowsMailsWithAttachmentsOfAllFolders() {
        MailMainActivity main = SignedInApp.signedIn().get();
        mailRows(main, MailListFragment.class, 7);

        // What choosing the folder in the drawer posts.
        UIEventDispatcher.getInstance().post(
                new MailFolderEvent.ActiveFolderChangedEvent(folder(FolderUtils.FOLDER_ATTCHMENT)));

        // Spec v2 of the Projects folder, the quarterly report and the kickoff mail of the inbox.
        assertEquals(Arrays.asList(13, 5, 2), listAdapter(main, MailListFragment.class, R.id.mailListListView,
                MailListSingleAttachItemAdapter.class, 3).getAllMailSN());
        assertEquals(3, folder(FolderUtils.FOLDER_ATTCHMENT).getTotalCount());
    }
}
