/*
 * Checks recalling a sent mail from one recipient at a time on the read-receipt detail of the
 * first sent mail. The test opens the receipt list from the folder button and then the first
 * mail's recipient detail through ReadReceiptTest. It has the test server mark Carol's copy as
 * retrieved by a direct HTTP post, then recalls Bob and Carol one after the other. Each recall
 * clicks a row's cancel button and confirms the dialog. The detail list is loaded before the post,
 * so Carol's row still offers Recall when it is tapped.
 */
package com.nhn.pwe.android.mail.core.list.receipt;

import static com.nhn.works.android.mail.SignedInApp.row;
import static com.nhn.works.android.mail.SignedInApp.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadReceiptRecallTest {

    /**
     * Recalling from one recipient: Bob's copy is recalled; Carol's was recalled elsewhere after
     * the list was loaded, so the server refuses and her row tells the recall failed.
     */
    @Test
    public void recallFromOneRecipientShowsWhetherTheServerDidIt() throws Exception {
        final MailMainActivity activity = SignedInApp.signedIn().get();
        activity.findViewById(R.id.mailFolderReceiptButton).performClick();
        waitFor(1000, () -> activity.findViewById(R.id.readStatusListView) != null);
        final ListView list = (ListView) activity.findViewById(R.id.readStatusListView);
        waitFor(1000, () -> list.getAdapter().getCount() == 2);
        final ListView detail = ReadReceiptTest.openFirstReceipts(activity, list);
        assertEquals("Carol Park|carol@partner.org|Unread|Recall", row(detail, 2));
        // Mail 9 is the "Weekly update" mail this detail shows; the post changes only the server.
        retrieveElsewhere(9, "carol@partner.org");

        // Position 1 is Bob and position 2 is Carol, as ReadReceiptTest asserts; position 0 is
        // Alice, who has read the mail.
        recall(detail, 1);
        // A recalled row loses its Recall field, so its text ends with the status alone.
        waitFor(1000, () -> row(detail, 1).endsWith("|Cancel sending"));
        recall(detail, 2);
        waitFor(1000, () -> row(detail, 2).contains("Cancel sending failed"));
        // Carol's failure leaves Bob's recalled row as it was.
        assertEquals("Bob Lee|bob@example.com|Cancel sending", row(detail, 1));
    }

    /**
     * Builds the row view for this position afresh from the adapter instead of taking an on-screen
     * child, clicks its cancel button, then confirms the dialog that follows.
     */
    private static void recall(ListView detail, int position) {
        detail.getAdapter().getView(position, null, detail).findViewById(R.id.readStatusDetailCancelButton).performClick();
        ReadReceiptTest.confirm();
    }

    private static void retrieveElsewhere(int mailSN, String receiver) throws Exception {
        // The request targets the port of the server that TestMailServer.start() returns.
        URL url = new URL("http://127.0.0.1:" + TestMailServer.start().port() + "/json/readReceipt/retrieve");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(("mailSN=" + mailSN + "&receiver=" + receiver).getBytes(StandardCharsets.UTF_8));
        // Any answer other than 200 fails the test here, before any recall is tried.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
