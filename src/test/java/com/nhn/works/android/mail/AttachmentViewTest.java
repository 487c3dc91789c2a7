package com.nhn.works.android.mail;

import static com.nhn.works.android.mail.ListPane.mailRows;
import static com.nhn.works.android.mail.SignedInApp.waitFor;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListFragment;
import com.nhn.pwe.android.mail.core.provider.store.MailLocalStoreProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The inbox's mails with attachments, with their thumbnails. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentViewTest {

    @BeforeClass
    public static void server() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void mailsWithAttachmentsAndTheirThumbnails() {
        MailMainActivity main = SignedInApp.signedIn().get();
        mailRows(main, MailListFragment.class, 7);
        ListPane.chooseListMode(main, R.id.modeAttachButton);

        // The quarterly report (report.csv, chart.png) and the kickoff mail (agenda.txt).
        waitFor(100, () -> mailRows(main, MailListFragment.class, 2).equals(Arrays.asList(5, 2)));

        // The second thumbnail of the report's row is chart.png (32x24) as the server scaled it.
        ListView list = (ListView) main.findViewById(R.id.mailListListView);
        ImageView chart = (ImageView) list.getChildAt(0).findViewWithTag("51");
        waitFor(100, () -> ((BitmapDrawable) chart.getDrawable()).getBitmap().getWidth() == 32);
        assertEquals(24, ((BitmapDrawable) chart.getDrawable()).getBitmap().getHeight());
        // agenda.txt of the kickoff row is a document: its page comes from the doc thumbnail server.
        ImageView agenda = (ImageView) list.getChildAt(1).findViewWithTag("20");
        waitFor(100, () -> agenda.getScaleType() == ImageView.ScaleType.CENTER_CROP);

        // It is kept in the local store for the next time (list thumbnails are of type 1).
        Bitmap kept = MailLocalStoreProvider.getMailAttachmentLocalStore().getAttachmentBitmap(1, 5, 2).getThumbnail();
        assertEquals(32, kept.getWidth());
    }
}
