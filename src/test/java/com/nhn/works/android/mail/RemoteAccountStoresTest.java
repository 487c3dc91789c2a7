/*
 * Calls the login and contact remote stores directly, with no activity, against the test mail
 * server started once per class. The login test checks the login result and then reads the init
 * data for the seeded user's email and name. The contact test runs a partial-name search and
 * checks the single match and its fields.
 */
package com.nhn.works.android.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nhn.pwe.android.mail.core.common.model.InitConfigModel;
import com.nhn.pwe.android.mail.core.common.service.contact.model.ContactModel;
import com.nhn.pwe.android.mail.core.common.service.contact.model.ContactSearchModel;
import com.nhn.pwe.android.mail.core.provider.store.MailRemoteStoreProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login and contact stores, as MailRemoteStoreProvider builds them, against the mail server replacement. */
@RunWith(RobolectricTestRunner.class)
public class RemoteAccountStoresTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void loginStoreChecksTheLoginAndReadsTheAccountSettings() throws Exception {
        // The login result is asserted before getInitData, so a failed login shows up here rather
        // than as wrong account data.
        assertTrue(MailRemoteStoreProvider.getLoginStore().checkLogin().isSuccess());

        InitConfigModel init = MailRemoteStoreProvider.getLoginStore().getInitData();

        assertEquals("user@example.com", init.getUserEmail());
        assertEquals("Sam User", init.getUserName());
    }

    /** The call of SearchContactTask. */
    @Test
    public void contactStoreSearchesContactsByName() throws Exception {
        // "ali" is only part of a name; the seeded contacts yield exactly one match, page 1 with a
        // page size of 10.
        ContactModel.SearchedAdapter found = MailRemoteStoreProvider.getContactApiRemoteStore()
                .search("ali", "name", "asc", 10, "nameOrEmail", 1);

        assertEquals(1, found.getData().length);
        ContactSearchModel alice = found.getData()[0];
        assertEquals("Alice Kim", alice.getName());
        assertEquals("alice@example.com", alice.getEmail());
        // The seeded contact is marked important, which the store reports as "Y".
        assertEquals("Y", alice.getImportantContactYn());
    }
}
