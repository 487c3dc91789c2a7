/*
 * Signs in, then sends two outside intents through openFromOutside: a mailto: view and a text/html
 * share carrying a file. Each resolves the intent against the manifest, starts the launcher
 * activity, builds the main activity from the intent that the launcher starts, and returns the
 * write fragment's view, whose fields the test reads back. The mailto case checks subject, To, Cc
 * and body taken from the URI's query. The share case checks subject, body with the HTML tags
 * dropped, no recipients and one attachment.
 */
package com.nhn.pwe.android.mail.core.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.front.AddressControllerView;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.write.front.MailWriteFragment;
import com.nhn.works.android.mail.MainSplashActivity;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A mailto: link and a share from another app reach the app through its launcher activity, which
 * hands them to the main activity; WriteIntentSchemeParser fills the write screen from them.
 */
@RunWith(RobolectricTestRunner.class)
public class MailWriteIntentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void mailtoLinkAndShareOpenTheWriteScreenFilledIn() throws Exception {
        SignedInApp.signedIn();
        // Granted before the share, whose attachment is a file in the app's external files
        // directory.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent mailto = new Intent(Intent.ACTION_VIEW,
                Uri.parse("mailto:friend@example.org?cc=boss@example.org&subject=Hello%20there&body=See%20you%20soon"));
        View write = openFromOutside(mailto);
        assertEquals("Hello there", text(write, R.id.mailWriteTitle));
        assertEquals(List.of("friend@example.org"), addresses(write, R.id.mailReadToAddressView));
        assertEquals(List.of("boss@example.org"), addresses(write, R.id.mailReadCcAddressView));
        // startsWith allows the body to hold more after the given text; on failure the message
        // shows the whole body.
        assertTrue(text(write, R.id.mailWriteRichEditView), text(write, R.id.mailWriteRichEditView).startsWith("See you soon"));

        // The file is written to the app's external files directory and passed as a file: URI in
        // EXTRA_STREAM.
        File note = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "note.txt");
        Files.write(note.toPath(), "shared file".getBytes(StandardCharsets.UTF_8));
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/html")
                .putExtra(Intent.EXTRA_SUBJECT, "A page for you")
                .putExtra(Intent.EXTRA_TEXT, "<b>Read this</b> page")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(note));
        write = openFromOutside(share);
        assertEquals("A page for you", text(write, R.id.mailWriteTitle));
        // The <b> tags of the HTML text are gone from the body, leaving "Read this page".
        assertTrue(text(write, R.id.mailWriteRichEditView), text(write, R.id.mailWriteRichEditView).startsWith("Read this page"));
        assertEquals(List.of(), addresses(write, R.id.mailReadToAddressView));
        ListView attachments = (ListView) write.findViewById(R.id.mailWriteDrawerAttachList);
        assertEquals(1, attachments.getAdapter().getCount());
        assertEquals("note.txt", ((AttachmentModel) attachments.getAdapter().getItem(0)).getFilename());
    }

    /**
     * Resolves the intent as Android does against the manifest, starts the launcher activity with
     * it and the main activity that it starts in turn; returns the write screen shown.
     */
    private static View openFromOutside(Intent intent) {
        // Exactly one activity must match the intent, and it must be the launcher activity.
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(1, handlers.size());
        assertEquals(MainSplashActivity.class.getName(), handlers.get(0).activityInfo.name);
        // setup() takes the launcher activity through its creation lifecycle. The intent it starts
        // next is the one for the main activity, which is then built from that intent unchanged.
        MainSplashActivity splash = Robolectric.buildActivity(MainSplashActivity.class, intent).setup().get();
        Intent main = shadowOf(splash).getNextStartedActivity();
        MailMainActivity activity = Robolectric.buildActivity(MailMainActivity.class, main).setup().get();
        // The write fragment is added after the main activity handles the intent, so the test
        // waits for it.
        SignedInApp.waitFor(50, () -> SignedInApp.hasFragment(activity, MailWriteFragment.class));
        return WriteScreen.fragment(activity).getView();
    }

    private static String text(View write, int id) {
        // Each id passed here is an EditText: the subject or the rich body view.
        return ((EditText) write.findViewById(id)).getText().toString();
    }

    /**
     * Collects the address strings of one recipient row in their order, without the names.
     */
    private static List<String> addresses(View write, int id) {
        List<String> addresses = new ArrayList<>();
        for (Address address : ((AddressControllerView) write.findViewById(id)).getAddressList()) {
            addresses.add(address.getAddress());
        }
        return addresses;
    }
}
