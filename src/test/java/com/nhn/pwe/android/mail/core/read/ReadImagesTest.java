/*
 * Tests the hide-images option, which is switched on in the test server's stored settings before
 * any sign-in. A mail's images stay hidden behind a link until it is tapped. A second tap makes
 * the server stop hiding images, which the test checks through the app's own remote store.
 */
package com.nhn.pwe.android.mail.core.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.provider.store.MailRemoteStoreProvider;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReadImagesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // the account's "hide images" option on, as the server keeps it (the app only reads it)
        Object settings = ReflectionHelpers.getField(ReflectionHelpers.getField(TestMailServer.start(), "store"), "settings");
        ReflectionHelpers.setField(settings, "hideImageUse", true);
    }

    @Test
    public void imagesHiddenUntilAskedThenAlwaysShownForTheSender() throws Exception {
        final MailMainActivity activity = SignedInApp.signedIn().get();
        ReadScreen.tapMail(activity, 1);
        View page = ReadScreen.awaitPage(activity, "Welcome to the team");
        final TextView showImages = (TextView) page.findViewById(R.id.mailReadPageShowImageTextView);
        SignedInApp.waitFor(50, showImages::isShown);
        // Hidden images keep their source under data-hidden-src, so this marker proves they were
        // not loaded.
        assertTrue(ReadScreen.body(page).contains("data-hidden-src="));

        // The first tap shows the images on this page only and relabels the link as the
        // always-show choice.
        showImages.performClick();
        SignedInApp.waitFor(50, () -> ReadScreen.body(page).contains("<img src=\"data:image/png"));
        assertEquals(activity.getString(R.string.read_always_show_images), showImages.getText().toString());

        // The second tap hides the link and sends the always-show choice to the server, which the
        // wait below polls for.
        showImages.performClick();
        assertFalse(showImages.isShown());
        SignedInApp.waitFor(50, () -> {
            try {
                return !MailRemoteStoreProvider.getMailReadRemoteStore().read(1, "", false, false, 1, 1, 0, "").isHideImage();
            } catch (Exception e) {
                // Wraps the checked exception because the lambda cannot throw it, and the test
                // still fails.
                throw new AssertionError(e);
            }
        });
    }
}
