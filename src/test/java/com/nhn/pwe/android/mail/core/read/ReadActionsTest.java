/*
 * Tests actions on the read screen against the test server. A tap on the sender's address bubble
 * opens the profile dialog, the star button flags the mail, and the delete menu item moves it.
 * awaitOnServer checks each effect by reading the mail back through the app's remote read store
 * rather than from the screen. addressLabel finds a bubble by the Address object set as a view's
 * tag.
 */
package com.nhn.pwe.android.mail.core.read;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.model.MailStatusUtil;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBodyRawData;
import com.nhn.pwe.android.mail.core.profile.front.MailProfileDialogFragment;
import com.nhn.pwe.android.mail.core.provider.store.MailRemoteStoreProvider;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import java.util.function.Predicate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ReadActionsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, before any test signs in.
        TestMailServer.start();
    }

    /**
     * Polls by reading the mail from the server and testing the condition on its mail info. A
     * checked exception from the read is wrapped in an AssertionError with that cause, so the
     * lambda can throw it.
     */
    static void awaitOnServer(int mailSN, Predicate<MailBodyRawData> condition) {
        SignedInApp.waitFor(50, () -> {
            try {
                return condition.test(MailRemoteStoreProvider.getMailReadRemoteStore()
                        .read(mailSN, "", false, false, 1, 1, 0, "").getMailInfo());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The address bubble of the read header carrying this address. */
    static View addressLabel(View view, String email) {
        // Searches depth-first in child order: the first view whose tag is an Address with exactly
        // this address string wins, and null comes back when none matches.
        if (view.getTag() instanceof Address && email.equals(((Address) view.getTag()).getAddress())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = addressLabel(((ViewGroup) view).getChildAt(i), email);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void senderProfileStarAndDeleteFromTheReadScreen() {
        final MailMainActivity activity = SignedInApp.signedIn().get();
        ReadScreen.tapMail(activity, 6);
        View page = ReadScreen.awaitPage(activity, "Lunch on Friday?");

        addressLabel(page, "dave@example.com").performClick();
        // Waits for the profile dialog to appear, then dismisses it before the star toggle.
        SignedInApp.waitFor(50, () -> activity.getSupportFragmentManager().findFragmentByTag(MailProfileDialogFragment.TAG) != null);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(MailProfileDialogFragment.TAG)).dismiss();

        page.findViewById(R.id.mailReadPageStarToggleButton).performClick();
        // The flag is checked in the status the server returns.
        awaitOnServer(6, mail -> MailStatusUtil.isFlagged(mail.getStatus()));

        // Delete goes through the activity's options-menu handler with a fake menu item.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.actionDelete));
        // Done once the server files mail 6 under folder 4.
        awaitOnServer(6, mail -> mail.getFolderSN() == 4);
    }
}
