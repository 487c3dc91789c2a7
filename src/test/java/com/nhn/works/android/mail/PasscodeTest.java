/*
 * Sets, checks, changes and clears the app passcode through the normal settings list, and holds
 * helpers that PasscodeRulesTest also uses. The helpers run in order. openNormalSettings brings up
 * the list, and clickSetting picks a row by its item's string form, which opens a passcode dialog.
 * enter presses digit buttons on the dialog found by tag, and description reads that dialog's
 * prompt. The stored code is checked through the global preferences, and leaveAndReturn brings up
 * the check screen while a code is set.
 */
package com.nhn.works.android.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.passcode.PasscodeFragmentV4;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    @BeforeClass
    public static void server() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void setChangeAndClearThroughSettingsAndAskOnReturn() {
        ActivityController<MailMainActivity> main = SignedInApp.signedIn();
        MailMainActivity activity = main.get();

        openNormalSettings(activity);
        clickSetting(activity, "PASSCODE");
        // Setting a code takes it twice, once as the entry and once as the confirmation.
        enter(activity, PasscodeFragmentV4.TAG_MANAGE, "1234");
        enter(activity, PasscodeFragmentV4.TAG_MANAGE, "1234");
        assertTrue(ContextProvider.getGlobalPreferences().isPasscodeEnabled());
        assertTrue(ContextProvider.getGlobalPreferences().checkPasscode("1234"));

        // The app comes back to the front: the check screen asks, a wrong code is refused.
        SignedInApp.leaveAndReturn(main);
        // A wrong code leaves the check dialog in place, showing the incorrect-code prompt.
        enter(activity, PasscodeFragmentV4.TAG_CHECK, "0000");
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(PasscodeFragmentV4.TAG_CHECK));
        assertEquals(activity.getString(R.string.settings_passcode_incorrect_alert), description(activity, PasscodeFragmentV4.TAG_CHECK));
        enter(activity, PasscodeFragmentV4.TAG_CHECK, "1234");
        // The right code removes the check dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(PasscodeFragmentV4.TAG_CHECK));

        // Change: old code, new code twice.
        clickSetting(activity, "PASSCODE_CHANGE");
        // A change takes the current code first, then the new code and its confirmation.
        enter(activity, PasscodeFragmentV4.TAG_MANAGE, "1234");
        enter(activity, PasscodeFragmentV4.TAG_MANAGE, "5678");
        enter(activity, PasscodeFragmentV4.TAG_MANAGE, "5678");
        assertTrue(ContextProvider.getGlobalPreferences().checkPasscode("5678"));
        assertFalse(ContextProvider.getGlobalPreferences().checkPasscode("1234"));

        // Clear: a wrong code keeps it, the right one turns it off.
        clickSetting(activity, "PASSCODE");
        // After the change 1234 is no longer the code, so clearing is refused and the passcode
        // stays on.
        enter(activity, PasscodeFragmentV4.TAG_MANAGE, "1234");
        assertTrue(ContextProvider.getGlobalPreferences().isPasscodeEnabled());
        enter(activity, PasscodeFragmentV4.TAG_MANAGE, "5678");
        assertFalse(ContextProvider.getGlobalPreferences().isPasscodeEnabled());

        // With the passcode off, a return to the app shows no check screen.
        SignedInApp.leaveAndReturn(main);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(PasscodeFragmentV4.TAG_CHECK));
    }

    static void openNormalSettings(MailMainActivity activity) {
        activity.findViewById(R.id.mailFolderSettingButton).performClick();
        SignedInApp.idle(100);
        activity.findViewById(R.id.mailSettingNormalLayout).performClick();
        SignedInApp.idle(100);
    }

    /**
     * Finds the row whose adapter item prints as the given name and clicks it as the list would.
     * The test fails if no row matches.
     */
    static void clickSetting(MailMainActivity activity, String item) {
        ListView list = (ListView) activity.findViewById(R.id.mailSettingNormalSubListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // No row view is passed; the listener gets the position, and the position is used
                // as the id as well.
                list.performItemClick(null, i, i);
                SignedInApp.idle(100);
                return;
            }
        }
        throw new AssertionError("no setting " + item);
    }

    /**
     * Presses one button per character. A character c picks ids[c - '0'], so '7' gives
     * passcode_button_7. Any other character falls outside the array and throws.
     */
    static void enter(FragmentActivity activity, String tag, String digits) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no passcode screen " + tag, dialog);
        int[] ids = {R.id.passcode_button_0, R.id.passcode_button_1, R.id.passcode_button_2, R.id.passcode_button_3,
                R.id.passcode_button_4, R.id.passcode_button_5, R.id.passcode_button_6, R.id.passcode_button_7,
                R.id.passcode_button_8, R.id.passcode_button_9};
        for (char c : digits.toCharArray()) {
            // Throws when no dialog is open under the tag, because the assert above stops the test
            // first.
            dialog.getView().findViewById(ids[c - '0']).performClick();
        }
        // A single idle after all the digits lets the posted work from the entry run before the
        // caller looks at the result.
        SignedInApp.idle(100);
    }

    /**
     * Returns the prompt text under the digits of the dialog with this tag; that dialog must still
     * be there.
     */
    static String description(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return ((TextView) dialog.getView().findViewById(R.id.passcode_input_field_desc)).getText().toString();
    }
}
