/*
 * Opens a reply from the inbox and checks that reply-all, reply and forward from the read screen's
 * menu each open the write screen correctly. Each must fill in the expected subject prefix,
 * recipients, quoted original and attachments. The write screen's state is read from its private
 * fields by reflection. Each write screen is closed with back before the next action, so the
 * search in write finds only the new one. Both later actions run from the page one step after the
 * first mail.
 */
package com.nhn.pwe.android.mail.core.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.front.AddressControllerLayout;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.read.front.MailReadViewPager;
import com.nhn.pwe.android.mail.core.write.front.MailWriteAttachContainer;
import com.nhn.pwe.android.mail.core.write.front.MailWriteFragment;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

/** Reply, reply-all and forward from the read screen open the write screen filled from the mail. */
@RunWith(RobolectricTestRunner.class)
public class ReadReplyForwardTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    /** Chooses the read screen's menu item and waits for the write screen it opens to show this subject. */
    private static Object write(MailMainActivity activity, int action, String subject) {
        // The subject check keeps the wait going until the write screen has been filled from this
        // mail, not merely shown.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(action));
        SignedInApp.waitFor(50, () -> SignedInApp.hasFragment(activity, MailWriteFragment.class)
                && subject.contentEquals(((TextView) activity.findViewById(R.id.mailWriteTitle)).getText()));
        // Returns the bindedContainer field of the first write fragment found, which the later
        // helpers read their fields from, and finding none is an error.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MailWriteFragment) {
                return ReflectionHelpers.getField(fragment, "bindedContainer");
            }
        }
        throw new AssertionError("no write screen");
    }

    /**
     * Keeps only the email part of each address, in list order, so the lists compare as plain
     * strings.
     */
    private static List<String> emails(List<Address> addresses) {
        List<String> emails = new ArrayList<>();
        for (Address address : addresses) {
            emails.add(address.getAddress());
        }
        return emails;
    }

    private static String quoted(MailMainActivity activity) {
        // The original is quoted in the write screen's own web view, and the last HTML loaded into
        // it is what gets checked.
        return shadowOf((WebView) activity.findViewById(R.id.mail_write_original_message)).getLastLoadDataWithBaseURL().data;
    }

    private static List<AttachmentModel> attachments(Object write) {
        // Reads the attachment container from the write object's mailAttachContainer field and
        // returns its list.
        return ((MailWriteAttachContainer) ReflectionHelpers.getField(write, "mailAttachContainer")).getAttachList();
    }

    private static void closeWrite(MailMainActivity activity) {
        activity.onBackPressed();
        // Waits until no write fragment remains, so the next call to write cannot match the old
        // screen.
        SignedInApp.waitFor(50, () -> !SignedInApp.hasFragment(activity, MailWriteFragment.class));
    }

    @Test
    public void replyReplyAllAndForwardFillTheWriteScreen() {
        final MailMainActivity activity = SignedInApp.signedIn().get();
        ReadScreen.tapMail(activity, 4);
        ReadScreen.awaitPage(activity, "Re: Project kickoff");

        // reply-all: the sender, then the other recipients without the account's own address; the
        // subject's "Re:" is not the app's own "RE:" prefix, so it stays
        Object replyAll = write(activity, R.id.actionReplyAll, "RE: Re: Project kickoff");
        // The address fields come from the write object's addressControllerLayout, read by
        // reflection.
        AddressControllerLayout addresses = ReflectionHelpers.getField(replyAll, "addressControllerLayout");
        // Bob, the sender, is the only To address, while Alice, another recipient, goes to Cc, and
        // the account's own address is in neither.
        assertEquals(List.of("bob@example.com"), emails(addresses.getToList()));
        assertEquals(List.of("alice@example.com"), emails(addresses.getCcList()));
        // The quoted HTML is passed as the assertion message, so a failure prints what was loaded.
        assertTrue(quoted(activity), quoted(activity).contains("Great. Alice will join us too."));
        closeWrite(activity);

        // the next mail has an attachment: a reply goes to the sender alone, without it
        MailReadViewPager pager = (MailReadViewPager) activity.findViewById(R.id.mailReadViewPager);
        // Going one page on reaches the next mail in inbox order, the one with the attachment.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        ReadScreen.awaitPage(activity, "Project kickoff");
        Object reply = write(activity, R.id.actionReply, "RE: Project kickoff");
        addresses = ReflectionHelpers.getField(reply, "addressControllerLayout");
        assertEquals(List.of("bob@example.com"), emails(addresses.getToList()));
        // A plain reply sets no Cc, even though the original had other recipients.
        assertTrue(addresses.getCcList().isEmpty());
        assertTrue(attachments(reply).isEmpty());
        // The quote comes from this second mail, not the one opened first.
        assertTrue(quoted(activity), quoted(activity).contains("The kickoff is on Monday at 10:00."));
        closeWrite(activity);

        // a forward has no recipients and carries the attachment
        Object forward = write(activity, R.id.actionForward, "FW: Project kickoff");
        addresses = ReflectionHelpers.getField(forward, "addressControllerLayout");
        // A forward starts with an empty To list.
        assertTrue(addresses.getToList().isEmpty());
        // The forward keeps exactly one attachment, agenda.txt, the one the reply dropped.
        assertEquals(1, attachments(forward).size());
        assertEquals("agenda.txt", attachments(forward).get(0).getFilename());
        // Like the reply, the forward quotes the body of the mail on the current page.
        assertTrue(quoted(activity), quoted(activity).contains("The kickoff is on Monday at 10:00."));
    }
}
