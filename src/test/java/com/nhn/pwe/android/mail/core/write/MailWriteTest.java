package com.nhn.pwe.android.mail.core.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A new mail written on the write screen goes out through the send service; the server
 * files it in Sent and delivers it to the inbox of the account, which is among its recipients.
 */
@RunWith(RobolectricTestRunner.class)
public class MailWriteTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void writeAndSendFromTheStart() {
        MailMainActivity activity = WriteScreen.open();
        WriteScreen.addRecipient(activity, "friend@example.org");
        WriteScreen.addRecipient(activity, "user@example.com");
        // each recipient shows as a bubble of the bubble's height, beside the taller To-me button
        List<Integer> bubbleHeights = new ArrayList<>();
        ViewGroup to = (ViewGroup) activity.findViewById(R.id.mailReadToAddressView);
        for (int i = 0; i < to.getChildCount(); i++) {
            if (to.getChildAt(i).getTag() instanceof Address) {
                bubbleHeights.add(to.getChildAt(i).getLayoutParams().height);
            }
        }
        int bubbleHeight = activity.getResources().getDimensionPixelSize(R.dimen.mail_address_bubble_height);
        assertEquals(List.of(bubbleHeight, bubbleHeight), bubbleHeights);
        WriteScreen.type(activity, "Lunch on Friday", "Shall we meet at noon?");
        shadowOf(activity).clickMenuItem(R.id.actionSend);

        WriteScreen.waitUntilOnServer(WriteScreen.SENT, "Lunch on Friday");
        String sent = WriteScreen.serverList(WriteScreen.SENT);
        assertTrue(sent.contains("\"email\":\"friend@example.org\""));
        assertTrue(sent.contains("Shall we meet at noon?"));
        assertTrue(WriteScreen.onServer(WriteScreen.INBOX, "Lunch on Friday"));
        SignedInApp.idle();
        assertEquals(activity.getString(R.string.maillist_send_suceess_toast), SignedInApp.latestToast());
    }
}
