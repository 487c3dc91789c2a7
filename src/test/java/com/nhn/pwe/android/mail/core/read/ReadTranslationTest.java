package com.nhn.pwe.android.mail.core.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.read.front.MailReadWebViewHandler;
import com.nhn.pwe.android.mail.core.translate.front.MailTranslationDialogFragment;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Translation from the read screen: the page offers it for a mail in another language than the
 * device's; from the menu, the language dialog, then the page's translator script
 * run step by step. Robolectric's web view runs no JavaScript, so the test answers the page's
 * script calls through the page's JavaScript interface, as the script served by the translator
 * replacement does on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadTranslationTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    private static MailTranslationDialogFragment dialog(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof MailTranslationDialogFragment) {
                return (MailTranslationDialogFragment) fragment;
            }
            if (fragment != null && fragment.getChildFragmentManager().getFragments() != null) {
                MailTranslationDialogFragment found = dialog(fragment.getChildFragmentManager());
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String fetch(String url, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (json != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @AfterClass
    public static void restoreLocale() {
        Locale.setDefault(Locale.US);
    }

    @Test
    public void translatesTheMailFromTheMenu() throws Exception {
        // a device set to Korean: the page finds the English mail and offers to translate it
        Locale.setDefault(Locale.KOREA);
        final MailMainActivity activity = SignedInApp.signedIn().get();
        ReadScreen.tapMail(activity, 6);
        final View page = ReadScreen.awaitPage(activity, "Lunch on Friday?");
        final WebView web = (WebView) page.findViewById(R.id.mailReadPageWebView);
        final View banner = page.findViewById(R.id.mailTranslateLayout);
        final TextView action = (TextView) page.findViewById(R.id.translate_action_button);
        SignedInApp.waitFor(50, () -> banner.getVisibility() == View.VISIBLE);
        assertEquals("English", ((TextView) banner.findViewById(R.id.src_locale)).getText().toString());
        assertEquals("Korean", ((TextView) banner.findViewById(R.id.dest_locale)).getText().toString());
        assertEquals("Translate", action.getText().toString());

        // the dialog guesses English from the subject and preview and offers Korean as the target
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.actionTranslateOnMoreMenu));
        SignedInApp.waitFor(50, () -> dialog(activity.getSupportFragmentManager()) != null
                && dialog(activity.getSupportFragmentManager()).getView() != null
                && dialog(activity.getSupportFragmentManager()).getView().findViewById(R.id.content_container).getVisibility() == View.VISIBLE);
        View dialogView = dialog(activity.getSupportFragmentManager()).getView();
        NumberPicker src = (NumberPicker) dialogView.findViewById(R.id.src_locale_picker);
        NumberPicker dest = (NumberPicker) dialogView.findViewById(R.id.dest_locale_picker);
        assertEquals("English", src.getDisplayedValues()[src.getValue()]);
        assertEquals("Korean", dest.getDisplayedValues()[dest.getValue()]);
        dialogView.findViewById(R.id.translate_confirm_button).performClick();

        // the page loads the translator's script from this machine and asks whether it is ready
        SignedInApp.waitFor(50, () -> "javascript:checkTranslatorReady();".equals(shadowOf(web).getLastEvaluatedJavascript()));
        Matcher scriptUrl = Pattern.compile("script.src = \"([^\"?]+)").matcher(ReadScreen.body(page));
        assertTrue(scriptUrl.find());
        String served = fetch(scriptUrl.group(1), null);
        assertTrue(served, served.contains("translate_extend"));
        TextView status = (TextView) page.findViewById(R.id.translate_status_view);
        assertEquals("Translating from English to Korean…", status.getText().toString());

        // the script is loaded: the page translates from English to Korean
        MailReadWebViewHandler.JavaScriptCallbackInterface script = (MailReadWebViewHandler.JavaScriptCallbackInterface)
                shadowOf(web).getJavascriptInterface("translationViewUI");
        script.onCheckTranslatorReadyResult(true);
        SignedInApp.waitFor(50, () -> "javascript:NaverTranslator.translate_extend('en', 'ko');".equals(shadowOf(web).getLastEvaluatedJavascript()));

        // what the script does: the translator's call for the page's texts, then the result back to the app
        String translated = fetch(scriptUrl.group(1).replace("/js/NaverTranslator.js", "/translate"),
                "{\"source\":\"en\",\"target\":\"ko\",\"texts\":[\"Lunch on Friday?\"]}");
        assertEquals("{\"texts\":[\"[ko] Lunch on Friday?\"]}", translated);
        script.onTranslationComplete();
        SignedInApp.waitFor(50, () -> "javascript:getSubjectString();".equals(shadowOf(web).getLastEvaluatedJavascript()));
        script.getSubjectString("[ko] Lunch on Friday?");

        final TextView title = (TextView) page.findViewById(R.id.mailReadPageTilteTextView);
        SignedInApp.waitFor(50, () -> "[ko] Lunch on Friday?".contentEquals(title.getText()));
        assertEquals("Translated from English to Korean.", status.getText().toString());
        assertEquals("Show original", action.getText().toString());

        // back to the original: the subject as it came, and the offer to translate again
        action.performClick();
        assertEquals("Lunch on Friday?", title.getText().toString());
        assertEquals("Translate", action.getText().toString());
    }
}
