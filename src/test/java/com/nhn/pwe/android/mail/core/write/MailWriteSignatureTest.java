/*
 * Opens the signature screen in the settings and checks its default text. It then shows that an
 * over-long signature cannot be saved, saves a short one, and opens a new mail to find that
 * signature in the body. buttons finds the Save button by its text in the visible view tree. tap
 * presses it with touch events, so a disabled button stays unpressed.
 */
package com.nhn.pwe.android.mail.core.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The signature screen of the settings shows the account's signature (at first the default one
 * naming the app) and saves a new one; a new mail starts with the saved signature in its body.
 * The screen has one Save, its own, which a signature past 200 characters disables.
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
        // Runs the services started by sign-in before the settings are opened.
        SignedInApp.runStartedServices();
        SignedInApp.click(activity, R.id.mailFolderSettingButton);
        SignedInApp.click(activity, R.id.mailSettingNormalLayout);
        SignedInApp.waitFor(50, () -> activity.findViewById(R.id.mailSettingNormalSubListView) != null);
        ListView settings = (ListView) activity.findViewById(R.id.mailSettingNormalSubListView);
        int signature = 0;
        // Walks the normal settings list until an item's string form is SIGNATURE, then clicks
        // that position. If the list has no such item, the walk runs past the end and the test
        // fails.
        while (!"SIGNATURE".equals(String.valueOf(settings.getAdapter().getItem(signature)))) {
            signature++;
        }
        settings.performItemClick(null, signature, signature);
        SignedInApp.waitFor(50, () -> activity.findViewById(R.id.mailSettingNormalSignEditText) != null);

        EditText sign = (EditText) activity.findViewById(R.id.mailSettingNormalSignEditText);
        assertEquals("Sent from Mail", sign.getText().toString().trim());
        String save = activity.getString(R.string.menu_save);
        // Waits until the Save button is shown and there is exactly one.
        SignedInApp.waitFor(50, () -> buttons(activity.getWindow().getDecorView(), save).size() == 1);
        // new char[240] holds 240 null characters; replace turns them into 240 x's, past the
        // 200-character limit.
        sign.setText(new String(new char[240]).replace('\0', 'x'));
        SignedInApp.idle();
        List<Button> saveButtons = buttons(activity.getWindow().getDecorView(), save);
        assertEquals("one Save, the screen's own", 1, saveButtons.size());
        assertFalse(saveButtons.get(0).isEnabled());
        tap(saveButtons.get(0));
        // The signature field is still shown after the tap, so the screen did not close on a save.
        assertTrue(sign.isShown());

        sign.setText("Best wishes,\nSam Lee");
        SignedInApp.idle();
        tap(buttons(activity.getWindow().getDecorView(), save).get(0));

        WriteScreen.write(activity);
        String body = ((EditText) activity.findViewById(R.id.mailWriteRichEditView)).getText().toString();
        assertTrue(body, body.contains("Best wishes,\nSam Lee"));
        // The saved signature replaces the default one in the new mail.
        assertTrue(body, !body.contains("Sent from Mail"));
    }

    /** The shown buttons with this text (the save button that the settings put in the action bar). */
    private static List<Button> buttons(View view, String text) {
        List<Button> found = new ArrayList<>();
        // A view that is not VISIBLE is skipped together with all its children, so hidden buttons
        // with the same text never count.
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            found.add((Button) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(buttons(((ViewGroup) view).getChildAt(i), text));
        }
        return found;
    }

    /** A finger's tap, which a disabled button ignores. */
    private static void tap(View view) {
        // Touch events pass through the view's enabled check, whereas performClick runs the
        // listener even on a disabled view. A down at time 0 and an up at time 10, both at point
        // (1,1), make one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        SignedInApp.idle();
    }
}
