/*
 * Drives the signed-in app through its settings: choosing a folder as the first screen must reach
 * the test mail server and come back into both the account and the login store, and the external
 * POP3 screen must list the server's accounts. clickFolder finds the folder list among the
 * settings lists that share one id by the type of its items.
 */
package com.nhn.works.android.mail;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.provider.store.MailRemoteStoreProvider;
import com.nhn.pwe.android.mail.core.setting.model.MailSettingRemoteModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @BeforeClass
    public static void server() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void firstScreenReachesTheServerAndIsReadBackAndPop3AccountsShow() throws Exception {
        final MailMainActivity activity = SignedInApp.signedIn().get();
        PasscodeTest.openNormalSettings(activity);
        PasscodeTest.clickSetting(activity, "FIRST_SCREEN");
        clickFolder(activity, "Projects");
        activity.onBackPressed();
        // The form is empty but not null, so this is a POST with a form body. It polls the
        // server's read options until they hold "13", moving the looper clock 100 ms between
        // checks for up to 30 s. Only then are the local copies checked.
        SignedInApp.waitFor(100, () -> SignedInApp.post("/json/option/read/get", "").contains("\"13\""));
        assertEquals(13, AccountServiceProvider.getAccountService().getAccount().getAppFirstScreen());
        // The login store's value goes through mailBoxToFolderSN before it is compared with the
        // same 13.
        assertEquals(13, FolderUtils.mailBoxToFolderSN(MailRemoteStoreProvider.getLoginStore().getInitData().getAppFirstScreen()));

        // The external POP3 accounts are listed from the server.
        PasscodeTest.clickSetting(activity, "EXTERNAL_MAIL");
        SignedInApp.waitFor(100, () -> SignedInApp.list(activity, R.id.mailSettingNormalSubListView, MailSettingRemoteModel.ExternalFolderInfo.class) != null);
        ListView pop3 = SignedInApp.list(activity, R.id.mailSettingNormalSubListView, MailSettingRemoteModel.ExternalFolderInfo.class);
        assertEquals("sam@oldmail.example", ((MailSettingRemoteModel.ExternalFolderInfo) pop3.getAdapter().getItem(1)).getAddress());
    }

    static void clickFolder(MailMainActivity activity, final String name) {
        // Several settings lists use this id. Only a shown one whose first data item is a Folder
        // is taken.
        SignedInApp.waitFor(100, () -> SignedInApp.list(activity, R.id.mailSettingNormalSubListView, Folder.class) != null);
        ListView list = SignedInApp.list(activity, R.id.mailSettingNormalSubListView, Folder.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Folder && name.equals(((Folder) item).getFolderName())) {
                // No row view is passed, and both position and id are the adapter index i.
                list.performItemClick(null, i, i);
                SignedInApp.idle(100);
                return;
            }
        }
        // This is reached only when no Folder row has exactly this name, so the comparison is
        // case-sensitive.
        throw new AssertionError("no folder " + name);
    }
}
