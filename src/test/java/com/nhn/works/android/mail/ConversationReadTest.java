/*
 * Marks the conversation at row 4 of the inbox's conversation view as read by posting the event
 * that a swipe would post. It then checks that the row's unread count falls from 1 to 0 and that
 * the inbox's unread count falls by that one mail.
 */
package com.nhn.works.android.mail;

import static com.nhn.works.android.mail.ListPane.folder;
import static com.nhn.works.android.mail.SignedInApp.waitFor;
import static org.junit.Assert.assertEquals;

import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.list.conversation.group.front.ConversationGroupAdapter;
import com.nhn.pwe.android.mail.core.list.conversation.group.front.ConversationGroupEvent;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reading a whole conversation from its row in the conversation view. */
@RunWith(RobolectricTestRunner.class)
public class ConversationReadTest {

    @BeforeClass
    public static void server() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void readingAConversationReadsAllItsMailsAndUpdatesTheCounts() {
        MailMainActivity main = SignedInApp.signedIn().get();
        ConversationGroupAdapter groups = ConversationViewTest.conversationMode(main);
        MailBasicData thread = groups.getMailData(4);
        assertEquals(1, thread.getThreadUnreadCount());
        // The count is read before the event so the drop can be measured: for example, 5 unread
        // must become 4.
        int inboxUnread = folder(0).getUnreadCount();

        // What a swipe on the thread's row posts.
        UIEventDispatcher.getInstance().post(
                new ConversationGroupEvent.ChangeConversationReadStatusEvent(thread.getThreadId(), true));
        // The row is read from the adapter again on each poll. The first assertion showed exactly
        // one unread mail in the thread, so zero means that mail was marked read.
        waitFor(100, () -> groups.getMailData(4).getThreadUnreadCount() == 0);
        assertEquals(inboxUnread - 1, folder(0).getUnreadCount());
    }
}
