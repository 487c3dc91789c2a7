/*
 * Drives the 4x2 mail widget while signed in, against the local mail server. The test waits until
 * the first Inbox page is drawn, pages down and back up with the widget's arrow buttons, and then
 * taps a row to check the intent that opens the app. After every click it fetches the views again
 * through getViewFor instead of reusing the earlier View.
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

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @BeforeClass
    public static void server() throws Exception {
        // TestMailServer.start makes a new server only the first time in this JVM and returns the
        // same instance afterwards.
        TestMailServer.start();
    }

    @Test
    public void showsRecentInboxMailsAndPages() {
        // Sign-in happens before createWidget, unlike WidgetSignedOutTest, which creates the
        // widget with no account at all.
        SignedInApp.signedIn();
        final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        final int id = widgets.createWidget(MailAppWidget4x2.class, R.layout.appwidget_4x2);

        // The app's sync of the first-screen folder (Inbox, 7 mails) tells the widget, which redraws.
        SignedInApp.waitFor(100, () -> "Approval request: travel expenses".equals(text(widgets.getViewFor(id), R.id.widget_maillist_subject1)));
        View view = widgets.getViewFor(id);
        assertEquals("Inbox", text(view, R.id.widget_titlebar_text));
        assertEquals("Re: Project kickoff", text(view, R.id.widget_maillist_subject5));

        // Down moves by a whole page, not one row: with 7 Inbox mails, the first page shows mails
        // 1 to 5 and the next page starts at mail 6.
        view.findViewById(R.id.widget_button_down).performClick();
        SignedInApp.idle(100);
        view = widgets.getViewFor(id);
        assertEquals("Project kickoff", text(view, R.id.widget_maillist_subject1));
        assertEquals("Welcome to the team", text(view, R.id.widget_maillist_subject2));
        // Only mails 6 and 7 remain for the second page, so its third row is blank.
        assertEquals("", text(view, R.id.widget_maillist_subject3));

        view.findViewById(R.id.widget_button_up).performClick();
        SignedInApp.idle(100);
        view = widgets.getViewFor(id);
        // Up brings back the first page, so row 1 again shows the newest mail.
        assertEquals("Approval request: travel expenses", text(view, R.id.widget_maillist_subject1));

        // A tap on a mail opens the app on it, with the widget's list around it.
        view.findViewById(R.id.widget_maillist_item2).performClick();
        SignedInApp.idle(100);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MailMainActivity.class.getName(), open.getComponent().getClassName());
        // The second row gives viewposition=1, so the index counts from zero. The trailing & in
        // each check stops, for example, viewposition=10 from passing for viewposition=1.
        assertTrue(open.getDataString(), open.getDataString().contains("mailbox=0&") && open.getDataString().contains("viewposition=1&"));
    }

    /**
     * findViewById gives null when the id is not in the drawn layout, which makes getText throw a
     * NullPointerException rather than return an empty string.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
