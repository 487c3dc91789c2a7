/*
 * Exercises the list, read, conversation, read-status, attachment and search remote stores against
 * the seeded server, each through the instance MailRemoteStoreProvider returns. RemoteStores.list
 * fetches a folder's first page. The private mailSN looks up an inbox SN by subject, which the
 * read and attachment tests pass on. Two tests cover the error paths: a missing mail raises
 * ServerNotExistMailException, and a 404 answer raises ServerException with the status in its
 * message.
 */
package com.nhn.works.android.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nhn.pwe.android.mail.core.common.exception.ServerException;
import com.nhn.pwe.android.mail.core.common.exception.ServerNotExistMailException;
import com.nhn.pwe.android.mail.core.common.model.AttachInfo;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.list.mail.model.MailHeaderRawData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailListModel;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListRemoteStore;
import com.nhn.pwe.android.mail.core.list.receipt.item.store.ReadStatusListData;
import com.nhn.pwe.android.mail.core.provider.store.MailRemoteStoreProvider;
import com.nhn.pwe.android.mail.core.read.model.ReadMailModel;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.client.Response;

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
        // The total of 7 comes from the server's seed, and SenderViewTest relies on the same count
        // of inbox rows.
        assertEquals(7, inbox.getTotalCount());
        assertEquals("Approval request: travel expenses", subjects.get(0));
        assertTrue(subjects.containsAll(Arrays.asList("Quarterly report", "Welcome to the team")));
        // Received times must not increase down the list; starting from Long.MAX_VALUE lets the
        // first mail pass.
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
        // The attachment order matters: the thumbnail tests below take index 0 as report.csv and
        // index 1 as chart.png.
        assertEquals(Arrays.asList("report.csv", "chart.png"), names);
    }

    /** The calls of SyncConversationGroupListTask and SyncConversationMailListTask. */
    @Test
    public void conversationStoreGroupsAThreadAndListsItsMails() throws Exception {
        // In conversation mode a thread is a single row, so a frequency of 1 shows that the
        // thread's three mails are not listed separately.
        MailListModel groups = MailRemoteStoreProvider.getConversationRemoteStore().requestRemoteMailList(0,
                MailListRemoteStore.ListViewMode.VIEW_MODE_CONVERSATION, MailListRemoteStore.ListPreviewMode.PREVIEW_MODE_BODY_ATTACH,
                SyncInfo.createConversationSyncInfo(0), new MailListRemoteStore.OptionParams());
        List<String> subjects = RemoteStores.subjects(groups);
        assertEquals(1, Collections.frequency(subjects, "Re: Project kickoff"));
        MailHeaderRawData kickoff = groups.getMailDataList().get(subjects.indexOf("Re: Project kickoff"));
        assertEquals(3, kickoff.getThreadTotalCount());

        // The group row's SN and thread id select the thread; the expected list puts the two
        // replies before the original.
        MailListModel thread = MailRemoteStoreProvider.getConversationRemoteStore().requestRemoteConversationMailList(1, 1, 0, false,
                MailListRemoteStore.ListPreviewMode.PREVIEW_MODE_BODY_ATTACH,
                SyncInfo.createThreadSyncInfo(0, kickoff.getMailSN(), kickoff.getThreadId()));

        assertEquals(Arrays.asList("Re: Project kickoff", "Re: Project kickoff", "Project kickoff"), RemoteStores.subjects(thread));
    }

    /** The call of SyncReadStatusListTask. */
    @Test
    public void readStatusStoreCountsTheReadReceiptsOfSentMail() throws Exception {
        // If no sent mail has this subject, sn stays -1, weekly stays null, and the assertions
        // below fail with an exception.
        int sn = -1;
        for (MailHeaderRawData mail : RemoteStores.list(1).getMailDataList()) {
            // The loop keeps the last match rather than stopping at the first.
            sn = "Weekly update".equals(mail.getSubject()) ? mail.getMailSN() : sn;
        }

        ReadStatusListData weekly = null;
        for (ReadStatusListData data : MailRemoteStoreProvider.getReadStatusRemoteStore()
                .getReadStatusList(1, 1, 0, RemoteStores.timeSyncInfo(1).getRequestParams()).getReadStatusDataList()) {
            weekly = data.getMailSN() == sn ? data : weekly;
        }

        assertEquals(3, weekly.getReceiverCount());
        assertEquals(1, weekly.getReadCount());
        // With one of three receivers having read, the total status comes back as "NOT_READ".
        assertEquals("NOT_READ", weekly.getTotalStatus());
    }

    /** The call of LoadRemoteThumbnailTask, with the attachment as the read store gives it. */
    @Test
    public void attachmentStoreMakesAThumbnailOfAnImageAttachment() throws Exception {
        ReadMailModel read = MailRemoteStoreProvider.getMailReadRemoteStore().read(mailSN("Quarterly report"), "", false, false, 1, 1, 0, "");
        // Index 1 is chart.png, per the order asserted in the read test.
        AttachInfo chart = read.getAttachInfoList().get(1);

        Response response = MailRemoteStoreProvider.getAttachmentRemoteStore().getAttachmentThumbnail(chart.getMailSN(),
                chart.getMimeSN(), 16, 16, chart.getContentOffset(), chart.getContentSize(), chart.getContentType());

        // ImageIO.read returns null for data it cannot decode, so a body that is not an image
        // fails at getWidth.
        BufferedImage thumbnail = ImageIO.read(response.getBody().in());
        assertEquals(16, thumbnail.getWidth());
        // 16 by 16 was requested, yet 16 by 12 is expected: the image is not stretched to the
        // requested square.
        assertEquals(12, thumbnail.getHeight());
    }

    @Test
    public void searchStoreFindsMatchingMailsAndMarksVipSenders() throws Exception {
        // "spec" matches only "Spec v2" in the seed, and that mail's sender is flagged as VIP.
        MailListModel found = MailRemoteStoreProvider.getMailSearchRemoteStore().searchMails(-1, "all", "spec", 0, 1, 1, 0,
                "false", MailListRemoteStore.ListPreviewMode.PREVIEW_MODE_BODY_ATTACH, RemoteStores.timeSyncInfo(-1));

        assertEquals(Arrays.asList("Spec v2"), RemoteStores.subjects(found));
        assertTrue(found.getMailDataList().get(0).isFromVip());
    }

    @Test
    public void readingAMailThatDoesNotExistThrowsServerNotExistMailException() throws Exception {
        try {
            // 99999 is an SN the seed does not contain.
            MailRemoteStoreProvider.getMailReadRemoteStore().read(99999, "", false, false, 1, 1, 0, "");
            fail("read of a missing mail returned");
        } catch (ServerNotExistMailException expected) {
        }
    }

    /** A status other than 2xx, here 404 for the thumbnail of a file that is no image, is the server's error. */
    @Test
    public void anErrorStatusFromTheServerIsAServerException() throws Exception {
        // Index 0 is report.csv, a file with no image to make a thumbnail from.
        AttachInfo report = MailRemoteStoreProvider.getMailReadRemoteStore().read(mailSN("Quarterly report"), "", false, false, 1, 1, 0, "")
                .getAttachInfoList().get(0);
        try {
            MailRemoteStoreProvider.getAttachmentRemoteStore().getAttachmentThumbnail(report.getMailSN(), report.getMimeSN(), 16, 16,
                    report.getContentOffset(), report.getContentSize(), report.getContentType());
            fail("the thumbnail of report.csv returned");
        } catch (ServerException expected) {
            // The message is compared in full, so the store's error wording is part of what is
            // tested.
            assertEquals("protocol error. status = 404 reason = Not Found", expected.getMessage());
        }
    }

    /**
     * Searches only the inbox's first page; the AssertionError fails the calling test with the
     * subject named.
     */
    private static int mailSN(String subject) throws Exception {
        for (MailHeaderRawData mail : RemoteStores.list(0).getMailDataList()) {
            if (subject.equals(mail.getSubject())) {
                return mail.getMailSN();
            }
        }
        throw new AssertionError(subject + " is not in the inbox");
    }
}
