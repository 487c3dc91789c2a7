/*
 * Opens the inbox's sender view and then carol's single mail, and records the inbox and trash
 * totals before choosing delete all from the menu. It waits until the trash has grown by one,
 * checks that the inbox shrank by one, and checks that the sender list, now 8 rows, shows the four
 * remaining groups without carol.
 */
package com.nhn.works.android.mail;

import static com.nhn.works.android.mail.ListPane.folder;
import static com.nhn.works.android.mail.SignedInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.list.sender.group.front.SenderListAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** "delete all" on a sender moves its mails to the trash and drops the sender from the list. */
@RunWith(RobolectricTestRunner.class)
public class SenderDeleteAllTest {

    @BeforeClass
    public static void server() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void deleteAllOfASenderMovesItsMailsToTrash() {
        MailMainActivity main = SignedInApp.signedIn().get();
        // The 10 rows are 5 group rows plus 5 unread mail rows (2+1+0+1+1 across the five
        // senders).
        SenderListAdapter adapter = SenderViewTest.senderMode(main, 10);
        SenderViewTest.openSender(main, adapter, "carol@partner.org", 1);
        int inboxTotal = folder(0).getTotalCount();
        int trashTotal = folder(4).getTotalCount();

        shadowOf(main).clickMenuItem(R.id.actionDeleteAll);
        // Deletion runs asynchronously, so the trash total is polled; the inbox total is checked
        // only after it.
        waitFor(100, () -> folder(4).getTotalCount() == trashTotal + 1);
        assertEquals(inboxTotal - 1, folder(0).getTotalCount());

        // The emptied sender's list closes, and the sender is gone from the sender list.
        adapter = SenderViewTest.senders(main, 8);
        assertEquals(Arrays.asList("alice@example.com 2/2", "approval@example.com 1/1", "dave@example.com 1/0",
                "bob@example.com 2/1"), SenderViewTest.groups(adapter));
    }
}
