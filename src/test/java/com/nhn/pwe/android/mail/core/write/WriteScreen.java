package com.nhn.pwe.android.mail.core.write;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.front.AddressControllerAutoCompleteTextView;
import com.nhn.pwe.android.mail.core.write.front.MailWriteFragment;
import com.nhn.works.android.mail.SignedInApp;


/**
 * The write screen as the write tests use it: opened with the write button of the signed-in app,
 * filled in as a user types, and the server replacement's folders read back.
 */
final class WriteScreen {

    static final int INBOX = 0;
    static final int SENT = 1;
    static final int DRAFTS = 3;

    private WriteScreen() {
    }

    static MailMainActivity open() {
        MailMainActivity activity = SignedInApp.signedIn().get();
        // The first sign-in of an account cancels what the send service had queued.
        SignedInApp.runStartedServices();
        return write(activity);
    }

    /** Presses the write button of the signed-in app and waits for the write screen. */
    static MailMainActivity write(MailMainActivity activity) {
        SignedInApp.click(activity, R.id.writeActionButton);
        SignedInApp.waitFor(0, () -> SignedInApp.hasFragment(activity, MailWriteFragment.class));
        return activity;
    }

    static MailWriteFragment fragment(MailMainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MailWriteFragment) {
                return (MailWriteFragment) fragment;
            }
        }
        throw new AssertionError("no write screen");
    }

    /** Types an address into the To field and ends it with the keyboard's done key. */
    static void addRecipient(MailMainActivity activity, String text) {
        EditText field = toField(activity);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The text field at the end of the To row, where recipients are typed. */
    static AddressControllerAutoCompleteTextView toField(MailMainActivity activity) {
        ViewGroup to = (ViewGroup) activity.findViewById(R.id.mailReadToAddressView);
        for (int i = 0; i < to.getChildCount(); i++) {
            if (to.getChildAt(i) instanceof AddressControllerAutoCompleteTextView) {
                return (AddressControllerAutoCompleteTextView) to.getChildAt(i);
            }
        }
        throw new AssertionError("no To field");
    }

    static void type(MailMainActivity activity, String subject, String body) {
        ((EditText) activity.findViewById(R.id.mailWriteTitle)).setText(subject);
        ((EditText) activity.findViewById(R.id.mailWriteRichEditView)).setText(body);
        SignedInApp.idle();
    }

    /** Runs the send service until the server lists a mail with this subject in the folder. */
    static void waitUntilOnServer(int folderSN, String subject) {
        SignedInApp.waitFor(0, () -> {
            SignedInApp.runStartedServices();
            return onServer(folderSN, subject);
        });
    }

    static boolean onServer(int folderSN, String subject) {
        return serverList(folderSN).contains("\"subject\":\"" + subject + "\"");
    }

    /** The list of one folder as the server replacement answers it. */
    static String serverList(int folderSN) {
        return SignedInApp.post("/json/list/preview?folderSN=" + folderSN);
    }
}
