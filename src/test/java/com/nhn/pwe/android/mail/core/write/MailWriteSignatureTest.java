package com.nhn.pwe.android.mail.core.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The signature screen of the settings shows the account's signature (at first the default one
 * naming the app) and saves a new one; a new mail starts with the saved signature in its body.
 */
@RunWith(RobolectricTestRunner.class)
public class MailWriteSignatureTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void signatureSavedInTheSettingsStartsTheBodyOfANewMail() {
        MailMainActivity activity = SignedInApp.signedIn().get();
        SignedInApp.runStartedServices();
        SignedInApp.click(activity, R.id.mailFolderSettingButton);
        SignedInApp.click(activity, R.id.mailSettingNormalLayout);
        SignedInApp.waitFor(50, () -> activity.findViewById(R.id.mailSettingNormalSubListView) != null);
        ListView settings = (ListView) activity.findViewById(R.id.mailSettingNormalSubListView);
        int signature = 0;
        while (!"SIGNATURE".equals(String.valueOf(settings.getAdapter().getItem(signature)))) {
            signature++;
        }
        settings.performItemClick(null, signature, signature);
        SignedInApp.waitFor(50, () -> activity.findViewById(R.id.mailSettingNormalSignEditText) != null);

        EditText sign = (EditText) activity.findViewById(R.id.mailSettingNormalSignEditText);
        assertEquals("Sent from Mail", sign.getText().toString().trim());
        sign.setText("Best wishes,\nSam Lee");
        SignedInApp.idle();
        String save = activity.getString(R.string.menu_save);
        SignedInApp.waitFor(50, () -> button(activity.getWindow().getDecorView(), save) != null);
        button(activity.getWindow().getDecorView(), save).performClick();
        SignedInApp.idle();

        WriteScreen.write(activity);
        String body = ((EditText) activity.findViewById(R.id.mailWriteRichEditView)).getText().toString();
        assertTrue(body, body.contains("Best wishes,\nSam Lee"));
        assertTrue(body, !body.contains("Sent from Mail"));
    }

    /** The shown button with this text (the save button that the settings put in the action bar). */
    private static Button button(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
