/*
 * Checks that a download-restricted account can preview attachments but starts no download.
 * tapAttachment opens a page's attachment drawer and taps a file by name, and preview finds the
 * preview dialog if one is shown. fetch reads a URL's whole body so the test can compare what a
 * preview points at with what the server serves. An image preview is read from the HTML loaded
 * into the web view, and a document preview from the viewer URL the web view loads. A file with no
 * preview only raises a toast. At the end, the queue of started services is searched for an
 * attachment download.
 */
package com.nhn.pwe.android.mail.core.read;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.front.AttachmentViewDialog;
import com.nhn.pwe.android.mail.core.common.model.AttachInfo;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.read.front.MailReadViewPager;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReadAttachmentPreviewTest {

    /** The account is download-restricted on the server before the app signs in. */
    @BeforeClass
    public static void restrictedAccount() throws Exception {
        TestMailServer.start().setDownloadRestricted(true);
    }

    /** Opens the page's attachment drawer and taps the attachment with this name. */
    private static void tapAttachment(View page, String name) {
        // Clicking the attachment area opens the drawer.
        page.findViewById(R.id.mailReadPageAttachmentLayout).performClick();
        View pagerItem = page;
        // Climbs to the pager's direct child, because the drawer list is looked up from there and
        // not from the page view.
        while (!(pagerItem.getParent() instanceof MailReadViewPager)) {
            pagerItem = (View) pagerItem.getParent();
        }
        final View drawerHost = pagerItem;
        // The wait needs a list view, an adapter and at least one row before the list is searched.
        SignedInApp.waitFor(50, () -> {
            ListView list = (ListView) drawerHost.findViewById(R.id.mailReadAttachmentListView);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        ListView list = (ListView) drawerHost.findViewById(R.id.mailReadAttachmentListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares the file name exactly with each AttachInfo item and taps the first match.
            if (name.equals(((AttachInfo) list.getAdapter().getItem(i)).getFilename())) {
                // Uses a freshly built row view for that position, so the row need not be on
                // screen.
                list.getAdapter().getView(i, null, list).findViewById(R.id.mailReadAttachmentFrameLayout).performClick();
                // Idling lets the work that follows the tap run before the caller checks for a
                // dialog or toast.
                SignedInApp.idle();
                return;
            }
        }
        // Reached only when no item has that name.
        throw new AssertionError(name + " is not listed");
    }

    /**
     * Returns null when no preview dialog is shown.
     */
    private static AttachmentViewDialog preview(MailMainActivity activity) {
        return (AttachmentViewDialog) activity.getSupportFragmentManager().findFragmentByTag(AttachmentViewDialog.TAG);
    }

    private static byte[] fetch(String url) throws Exception {
        // Try-with-resources closes the stream even when reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void restrictedAccountPreviewsImagesAndDocumentsAndDownloadsNothing() throws Exception {
        final MailMainActivity activity = SignedInApp.signedIn().get();
        // With the storage permission granted, a missing permission cannot explain why no download
        // starts, which the end of the test checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReadScreen.tapMail(activity, 5);
        View page = ReadScreen.awaitPage(activity, "Quarterly report");

        // chart.png: the preview shows the image as the server sends it
        tapAttachment(page, "chart.png");
        SignedInApp.waitFor(50, () -> preview(activity) != null && preview(activity).getView() != null);
        WebView web = (WebView) preview(activity).getView().findViewById(R.id.attachmentWebView);
        // The shadow records the HTML last passed to loadDataWithBaseURL, and the first src
        // attribute in it holds the image URL.
        Matcher image = Pattern.compile("src=\"([^\"]+)\"").matcher(shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertTrue(image.find());
        assertTrue(image.group(1), image.group(1).contains("/file/download/each?mailSN=5&attachIndex="));
        // The URL sits HTML-escaped inside the attribute, so &amp; is turned back into & before
        // its domain parameter is read.
        assertEquals(ContextProvider.getApplication().getConfiguration().getMailDomain(),
                Uri.parse(image.group(1).replace("&amp;", "&")).getQueryParameter("domain"));
        // The bytes the server serves at that URL must equal the expected image, given here in
        // Base64.
        assertArrayEquals(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAACAAAAAYCAIAAAAUMWhjAAAAOklEQVR42mP4RWPAMGoBLSzoqahAQ6MWjFqAC0RVLEBDoxZQaMG+igA0NGws0Kg4gYZGLRi1YGRZAABqk/pLRDBwkAAAAABJRU5ErkJggg=="),
                fetch(image.group(1).replace("&amp;", "&")));
        // The image preview comes with this toast.
        assertEquals("The preview may look different from the original file.", SignedInApp.latestToast());
        ((DialogFragment) preview(activity)).dismiss();
        // dismiss() commits the dialog's removal through a fragment transaction that runs later;
        // idling runs it so that preview() finds no dialog after the next tap.
        SignedInApp.idle();

        // report.csv has no preview: only the restriction toast
        tapAttachment(page, "report.csv");
        // A CSV file gets no preview dialog; only the toast tells of the restriction.
        assertNull(preview(activity));
        assertEquals("This attachment is restricted and can only be previewed.", SignedInApp.latestToast());

        // agenda.txt of the kickoff mail (two pages on): the document viewer gets the document from the server
        MailReadViewPager pager = (MailReadViewPager) activity.findViewById(R.id.mailReadViewPager);
        // Moves the pager directly instead of swiping.
        pager.setCurrentItem(pager.getCurrentItem() + 2);
        View kickoff = ReadScreen.awaitPage(activity, "Project kickoff");
        tapAttachment(kickoff, "agenda.txt");
        SignedInApp.waitFor(50, () -> preview(activity) != null && preview(activity).getView() != null);
        web = (WebView) preview(activity).getView().findViewById(R.id.attachmentWebView);
        // The document viewer receives the file's address in its url query parameter, which
        // getQueryParameter decodes.
        String document = Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("url");
        // The link points at an attachment of mail 2, the kickoff mail.
        assertTrue(document, document.contains("/file/download/each?mailSN=2&attachIndex="));
        assertEquals("Kickoff agenda\n1. Goals\n2. Team and roles\n3. Timeline\n4. Questions\n",
                new String(fetch(document), StandardCharsets.UTF_8));

        // no download was started on any tap
        Intent started;
        // Each call to getNextStartedService takes one intent off the queue of started services
        // until the queue is empty, so every service started during the test is checked.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // A service whose class name contains AttachDownload would mean a download began.
            assertTrue(started.toString(), !started.getComponent().getClassName().contains("AttachDownload"));
        }
    }
}
