/*
 * Calls the write, folder and list remote stores and checks the server's state afterwards through
 * RemoteStores.list and the returned folder lists. The send test follows MailSendTask's order:
 * first the write info for an attach id, then the upload under that id, then the send naming the
 * same id. The folder test adds a folder and finds it in the folder list. The list test sets a
 * mail unread and then read, compares the inbox unread counts, and deletes the mail to the trash.
 */
package com.nhn.works.android.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.model.AttachInfo;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.common.model.AttachmentType;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.common.model.ResultWithFolderList;
import com.nhn.pwe.android.mail.core.common.model.SecurityPeriod;
import com.nhn.pwe.android.mail.core.common.service.send.SendingOperationType;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.folder.model.FolderType;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderRemoteStore;
import com.nhn.pwe.android.mail.core.list.mail.model.MailHeaderRawData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListRemoteStore;
import com.nhn.pwe.android.mail.core.provider.store.MailRemoteStoreProvider;
import com.nhn.pwe.android.mail.core.read.model.MailExtensionData;
import com.nhn.pwe.android.mail.core.write.model.MailWriteInfoModel;
import com.nhn.pwe.android.mail.core.write.service.MailSendTask;
import com.nhn.pwe.android.mail.core.write.service.WriteType;
import com.nhn.pwe.android.mail.core.write.store.MailWriteRemoteStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The write, folder and list-action stores, as MailRemoteStoreProvider builds them, against the mail server replacement. */
@RunWith(RobolectricTestRunner.class)
public class RemoteWriteStoresTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    /** The calls of MailSendTask: write info for the attach id, the upload, then the send. */
    @Test
    public void writeStoreSendWithAnUploadedAttachmentFilesTheMailInSentAndDeliversACopyToTheOwnInbox() throws Exception {
        MailExtensionData mail = new MailExtensionData();
        // The sender is also one of the two recipients, so besides the copy in folder 1 a copy
        // arrives in the own inbox, folder 0.
        mail.getBasicData().setFromAddress(new Address("Sam User", "user@example.com"));
        mail.getBasicData().setToList(new ArrayList<>(Arrays.asList(new Address("Bob Lee", "bob@example.com"),
                new Address("Sam User", "user@example.com"))));
        mail.getBasicData().setSubject("Minutes of the kickoff");
        mail.getBasicData().setSendType(WriteType.TYPE_NEW.getStringValue());
        mail.getBasicData().setSendingOperationType(SendingOperationType.TYPE_SEND);
        mail.setBody("<p>The minutes.</p>");
        mail.setSendKey("send-key-1");
        // The attachment must be a real file, written to the app's cache dir, because its content
        // is what gets uploaded.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "minutes.txt");
        FileUtils.writeStringToFile(file, "Minutes of the kickoff", "UTF-8");
        AttachInfo attachment = new AttachInfo(file, AttachmentType.TYPE_NORMAL);
        attachment.setRealIndex(1);
        mail.setAttachmentModelList(new ArrayList<AttachmentModel>(Arrays.asList(attachment)));
        MailWriteRemoteStore store = MailRemoteStoreProvider.getMailWriteRemoteStore();

        // The attach id comes from the write info, and both the upload and the send below must use
        // this same id for the send to include the uploaded file.
        MailWriteInfoModel info = store.requestMailWriteInfo("new", "", 0, mail.getSendKey());
        assertTrue(store.uploadNormalAttachment(attachment, info.getMailWriteBodyData().getAttachId()).isSuccess());
        Result result = store.requestSendOrSave("Sam User", MailSendTask.ActionType.SEND, mail,
                info.getMailWriteBodyData().getAttachId(), null, "", SecurityPeriod.getNoPeriod(), false);

        assertTrue(result.isSuccess() && result.isSendSuccess());
        // Index 0 is the newest mail, since lists come newest first, so it is the one just sent.
        MailHeaderRawData sent = RemoteStores.list(1).getMailDataList().get(0);
        assertEquals("Minutes of the kickoff", sent.getSubject());
        // Both recipients are kept on the sent copy.
        assertEquals(2, sent.getToList().size());
        assertEquals("minutes.txt", sent.getAttachInfoList().get(0).getFilename());
        MailHeaderRawData received = RemoteStores.list(0).getMailDataList().get(0);
        assertEquals("Minutes of the kickoff", received.getSubject());
        assertEquals("user@example.com", received.getFromAddress().getAddress());
    }

    @Test
    public void folderStoreAddShowsTheNewFolderInTheList() throws Exception {
        MailFolderRemoteStore store = MailRemoteStoreProvider.getMailFolderRemoteStore();

        // The name contains "&", which must survive the request encoding for the exact name to be
        // found below.
        store.addFolder("Receipts & Bills");

        Folder added = null;
        // The loop keeps the last match; if there is none, added stays null and assertNotNull
        // fails.
        for (Folder folder : store.getFolderList("en_US", "Y", "Y").getFolderList()) {
            if ("Receipts & Bills".equals(folder.getFolderName())) {
                added = folder;
            }
        }
        assertNotNull(added);
        assertEquals(FolderType.USER, added.getFolderType());
        // A new user folder starts with no mails.
        assertEquals(0, added.getTotalCount());
    }

    @Test
    public void listStoreReadChangesTheFolderCountsAndDeleteMovesToTrash() throws Exception {
        MailListRemoteStore store = MailRemoteStoreProvider.getMailListRemoteStore();
        MailHeaderRawData unread = null;
        for (MailHeaderRawData mail : RemoteStores.list(0).getMailDataList()) {
            if ("Quarterly report".equals(mail.getSubject())) {
                unread = mail;
            }
        }
        Set<MailID> ids = new HashSet<>(Collections.singleton(new MailID(unread.getMailSN(), unread.getThreadId(), 0)));
        // Setting the mail unread first gives a known starting point whatever earlier tests left,
        // and the returned folder list supplies the inbox unread count; reading it must then lower
        // that count by one, for example from 3 to 2.
        int inboxUnread = inbox(store.updateMailListToRead(ids, false)).getUnreadCount();

        ResultWithFolderList afterRead = store.updateMailListToRead(ids, true);
        // Deleting from folder 0 must move the mail into folder 4, the trash, and out of the
        // inbox, as the last two assertions check.
        store.deleteMailList(ids, 0);

        assertEquals(inboxUnread - 1, inbox(afterRead).getUnreadCount());
        assertTrue(RemoteStores.subjects(RemoteStores.list(4)).contains("Quarterly report"));
        assertTrue(!RemoteStores.subjects(RemoteStores.list(0)).contains("Quarterly report"));
    }

    /**
     * Picks folder SN 0 from a store result's folder list, failing with an AssertionError when it
     * is missing.
     */
    private static Folder inbox(ResultWithFolderList result) {
        for (Folder folder : result.getFolderList()) {
            if (folder.getFolderSN() == 0) {
                return folder;
            }
        }
        throw new AssertionError("no inbox in the folder list");
    }
}
