/*
 * Deletes the conversation at row 4 of the inbox's conversation view, the thread of mails 4, 3 and
 * 2, by posting the event that a swipe would post. The row must leave the group list, and folder
 * 4's total must grow by the thread's three mails.
 */
package com.nhn.works.android.mail;

import static com.nhn.works.android.mail.ListPane.folder;
import static com.nhn.works.android.mail.ListPane.listAdapter;
import static com.nhn.works.android.mail.SignedInApp.waitFor;
import static org.junit.Assert.assertEquals;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.list.conversation.group.front.ConversationGroupAdapter;
import com.nhn.pwe.android.mail.core.list.conversation.group.front.ConversationGroupEvent;
import com.nhn.pwe.android.mail.core.list.conversation.group.front.ConversationGroupListFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Deleting a conversation from its row moves its mails to the trash. */
@RunWith(RobolectricTestRunner.class)
public class ConversationDeleteTest {

    @BeforeClass
    public static void server() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void deletingAConversationMovesItsMailsToTrash() {
        MailMainActivity main = SignedInApp.signedIn().get();
        ConversationGroupAdapter groups = ConversationViewTest.conversationMode(main);
        // The total is read before the delete so the wait has a fixed base: for example, a total
        // of 10 must become 13.
        int trashTotal = folder(4).getTotalCount();

        // What a swipe on the thread's row posts.
        UIEventDispatcher.getInstance().post(
                new ConversationGroupEvent.DeleteConversationListEvent(groups.getMailData(4).getThreadId()));
        // The group list 8, 7, 6, 5, 4, 1 loses the thread's row, which leaves five groups; the
        // adapter is asked for with that count.
        assertEquals(Arrays.asList(8, 7, 6, 5, 1), listAdapter(main, ConversationGroupListFragment.class,
                R.id.mailListListView, ConversationGroupAdapter.class, 5).getAllMailSN());
        // All three mails of the conversation go, the sent reply too.
        waitFor(100, () -> folder(4).getTotalCount() == trashTotal + 3);
    }
}
