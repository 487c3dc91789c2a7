/*
 * Opens alice's two mails in the inbox's sender view and records the inbox unread count, then
 * chooses read all from the menu. It waits until both rows of the sender's mail list show as read
 * and checks that the inbox has two fewer unread. After going back, the sender list must keep
 * alice's group with no unread mail.
 */
package com.nhn.works.android.mail;

import static com.nhn.works.android.mail.ListPane.folder;
import static com.nhn.works.android.mail.SignedInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.model.MailStatusUtil;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListBaseAdapter;
import com.nhn.pwe.android.mail.core.list.sender.group.front.SenderListAdapter;
import com.nhn.pwe.android.mail.core.list.sender.item.front.SenderMailListFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "read all" on a sender reads its mails and updates the sender's and the folder's counts. */
@RunWith(RobolectricTestRunner.class)
public class SenderReadAllTest {

    @BeforeClass
    public static void server() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void readAllOfASenderUpdatesTheCounts() {
        MailMainActivity main = SignedInApp.signedIn().get();
        SenderListAdapter adapter = SenderViewTest.senderMode(main, 10);
        SenderViewTest.openSender(main, adapter, "alice@example.com", 2);
        int inboxUnread = folder(0).getUnreadCount();

        shadowOf(main).clickMenuItem(R.id.actionReadAll);
        // The sender's mail list must hold alice's two mails before their read state is polled.
        MailListBaseAdapter<?> mails = ListPane.listAdapter(main, SenderMailListFragment.class, R.id.mailListListView,
                MailListBaseAdapter.class, 2);
        // Reading happens asynchronously, so both rows are polled together before the folder count
        // is compared.
        waitFor(100, () -> MailStatusUtil.isRead(mails.getMailData(0)) && MailStatusUtil.isRead(mails.getMailData(1)));
        assertEquals(inboxUnread - 2, folder(0).getUnreadCount());

        // Back in the sender list, Alice's group has no unread mail, and her unread mail rows are gone.
        main.onBackPressed();
        // 10 rows before minus alice's two unread mail rows gives 8; her group row stays, now
        // showing 2/0.
        adapter = SenderViewTest.senders(main, 8);
        assertTrue(SenderViewTest.groups(adapter).contains("alice@example.com 2/0"));
    }
}
