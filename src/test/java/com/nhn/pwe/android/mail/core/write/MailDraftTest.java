package com.nhn.pwe.android.mail.core.write;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.SignedInApp;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.works.android.mail.TestMailServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Closing the write screen and choosing to save keeps the mail as a draft on the server, unsent.
 */
@RunWith(RobolectricTestRunner.class)
public class MailDraftTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void closingTheWriteScreenSavesADraft() {
        MailMainActivity activity = WriteScreen.open();
        WriteScreen.addRecipient(activity, "friend@example.org");
        WriteScreen.type(activity, "Plans for May", "To be finished.");
        WriteScreen.fragment(activity).getView().findViewById(R.id.actionBarHomeAsUpButton).performClick();
        SignedInApp.idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        WriteScreen.waitUntilOnServer(WriteScreen.DRAFTS, "Plans for May");
        assertFalse(WriteScreen.onServer(WriteScreen.SENT, "Plans for May"));
    }
}
