/*
 * Switches the inbox to the sender list and checks its groups and one sender's mails. The sender
 * list mixes group rows with rows for unread mails. groups keeps only the group rows, as "email
 * total/unread", and openSender clicks a sender's group row and returns the SNs in that sender's
 * mail list. senderMode, senders, groups and openSender are shared with the delete-all and
 * read-all tests.
 */
package com.nhn.works.android.mail;

import static com.nhn.works.android.mail.ListPane.listAdapter;
import static com.nhn.works.android.mail.ListPane.mailRows;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListFragment;
import com.nhn.pwe.android.mail.core.list.sender.group.front.SenderListAdapter;
import com.nhn.pwe.android.mail.core.list.sender.group.front.SenderListFragment;
import com.nhn.pwe.android.mail.core.list.sender.group.model.SenderData;
import com.nhn.pwe.android.mail.core.list.sender.item.front.SenderMailListFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The sender view of the inbox and one sender's mails. */
@RunWith(RobolectricTestRunner.class)
public class SenderViewTest {

    @BeforeClass
    public static void server() throws Exception {
        TestMailServer.start();
    }

    /** The sender list of the inbox, once it has rows rows (a group row per sender, a row per unread mail). */
    static SenderListAdapter senderMode(MailMainActivity main, int rows) {
        // The inbox must first show its 7 seeded mails; the mode is switched only after that.
        mailRows(main, MailListFragment.class, 7);
        ListPane.chooseListMode(main, R.id.modeSenderButton);
        return senders(main, rows);
    }

    static SenderListAdapter senders(MailMainActivity main, int rows) {
        return listAdapter(main, SenderListFragment.class, R.id.senderListView, SenderListAdapter.class, rows);
    }

    /** "email total/unread" of each sender group, in list order. */
    static List<String> groups(SenderListAdapter adapter) {
        List<String> groups = new ArrayList<String>();
        // Mail rows are skipped, and group order follows the adapter.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.isGroupView(i)) {
                SenderData sender = (SenderData) adapter.getItem(i);
                groups.add(sender.getFromEmail() + " " + sender.getTotalCount() + "/" + sender.getUnreadCount());
            }
        }
        return groups;
    }

    /** Opens the mails of the sender with the email, returning their SNs once there are count. */
    static List<Integer> openSender(MailMainActivity main, SenderListAdapter adapter, String email, int count) {
        // The loop does not stop at a match, and if no group matches, nothing is clicked and the
        // wait for count rows in SenderMailListFragment is left to decide.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.isGroupView(i) && email.equals(((SenderData) adapter.getItem(i)).getFromEmail())) {
                ((ListView) main.findViewById(R.id.senderListView)).performItemClick(null, i, 0);
            }
        }
        return mailRows(main, SenderMailListFragment.class, count);
    }

    @Test
    public void sendersAndOneSendersMails() {
        MailMainActivity main = SignedInApp.signedIn().get();
        SenderListAdapter adapter = senderMode(main, 10);

        // The unread counts 2+1+0+1+1 add 5 mail rows to the 5 group rows, giving the 10 rows
        // requested above.
        assertEquals(Arrays.asList("alice@example.com 2/2", "approval@example.com 1/1", "dave@example.com 1/0",
                "carol@partner.org 1/1", "bob@example.com 2/1"), groups(adapter));
        // Bob's two mails come back as SNs 4 and 2, in list order.
        assertEquals(Arrays.asList(4, 2), openSender(main, adapter, "bob@example.com", 2));
    }
}
