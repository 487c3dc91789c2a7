/*
 * Checks the sender name on the profile settings page of a signed-in app against the test mail
 * server. The test opens settings, then the login page, types a name and saves with
 * NotificationFolderTest.save. A name in angle brackets must bring up a dialog and leave the
 * account's name as it was. A plain name must reach the server's init data and then both local
 * stores.
 */
package com.nhn.works.android.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.provider.store.MailRemoteStoreProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The sender name of the profile settings: kept by the server and read back; a name with markup characters is refused. */
@RunWith(RobolectricTestRunner.class)
public class FromNameSettingTest {

    @BeforeClass
    public static void server() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void fromNameReachesTheServerAndMarkupIsRefused() throws Exception {
        MailMainActivity activity = SignedInApp.signedIn().get();
        activity.findViewById(R.id.mailFolderSettingButton).performClick();
        SignedInApp.idle(100);
        activity.findViewById(R.id.mailSettingLoginLayout).performClick();
        SignedInApp.idle(100);

        EditText name = (EditText) activity.findViewById(R.id.mailSettingProfileNameEditText);
        // The angle brackets make this name one the page refuses, so saving shows a dialog instead
        // of storing it.
        name.setText("Sam <admin>");
        NotificationFolderTest.save(activity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The account still holds its earlier name, which shows the refused name was not kept.
        assertEquals("Sam User", AccountServiceProvider.getAccountService().getAccount().getSelectedFromName());
        ShadowDialog.getLatestDialog().dismiss();

        name.setText("Samuel U.");
        NotificationFolderTest.save(activity);
        // Polls the server's init endpoint until it reports the new name, so the two asserts below
        // run only once the save has reached the server.
        SignedInApp.waitFor(100, () -> SignedInApp.post("/json/option/app/getInit", "").contains("\"selectedFromName\":\"Samuel U.\""));
        assertEquals("Samuel U.", MailRemoteStoreProvider.getLoginStore().getInitData().getSelectedFromName());
        assertEquals("Samuel U.", AccountServiceProvider.getAccountService().getAccount().getSelectedFromName());
    }
}
