package com.nhn.pwe.android.mail.core.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.richeditor.StickerImageSpan;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The sticker button of the write screen opens the sticker sets that the sticker module keeps on
 * the device; a sticker chosen goes into the body at the cursor and out with the mail as an image.
 */
@RunWith(RobolectricTestRunner.class)
public class MailWriteStickerTest {

    private static final String STICKER_URL = "https://static.mail.example.com/sticker/smile";

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void chosenStickerGoesIntoTheBodyThatIsSent() throws Exception {
        storeStickerSet();
        MailMainActivity activity = WriteScreen.open();
        WriteScreen.addRecipient(activity, "friend@example.org");
        WriteScreen.type(activity, "A sticker for you", "Here it is: ");
        EditText body = (EditText) activity.findViewById(R.id.mailWriteRichEditView);
        body.requestFocus();
        body.setSelection(body.length());
        activity.findViewById(R.id.mailWriteStickerButton).performClick();
        SignedInApp.waitFor(50, () -> activity.findViewById(R.id.mail_write_sticker_grid) != null
                && ((GridView) activity.findViewById(R.id.mail_write_sticker_grid)).getAdapter().getCount() == 1);
        GridView grid = (GridView) activity.findViewById(R.id.mail_write_sticker_grid);
        grid.performItemClick(null, 0, 0);
        SignedInApp.idle();

        StickerImageSpan[] stickers = body.getText().getSpans(0, body.length(), StickerImageSpan.class);
        assertEquals(1, stickers.length);
        assertEquals(STICKER_URL, stickers[0].getSource());
        assertEquals("Here it is: ".length(), body.getText().getSpanStart(stickers[0]));

        shadowOf(activity).clickMenuItem(R.id.actionSend);
        WriteScreen.waitUntilOnServer(WriteScreen.SENT, "A sticker for you");
        int mailSN = SignedInApp.serverMails(WriteScreen.SENT).get(0).getAsJsonObject().get("mailSN").getAsInt();
        JsonObject mail = JsonParser.parseString(SignedInApp.post("/json/read?mailSN=" + mailSN)).getAsJsonObject();
        String sent = mail.getAsJsonObject("mailInfo").get("body").getAsString();
        assertTrue(sent, sent.contains("Here it is: <img src=\"" + STICKER_URL + "\" width=\"20\" height=\"15\">"));
    }

    /**
     * A sticker set as the sticker module leaves it on the device after downloading it: version,
     * metadata and its properties (fresh, so nothing is fetched again), set icons and one 40x30
     * sticker image named by its id.
     */
    private static void storeStickerSet() throws IOException {
        File store = new File(RuntimeEnvironment.getApplication().getFilesDir(), "stickers");
        store.mkdirs();
        Files.write(new File(store, "version.txt").toPath(), "version: 1\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(store, "metadata.xml").toPath(), ("<nhn-stickers><expire>3600</expire>"
                + "<stickerset id=\"faces\" isFree=\"true\"><meta>"
                + "<icon>https://static.mail.example.com/sticker/faces_on.png</icon>"
                + "<icon mode=\"inactive\">https://static.mail.example.com/sticker/faces_off.png</icon><hash>f1</hash></meta>"
                + "<sticker id=\"smile\"><imageurl>" + STICKER_URL + "</imageurl><hash>s1</hash></sticker>"
                + "</stickerset></nhn-stickers>").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(store, "metadata.properties").toPath(), ("currentversion=1\ncurrenttimestamp="
                + System.currentTimeMillis() / 1000 + "\nsmile.hash=s1\n").getBytes(StandardCharsets.UTF_8));
        png(new File(store, "category_faces.png"), 24, 24, Color.BLUE);
        png(new File(store, "category_faces_inactive.png"), 24, 24, Color.GRAY);
        png(new File(store, "smile.png"), 40, 30, Color.YELLOW);
    }

    private static void png(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
