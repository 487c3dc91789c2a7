/*
 * Walks through the keyword search screen. The search menu item opens it with the stored history,
 * and a typed keyword lists both local and server results. Cancelling returns to the history with
 * the keyword added. The test then deletes that entry, runs a stored keyword again from the
 * history and opens the first result in the read screen.
 */
package com.nhn.pwe.android.mail.core.list.search;

import static com.nhn.works.android.mail.SignedInApp.row;
import static com.nhn.works.android.mail.SignedInApp.rows;
import static com.nhn.works.android.mail.SignedInApp.texts;
import static com.nhn.works.android.mail.SignedInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.FragmentType;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.works.android.mail.SignedInApp;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MailSearchTest {

    /**
     * Seed: the inbox holds "Quarterly report" from Carol; "Weekly update" (cc Carol) is in Sent,
     * which the app has not synced, so only the server finds it. The history holds "report" and
     * "kickoff".
     */
    @Test
    public void searchesLocallyAndOnServerKeepsHistoryAndOpensResults() throws Exception {
        final MailMainActivity activity = SignedInApp.signedIn().get();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.actionSearch));
        waitFor(1000, () -> activity.findViewById(R.id.mailSearchHistoryView) != null);
        final ListView history = (ListView) activity.findViewById(R.id.mailSearchHistoryView);
        final ListView results = (ListView) activity.findViewById(R.id.mailSearchListView);
        waitFor(1000, () -> history.getAdapter().getCount() == 2);
        // The newest entries come first.
        assertEquals(Arrays.asList("report|(All)", "kickoff|(All)"), rows(history));

        ((EditText) activity.findViewById(R.id.searchEditor)).setText("carol");
        // Weekly update comes only from the server, so waiting for it makes sure server results
        // have arrived; the local match is then checked without a further wait.
        waitFor(1000, () -> rows(results).stream().anyMatch(row -> row.contains("Weekly update")));
        assertTrue(rows(results).toString(), rows(results).stream().anyMatch(row -> row.contains("Quarterly report")));
        // Touching the results keeps the keyword in the history.
        results.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        activity.findViewById(R.id.searchCancel).performClick();
        waitFor(1000, () -> history.getAdapter().getCount() == 3);
        // The new keyword takes the top place.
        assertEquals(Arrays.asList("carol|(All)", "report|(All)", "kickoff|(All)"), rows(history));

        // The delete button of a freshly built row view for position 0 removes the "carol" entry.
        history.getAdapter().getView(0, null, history).findViewById(R.id.deleteSearchHistoryView).performClick();
        waitFor(1000, () -> history.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("report|(All)", "kickoff|(All)"), rows(history));

        // Position 0 is "report", so its search runs again; the click passes no view.
        history.performItemClick(null, 0, 0);
        // The wait also needs text in the second row, not just two rows, before the rows are read.
        waitFor(1000, () -> results.getAdapter().getCount() == 2 && !row(results, 1).isEmpty());
        // Each row names its folder before the subject, and the Sent mail comes first.
        assertTrue(row(results, 0), row(results, 0).contains("Sent|Weekly update"));
        assertTrue(row(results, 1), row(results, 1).contains("Inbox|Quarterly report"));

        results.performItemClick(results.getChildAt(0), 0, results.getAdapter().getItemId(0));
        // Finds the read fragment by its tag and passes once its view shows the subject.
        waitFor(1000, () -> {
            Fragment read = activity.getSupportFragmentManager().findFragmentByTag(FragmentType.TYPE_READ.getTag());
            return read != null && read.getView() != null && texts(read.getView()).contains("Weekly update");
        });
    }
}
