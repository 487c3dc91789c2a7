package com.nhn.pwe.android.mail.core.read;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.model.MailStatusUtil;
import com.nhn.pwe.android.mail.core.provider.store.MailRemoteStoreProvider;
import com.nhn.works.android.mail.SignedInApp;

import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/**
 * What the read tests share: opening a mail from the inbox on screen, finding the read page that
 * shows a mail, and asking the server replacement about a mail.
 */
public final class ReadScreen {

    private ReadScreen() {
    }

    /** Waits for the inbox list and taps the mail with this SN in it. */
    public static void tapMail(final MailMainActivity main, int mailSN) {
        // a person taps no faster than the list's half-second event throttle lets through
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        SignedInApp.waitFor(50, () -> SignedInApp.listAdapter(main) != null && SignedInApp.listAdapter(main).getCount() > 0);
        ListView list = (ListView) main.findViewById(R.id.mailListListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == mailSN) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, mailSN);
                return;
            }
        }
        throw new AssertionError("mail " + mailSN + " is not in the list");
    }

    /** The read page showing this subject, once its body is in the web view; null before. */
    static View page(View view, String subject) {
        if (view.getId() == R.id.mailReadPageLayout) {
            TextView title = (TextView) view.findViewById(R.id.mailReadPageTilteTextView);
            WebView web = (WebView) view.findViewById(R.id.mailReadPageWebView);
            return subject.contentEquals(title.getText()) && shadowOf(web).getLastLoadDataWithBaseURL() != null ? view : null;
        }
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = page(((ViewGroup) view).getChildAt(i), subject);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static View awaitPage(final MailMainActivity main, final String subject) {
        SignedInApp.waitFor(50, () -> page(main.getWindow().getDecorView(), subject) != null);
        return page(main.getWindow().getDecorView(), subject);
    }

    /** The HTML the page's web view was given. */
    static String body(View page) {
        return shadowOf((WebView) page.findViewById(R.id.mailReadPageWebView)).getLastLoadDataWithBaseURL().data;
    }

    static boolean readOnServer(int mailSN) throws Exception {
        return MailStatusUtil.isRead(MailRemoteStoreProvider.getMailReadRemoteStore()
                .read(mailSN, "", false, false, 1, 1, 0, "").getMailInfo().getStatus());
    }
}
