/*
 * Opens contact profiles the way a tap on a sender does, by posting a ShowProfileDialogEvent, and
 * checks what the dialogs show from the test server's contacts. A person's profile shows name,
 * address, company and mobile. Its share dialog sends the card through a SENDTO intent that
 * carries the address in the sms body. A distribution-list address opens the list variant under
 * the same tag, with three members. dialogView waits for each dialog before its fields are read.
 */
package com.nhn.works.android.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.profile.front.MailDlProfileDialogFragment;
import com.nhn.pwe.android.mail.core.profile.front.MailProfileDialogFragment;
import com.nhn.pwe.android.mail.core.profile.front.MailProfileShareDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @BeforeClass
    public static void server() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void senderProfileSharedAndDistributionListProfile() throws Exception {
        final MailMainActivity activity = SignedInApp.signedIn().get();

        // A tap on a sender in a mail posts this; the profile comes from the server's contacts.
        UIEventDispatcher.getInstance().post(new FragmentsEvent.ShowProfileDialogEvent(new Address("Alice Kim", "alice@example.com"), true));
        View profile = dialogView(activity, MailProfileDialogFragment.TAG, MailProfileDialogFragment.class);
        // These values come from the test server's contact entry for this address.
        assertEquals("Alice Kim", text(profile, R.id.mailProfileTopNameTextView));
        assertEquals("alice@example.com", text(profile, R.id.mailProfileTopEmailTextView));
        assertEquals("Example Corp", text(profile, R.id.mailProfileTopCompanyTextView));
        assertEquals("010-5555-0101", text(profile, R.id.mailProfileTopMobileTextView));

        // Share: the profile's card goes out by message.
        profile.findViewById(R.id.mailProfileBottomContactShareLayout).performClick();
        View share = dialogView(activity, MailProfileShareDialog.TAG, MailProfileShareDialog.class);
        assertEquals("Alice Kim", text(share, R.id.mailProfileShareName));
        assertEquals("alice@example.com", text(share, R.id.mailProfileShareMail));
        share.findViewById(R.id.mailProfileSendBottomMessageButton).performClick();
        // The message button starts an activity and not a dialog. Robolectric records the start,
        // and this reads the next recorded one.
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The sms body is also the failure message, so a mismatch shows what was sent.
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("alice@example.com"));
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(MailProfileShareDialog.TAG)).dismiss();
        // Lets the dismissal finish before the next event is posted.
        SignedInApp.idle(100);

        // A distribution list shows its members.
        UIEventDispatcher.getInstance().post(new FragmentsEvent.ShowProfileDialogEvent(new Address("Team", "team@example.com"), true));
        // The list variant sits under the same tag as a person's profile, so the wait checks the
        // class and not only the tag.
        View dl = dialogView(activity, MailProfileDialogFragment.TAG, MailDlProfileDialogFragment.class);
        assertEquals("team@example.com", text(dl, R.id.mailDlProfileTopEmailTextView));
        ListView members = (ListView) dl.findViewById(R.id.mailDlProfileInfoListView);
        // The three rows are the members the test server holds for this list.
        assertEquals(3, members.getAdapter().getCount());
    }

    /**
     * Polls until the fragment under the tag is of the given class and has its dialog. It then
     * returns the fragment's view, or the dialog window's decor view when the fragment has none.
     */
    private static View dialogView(final MailMainActivity activity, final String tag, final Class<?> type) {
        SignedInApp.waitFor(100, () -> {
            Object f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return type.isInstance(f) && ((DialogFragment) f).getDialog() != null;
        });
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        View view = f.getView() != null ? f.getView() : f.getDialog().getWindow().getDecorView();
        assertNotNull(view);
        return view;
    }

    /**
     * Returns the text of the TextView with this id under root, and throws if no such view exists.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
