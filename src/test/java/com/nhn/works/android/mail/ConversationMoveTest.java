/*
 * Adds a folder named Camping on the server and a three-mail thread sent to the account itself,
 * then moves that thread from the inbox's conversation view to the new folder. The move must
 * report six mails, the group list must drop its first group, and the server's folder 14 must hold
 * six mails.
 */
package com.nhn.works.android.mail;

import static com.nhn.works.android.mail.ListPane.listAdapter;
import static org.junit.Assert.assertEquals;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.list.conversation.group.front.ConversationGroupAdapter;
import com.nhn.pwe.android.mail.core.list.conversation.group.front.ConversationGroupListFragment;
import com.nhn.pwe.android.mail.core.list.mail.MailActionsTest;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Moving a conversation of the user's own mails out of the inbox's conversation view. */
@RunWith(RobolectricTestRunner.class)
public class ConversationMoveTest {

    @BeforeClass
    public static void server() throws Exception {
        TestMailServer.start();
        SignedInApp.post("/json/folder/add", "folderName=Camping");
        SignedInApp.sendToSelf("Camping trip");
        // Each pass reads the newest inbox mail again. The first reply arrives in the inbox
        // because it is sent to the account itself, so the second reply answers it and the three
        // mails form a chain.
        for (int i = 0; i < 2; i++) {
            int newest = SignedInApp.serverMails(0).get(0).getAsJsonObject().get("mailSN").getAsInt();
            SignedInApp.post("/json/write/send", "to=user%40example.com&body=text&type=reply&lists=" + newest
                    + "&subject=Re%3A+Camping+trip");
        }
    }

    @Test
    public void aConversationMovedToAFolderLeavesTheList() {
        MailMainActivity main = SignedInApp.signedIn().get();
        // The seven seed mails plus these three make ten inbox mails, and the thread adds one
        // group to the seed's six.
        List<Integer> groups = ConversationViewTest.conversationMode(main, 10, 7).getAllMailSN();

        MailActionsTest.moveTo(main, "Re: Camping trip", "Camping");
        // The six are the three inbox mails and their three sent copies.
        SignedInApp.waitFor(100, () -> main.getString(R.string.maillist_move_mail_count_toast, 6)
                .equals(SignedInApp.latestToast()));
        assertEquals(groups.subList(1, 7), listAdapter(main, ConversationGroupListFragment.class,
                R.id.mailListListView, ConversationGroupAdapter.class, 6).getAllMailSN());
        // The conversation as the app names it: its inbox mails and their sent copies.
        assertEquals(6, SignedInApp.serverMails(14).size());
    }
}
