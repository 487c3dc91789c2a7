/*
 * Checks, under Robolectric, the 4x2 mail widget with no account signed in. The test confirms that
 * the abnormal-message text shows the sign-in prompt while the mail list view is GONE. It then
 * confirms that a click on the signed-out area starts MailMainActivity with a mailbox parameter in
 * its data URI.
 */
package com.nhn.works.android.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nhn.pwe.android.core.mail.appwidget.MailAppWidget4x2;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Signed out, the widget lists no mail: it asks to sign in, and a tap opens the app. */
@RunWith(RobolectricTestRunner.class)
public class WidgetSignedOutTest {

    @BeforeClass
    public static void server() throws Exception {
        // The server is shared by the JVM, so when another test class in the same fork has started
        // it, this call returns that server and leaves the URL property as it is.
        TestMailServer.start();
    }

    @Test
    public void signedOutWidgetAsksToSignIn() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int id = widgets.createWidget(MailAppWidget4x2.class, R.layout.appwidget_4x2);
        View view = widgets.getViewFor(id);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.appwidget_message_press_to_login),
                ((TextView) view.findViewById(R.id.widget_text_abnormal_message)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.widget_maillist).getVisibility());

        // The test reads the next started activity only after idling, because
        // getNextStartedActivity gives null when nothing has been started yet, and the next line
        // would then fail with a NullPointerException.
        view.findViewById(R.id.widget_maillist_logout).performClick();
        SignedInApp.idle(100);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MailMainActivity.class.getName(), open.getComponent().getClassName());
        // The data string doubles as the assertion message, so a failure prints the whole URI.
        assertTrue(open.getDataString(), open.getDataString().contains("mailbox="));
    }
}
