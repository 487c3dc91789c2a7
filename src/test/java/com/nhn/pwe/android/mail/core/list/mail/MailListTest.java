/*
 * Checks the inbox against the server's seeded mails. The test signs in, waits for the seven
 * seeded subjects, then switches list modes through ListModeFragment and compares the subjects
 * each mode shows. A mail sent to self appears after a pull to refresh. Choosing conversation mode
 * must open the conversation group fragment.
 */
package com.nhn.pwe.android.mail.core.list.mail;

import static org.robolectric.Shadows.shadowOf;


import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.ListModeFragment;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The inbox by time, synced from the server replacement, with its filters, refresh and list
 * modes.
 */
@RunWith(RobolectricTestRunner.class)
public class MailListTest {
    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    /**
     * The seven subjects the server holds in the inbox at start; the refresh step adds the new
     * mail in front of them.
     */
    private static final List<String> SEEDED_INBOX = Arrays.asList("Approval request: travel expenses",
            "Invitation: Design review", "Lunch on Friday?", "Quarterly report", "Re: Project kickoff",
            "Project kickoff", "Welcome to the team");

    private MailMainActivity main;

    @Test
    public void inboxSyncsFiltersRefreshesAndSwitchesMode() throws Exception {
        main = SignedInApp.signedIn().get();
        awaitSubjects(SEEDED_INBOX);

        chooseListMode(R.id.modeUnreadButton);
        awaitSubjects(Arrays.asList("Approval request: travel expenses", "Invitation: Design review",
                "Quarterly report", "Re: Project kickoff", "Welcome to the team"));
        chooseListMode(R.id.modeFlaggedButton);
        awaitSubjects(Arrays.asList("Quarterly report"));
        chooseListMode(R.id.modeAttachButton);
        awaitSubjects(Arrays.asList("Quarterly report", "Project kickoff"));
        // Pressing the attachment button a second time must bring back the full inbox.
        chooseListMode(R.id.modeAttachButton);
        awaitSubjects(SEEDED_INBOX);

        // A mail that arrives on the server shows after a pull to refresh.
        SignedInApp.sendToSelf("Fresh news");
        SignedInApp.pullToRefresh(main);
        List<String> refreshed = new ArrayList<>(SEEDED_INBOX);
        refreshed.add(0, "Fresh news");
        awaitSubjects(refreshed);

        chooseListMode(R.id.modeConversationButton);
        SignedInApp.waitFor(100, () -> main.getSupportFragmentManager().findFragmentByTag("FragmentTagConversationGroup") != null);
    }

    /**
     * Opens the mode picker from the menu, waits until its fragment has a view, presses the
     * button, then waits for the picker to close so the next step starts from the list.
     */
    private void chooseListMode(int buttonId) {
        shadowOf(main).clickMenuItem(R.id.actionChangeViewMode);
        SignedInApp.waitFor(100, () -> main.getSupportFragmentManager().findFragmentByTag(ListModeFragment.TAG) != null
                && main.getSupportFragmentManager().findFragmentByTag(ListModeFragment.TAG).getView() != null);
        main.getSupportFragmentManager().findFragmentByTag(ListModeFragment.TAG).getView().findViewById(buttonId).performClick();
        SignedInApp.waitFor(100, () -> main.getSupportFragmentManager().findFragmentByTag(ListModeFragment.TAG) == null);
    }

    private void awaitSubjects(List<String> expected) {
        SignedInApp.awaitSubjects(main, expected);
    }
}
