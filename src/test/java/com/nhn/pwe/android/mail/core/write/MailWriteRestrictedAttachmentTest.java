/*
 * Runs against a server whose account has restricted downloads. It opens mail 5, forwards it and
 * taps two of its attachments in the write screen. The image opens AttachmentViewDialog, with the
 * server's single-attachment download URL in its WebView and a long toast about the preview. The
 * CSV opens no dialog and shows only the restriction toast. At the end, the started-service queue
 * is drained to show that no attachment download service ran. tapAttachment finds a row by file
 * name, and preview finds the dialog by its tag.
 */
package com.nhn.pwe.android.mail.core.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.pwe.android.mail.core.AppConfiguration;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.front.AttachmentViewDialog;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.read.ReadScreen;
import com.nhn.pwe.android.mail.core.write.front.MailWriteFragment;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The write screen keeps a download-restricted account's rule for a forwarded mail's attachments. */
@RunWith(RobolectricTestRunner.class)
public class MailWriteRestrictedAttachmentTest {

    @BeforeClass
    public static void restrictedAccount() throws Exception {
        // Set once for the class, so every test here runs with downloads restricted.
        TestMailServer.start().setDownloadRestricted(true);
    }

    /** Taps the thumbnail of the attachment with this name in the write screen's attachment list. */
    private static void tapAttachment(MailMainActivity activity, String name) {
        // For the row whose file name matches, a fresh item view is taken from the adapter and its
        // thumbnail is clicked.
        ListView list = (ListView) WriteScreen.fragment(activity).getView().findViewById(R.id.mailWriteDrawerAttachList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((AttachmentModel) list.getAdapter().getItem(i)).getFilename())) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.writeAttachItemThumbnailView).performClick();
                SignedInApp.idle();
                return;
            }
        }
        // Reached only when no row has the name, so a missing attachment fails the test with that
        // name in the message.
        throw new AssertionError(name + " is not listed");
    }

    private static AttachmentViewDialog preview(MailMainActivity activity) {
        // Returns null while no dialog with that tag is attached.
        return (AttachmentViewDialog) activity.getSupportFragmentManager().findFragmentByTag(AttachmentViewDialog.TAG);
    }

    @Test
    public void forwardedImagePreviewsOtherTypesOnlyToastAndNothingDownloads() {
        final MailMainActivity activity = SignedInApp.signedIn().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // on Wi-Fi a download would start at once, without asking about the data charge
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ReadScreen.tapMail(activity, 5);
        ReadScreen.awaitPage(activity, "Quarterly report");
        // Forward is chosen through the options-menu callback with a stand-alone menu item.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.actionForward));
        // The write fragment can be present before its subject is filled, so the test waits for
        // both.
        SignedInApp.waitFor(50, () -> SignedInApp.hasFragment(activity, MailWriteFragment.class)
                && "FW: Quarterly report".contentEquals(((TextView) activity.findViewById(R.id.mailWriteTitle)).getText()));
        // Opens the write screen's attachment list before its rows are tapped.
        WriteScreen.fragment(activity).getView().findViewById(R.id.attachClip).performClick();
        SignedInApp.idle(300);

        // chart.png opens the preview with the notice that it may differ from the file
        tapAttachment(activity, "chart.png");
        SignedInApp.waitFor(50, () -> preview(activity) != null && preview(activity).getView() != null);
        WebView web = (WebView) preview(activity).getView().findViewById(R.id.attachmentWebView);
        String image = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The image src is the server URL from the system property, followed by the
        // single-attachment download path for mail 5, attachment index 2.
        assertTrue(image, image.contains("src=\"" + System.getProperty(AppConfiguration.MAIL_SERVER_URL_PROPERTY) + "/file/download/each?mailSN=5&attachIndex=2&"));
        assertEquals("The preview may look different from the original file.", SignedInApp.latestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        ((DialogFragment) preview(activity)).dismiss();
        // dismiss commits a fragment transaction. Idling runs it, so preview() returns null for
        // the check after the next tap.
        SignedInApp.idle();

        // report.csv has no preview: only the restriction toast
        tapAttachment(activity, "report.csv");
        assertNull(preview(activity));
        assertEquals("This attachment is restricted and can only be previewed.", SignedInApp.latestToast());

        // no download was started
        Intent started;
        // Takes every started service off the queue one by one until null. None of them may be the
        // attachment download service.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            assertTrue(started.toString(), !started.getComponent().getClassName().contains("AttachDownload"));
        }
    }
}
