package com.nhn.pwe.android.mail.core.write;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The account's limits (from the server: 20 MB of attachments, five big files of up to 500 MB
 * each): a file that takes the total over 20 MB becomes a big file, and the big files go back to
 * normal attachments once removing another brings the total under the limit; a big file over
 * 500 MB, a sixth big file and a file already attached are refused, each with its own message.
 */
@RunWith(RobolectricTestRunner.class)
public class MailAttachmentLimitTest {

    private static final long MB = 1024 * 1024;

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void attachmentsOverTheLimitsBecomeBigFilesOrAreRefused() {
        MailMainActivity activity = WriteScreen.open();
        Attach.pickFromStorage(activity, Attach.file("slides.pdf", 15 * MB));
        File talk = Attach.file("talk.mp4", 10 * MB);
        Attach.pickFromStorage(activity, talk);
        assertEquals(Arrays.asList(false, true), bigFileMarks(activity));

        Attach.pickFromStorage(activity, Attach.file("archive.zip", 600 * MB));
        assertEquals("Each large file can be up to 500.0 MB.", refusal());
        Attach.pickFromStorage(activity, Attach.file("a.txt", 1024), Attach.file("b.txt", 1024),
                Attach.file("c.txt", 1024), Attach.file("d.txt", 1024), Attach.file("e.txt", 1024));
        assertEquals("You can attach up to 5 large files.", refusal());
        Attach.pickFromStorage(activity, talk);
        assertEquals("This file is already attached.", refusal());
        assertEquals(Arrays.asList(false, true, true, true, true, true), bigFileMarks(activity));

        ListView list = (ListView) activity.findViewById(R.id.mailWriteDrawerAttachList);
        list.getAdapter().getView(0, null, list).findViewById(R.id.writeAttachItemDeleteButton).performClick();
        SignedInApp.idle();
        assertEquals(Arrays.asList(false, false, false, false, false), bigFileMarks(activity));
        assertEquals("5", ((TextView) activity.findViewById(R.id.attachCount)).getText().toString());
    }

    /** For each row of the drawer's attachment list, whether it shows the big-file mark. */
    private static List<Boolean> bigFileMarks(MailMainActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.mailWriteDrawerAttachList);
        List<Boolean> marks = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            marks.add(row.findViewById(R.id.writeAttachItemBigFileMark).getVisibility() == View.VISIBLE);
        }
        return marks;
    }

    /** The message of the dialog that refused the last file; the user closes it. */
    private static String refusal() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        ShadowAlertDialog.reset();
        return message;
    }
}
