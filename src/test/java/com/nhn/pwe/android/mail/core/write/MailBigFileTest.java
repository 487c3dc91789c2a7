package com.nhn.pwe.android.mail.core.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A file over the account's attachment limit (20 MB on the server) becomes a big file: it goes to
 * the big-file server (address, session, precheck, upload) instead of the mail's attachments, and
 * the sent mail is marked as having big files and carries a link that downloads the whole file.
 */
@RunWith(RobolectricTestRunner.class)
public class MailBigFileTest {

    private static final long SIZE = 21L * 1024 * 1024;

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void fileOverTheLimitGoesOutAsABigFileLink() {
        MailMainActivity activity = WriteScreen.open();
        WriteScreen.addRecipient(activity, "friend@example.org");
        WriteScreen.type(activity, "Conference video", "The recording of the talk.");
        Attach.pickFromStorage(activity, Attach.file("talk.mp4", SIZE));
        Attach.send(activity);

        WriteScreen.waitUntilOnServer(WriteScreen.SENT, "Conference video");
        JsonObject sent = null;
        for (JsonElement mail : SignedInApp.serverMails(WriteScreen.SENT)) {
            if ("Conference video".equals(mail.getAsJsonObject().get("subject").getAsString())) {
                sent = mail.getAsJsonObject();
            }
        }
        assertTrue((sent.get("status").getAsLong() & 4096) != 0);
        String body = JsonParser.parseString(SignedInApp.post("/json/read?mailSN=" + sent.get("mailSN").getAsInt()))
                .getAsJsonObject().getAsJsonObject("mailInfo").get("body").getAsString();
        Matcher link = Pattern.compile("href=\"https?://[^/\"]+(/bigfileupload/[^\"]+)\">talk.mp4<").matcher(body);
        assertTrue(body, link.find());
        String file = SignedInApp.post(link.group(1).replace("&amp;", "&"));
        assertEquals(SIZE, file.length());
        assertTrue(file.startsWith("talk.mp4"));
    }
}
