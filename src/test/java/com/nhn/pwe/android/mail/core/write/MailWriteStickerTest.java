package com.nhn.pwe.android.mail.core.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nhn.pwe.android.mail.core.AppConfiguration;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.richeditor.StickerImageSpan;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The first press of the write screen's sticker button downloads the sticker sets through the
 * sticker module (version, metadata XML, set icons, sticker images) from the server replacement; a
 * sticker chosen goes into the body at the cursor and out with the mail as an image.
 */
@RunWith(RobolectricTestRunner.class)
public class MailWriteStickerTest {

    private static String stickerUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
        stickerUrl = System.getProperty(AppConfiguration.MAIL_SERVER_URL_PROPERTY) + "/sticker/smile";
    }

    @Test
    public void chosenStickerGoesIntoTheBodyThatIsSent() throws Exception {
        MailMainActivity activity = WriteScreen.open();
        WriteScreen.addRecipient(activity, "friend@example.org");
        WriteScreen.type(activity, "A sticker for you", "Here it is: ");
        EditText body = (EditText) activity.findViewById(R.id.mailWriteRichEditView);
        body.requestFocus();
        body.setSelection(body.length());
        activity.findViewById(R.id.mailWriteStickerButton).performClick();
        // The grid shows the one sticker of the downloaded set once its image has arrived in place
        // of the placeholder. (Its size tells nothing here: the host reads the copy that the
        // sticker cache stores back at a made-up size.)
        SignedInApp.waitFor(50, () -> {
            GridView grid = (GridView) activity.findViewById(R.id.mail_write_sticker_grid);
            Drawable image = grid == null || grid.getChildCount() == 0 ? null : ((ImageView) grid.getChildAt(0)).getDrawable();
            return image instanceof BitmapDrawable && shadowOf(image).getCreatedFromResId() != R.drawable.icon_non_image
                    && grid.getAdapter().getCount() == 1;
        });
        GridView grid = (GridView) activity.findViewById(R.id.mail_write_sticker_grid);
        grid.performItemClick(null, 0, 0);
        SignedInApp.idle();

        StickerImageSpan[] stickers = body.getText().getSpans(0, body.length(), StickerImageSpan.class);
        assertEquals(1, stickers.length);
        assertEquals(stickerUrl, stickers[0].getSource());
        assertEquals("Here it is: ".length(), body.getText().getSpanStart(stickers[0]));

        shadowOf(activity).clickMenuItem(R.id.actionSend);
        WriteScreen.waitUntilOnServer(WriteScreen.SENT, "A sticker for you");
        int mailSN = SignedInApp.serverMails(WriteScreen.SENT).get(0).getAsJsonObject().get("mailSN").getAsInt();
        JsonObject mail = JsonParser.parseString(SignedInApp.post("/json/read?mailSN=" + mailSN)).getAsJsonObject();
        String sent = mail.getAsJsonObject("mailInfo").get("body").getAsString();
        assertTrue(sent, sent.contains("Here it is: <img src=\"" + stickerUrl + "\" width=\"20\" height=\"15\">"));
    }
}
