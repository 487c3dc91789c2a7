package com.nhn.works.android.mail;

import static com.nhn.works.android.mail.ListPane.listAdapter;
import static com.nhn.works.android.mail.ListPane.mailRows;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.front.RefreshableContainer;
import com.nhn.pwe.android.mail.core.list.conversation.group.front.ConversationGroupAdapter;
import com.nhn.pwe.android.mail.core.list.conversation.group.front.ConversationGroupListFragment;
import com.nhn.pwe.android.mail.core.list.conversation.item.front.ConversationItemListFragment;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListFragment;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The conversation view of the inbox, whose seed has the thread of mails 2, 3 (sent) and 4. */
@RunWith(RobolectricTestRunner.class)
public class ConversationViewTest {

    @BeforeClass
    public static void server() throws Exception {
        TestMailServer.start();
    }

    static ConversationGroupAdapter conversationMode(MailMainActivity main) {
        return conversationMode(main, 7, 6);
    }

    /** Switches the inbox of mailCount mails to its conversation view, once it shows groupCount groups. */
    static ConversationGroupAdapter conversationMode(MailMainActivity main, int mailCount, int groupCount) {
        mailRows(main, MailListFragment.class, mailCount);
        ListPane.chooseListMode(main, R.id.modeConversationButton);
        ConversationGroupAdapter groups = listAdapter(main, ConversationGroupListFragment.class, R.id.mailListListView,
                ConversationGroupAdapter.class, groupCount);
        // The stored groups show before the group list's sync ends, whose trim removes the thread's
        // older mails from the stored list: a thread opened meanwhile may lose them.
        RefreshableContainer refreshing = (RefreshableContainer) ListPane.listFragment(main,
                ConversationGroupListFragment.class).getView().findViewById(R.id.refreshableContainer);
        SignedInApp.waitFor(100, () -> !refreshing.isRefreshing());
        return groups;
    }

    @Test
    public void conversationGroupsAndTheMailsOfOne() {
        MailMainActivity main = SignedInApp.signedIn().get();
        ConversationGroupAdapter groups = conversationMode(main);

        // The thread is one row, its newest inbox mail, counting its three mails.
        assertEquals(Arrays.asList(8, 7, 6, 5, 4, 1), groups.getAllMailSN());
        MailBasicData thread = groups.getMailData(4);
        assertEquals(3, thread.getThreadTotalCount());

        ListView list = (ListView) main.findViewById(R.id.mailListListView);
        list.performItemClick(null, 4, 0);
        assertEquals(Arrays.asList(4, 3, 2), mailRows(main, ConversationItemListFragment.class, 3));
    }
}
