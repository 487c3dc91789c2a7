/*
 * Drives the passcode set, change and check screens with their digit buttons to see what they
 * refuse. Each step uses the PasscodeTest helpers, which find a screen by its fragment tag and
 * read its prompt line. The order matters: the code is set to 1111 first, and both the change step
 * and the check screen shown on return depend on it.
 */
package com.nhn.works.android.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.passcode.PasscodeFragmentV4;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The passcode screens refuse: a confirmation that differs, a new code equal to the old, repeated wrong codes. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeRulesTest {

    @BeforeClass
    public static void server() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void mismatchesAndRepeatedWrongCodesAreRefused() {
        ActivityController<MailMainActivity> main = SignedInApp.signedIn();
        MailMainActivity activity = main.get();
        PasscodeTest.openNormalSettings(activity);

        // A confirmation that differs sets nothing and asks again.
        PasscodeTest.clickSetting(activity, "PASSCODE");
        PasscodeTest.enter(activity, PasscodeFragmentV4.TAG_MANAGE, "1111");
        // This second entry is the confirmation, and because it differs, the passcode stays off.
        PasscodeTest.enter(activity, PasscodeFragmentV4.TAG_MANAGE, "2222");
        assertFalse(ContextProvider.getGlobalPreferences().isPasscodeEnabled());
        assertEquals(activity.getString(R.string.settings_passcode_wrong_alert), PasscodeTest.description(activity, PasscodeFragmentV4.TAG_MANAGE));
        // After the mismatch, one more 1111 is enough to turn the passcode on.
        PasscodeTest.enter(activity, PasscodeFragmentV4.TAG_MANAGE, "1111");
        assertTrue(ContextProvider.getGlobalPreferences().isPasscodeEnabled());

        // A new code equal to the current one is refused.
        PasscodeTest.clickSetting(activity, "PASSCODE_CHANGE");
        // The first 1111 is the current code and the second is the new one; since the new one
        // equals the current code, the change guide shows again.
        PasscodeTest.enter(activity, PasscodeFragmentV4.TAG_MANAGE, "1111");
        PasscodeTest.enter(activity, PasscodeFragmentV4.TAG_MANAGE, "1111");
        assertEquals(activity.getString(R.string.settings_passcode_change_guide), PasscodeTest.description(activity, PasscodeFragmentV4.TAG_MANAGE));
        // Cancels the change screen so no manage dialog is left open over the check screen that
        // follows.
        activity.getSupportFragmentManager().findFragmentByTag(PasscodeFragmentV4.TAG_MANAGE).getView()
                .findViewById(R.id.passcode_button_cancel).performClick();
        SignedInApp.idle(100);

        // On return, three wrong codes are refused plainly, the fourth also tells of reinstalling.
        SignedInApp.leaveAndReturn(main);
        // Each of the first three wrong tries shows only the incorrect-code prompt.
        for (int i = 0; i < 3; i++) {
            PasscodeTest.enter(activity, PasscodeFragmentV4.TAG_CHECK, "9999");
            assertEquals(activity.getString(R.string.settings_passcode_incorrect_alert), PasscodeTest.description(activity, PasscodeFragmentV4.TAG_CHECK));
        }
        // The fourth wrong try ends its prompt with the reinstall notice.
        PasscodeTest.enter(activity, PasscodeFragmentV4.TAG_CHECK, "9999");
        assertTrue(PasscodeTest.description(activity, PasscodeFragmentV4.TAG_CHECK).endsWith(activity.getString(R.string.settings_passcode_Reinstall)));
        // The right code still closes the check screen after four failures.
        PasscodeTest.enter(activity, PasscodeFragmentV4.TAG_CHECK, "1111");
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag(PasscodeFragmentV4.TAG_CHECK));
    }
}
