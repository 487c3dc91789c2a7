package com.nhn.works.android.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nhn.pwe.android.mail.core.common.exception.ServerNotExistMailException;
import com.nhn.pwe.android.mail.core.common.model.AttachInfo;
import com.nhn.pwe.android.mail.core.list.mail.model.MailHeaderRawData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailListModel;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListRemoteStore;
import com.nhn.pwe.android.mail.core.provider.store.MailRemoteStoreProvider;
import com.nhn.pwe.android.mail.core.read.model.ReadMailModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The list, read and search stores, as MailRemoteStoreProvider builds them, against the mail server replacement. */
@RunWith(RobolectricTestRunner.class)
public class RemoteListStoresTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void mailListStoreListsTheSeededInboxNewestFirst() throws Exception {
        MailListModel inbox = RemoteStores.list(0);

        List<String> subjects = RemoteStores.subjects(inbox);
        assertEquals(7, inbox.getTotalCount());
        assertEquals("Approval request: travel expenses", subjects.get(0));
        assertTrue(subjects.containsAll(Arrays.asList("Quarterly report", "Welcome to the team")));
        long previous = Long.MAX_VALUE;
        for (MailHeaderRawData mail : inbox.getMailDataList()) {
            assertEquals(0, mail.getFolderSN());
            assertTrue(mail.getReceivedTime() <= previous);
            previous = mail.getReceivedTime();
        }
    }

    @Test
    public void readStoreReadsTheBodyAndAttachmentsOfAMail() throws Exception {
        int sn = mailSN("Quarterly report");

        ReadMailModel read = MailRemoteStoreProvider.getMailReadRemoteStore().read(sn, "", false, false, 1, 1, 0, "");

        assertEquals(sn, read.getMailInfo().getMailSN());
        assertTrue(read.getMailInfo().getBody().contains("quarterly report and the sales chart"));
        List<String> names = new ArrayList<>();
        for (AttachInfo attach : read.getAttachInfoList()) {
            names.add(attach.getFilename());
        }
        assertEquals(Arrays.asList("report.csv", "chart.png"), names);
    }

    @Test
    public void searchStoreFindsMatchingMailsAndMarksVipSenders() throws Exception {
        MailListModel found = MailRemoteStoreProvider.getMailSearchRemoteStore().searchMails(-1, "all", "spec", 0, 1, 1, 0,
                "false", MailListRemoteStore.ListPreviewMode.PREVIEW_MODE_BODY_ATTACH, RemoteStores.timeSyncInfo(-1));

        assertEquals(Arrays.asList("Spec v2"), RemoteStores.subjects(found));
        assertTrue(found.getMailDataList().get(0).isFromVip());
    }

    @Test
    public void readingAMailThatDoesNotExistThrowsServerNotExistMailException() throws Exception {
        try {
            MailRemoteStoreProvider.getMailReadRemoteStore().read(99999, "", false, false, 1, 1, 0, "");
            fail("read of a missing mail returned");
        } catch (ServerNotExistMailException expected) {
        }
    }

    private static int mailSN(String subject) throws Exception {
        for (MailHeaderRawData mail : RemoteStores.list(0).getMailDataList()) {
            if (subject.equals(mail.getSubject())) {
                return mail.getMailSN();
            }
        }
        throw new AssertionError(subject + " is not in the inbox");
    }
}
