/*
 * Exercises the detailed search form. The test fills the sender and body fields, ticks the
 * attachment box and submits from the body field's keyboard action. It then reads the result list
 * and the search history. The history is checked after the search screen is cancelled, when it
 * shows again with the new entry on top.
 */
package com.nhn.pwe.android.mail.core.list.search;

import static com.nhn.works.android.mail.SignedInApp.rows;
import static com.nhn.works.android.mail.SignedInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.works.android.mail.SignedInApp;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MailDetailSearchTest {

    /**
     * The detail form searches each field on its own and, unlike a typed keyword, registers the
     * search in the history at once. Seed: "Spec v2" from Alice in Projects carries spec.txt.
     */
    @Test
    public void detailSearchMatchesEachFieldAndRegistersItsHistory() throws Exception {
        final MailMainActivity activity = SignedInApp.signedIn().get();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.actionSearch));
        waitFor(1000, () -> activity.findViewById(R.id.mailSearchHistoryView) != null);
        final ListView history = (ListView) activity.findViewById(R.id.mailSearchHistoryView);
        final ListView results = (ListView) activity.findViewById(R.id.mailSearchListView);
        // The seed history holds two entries, so this wait also makes sure the history has loaded.
        waitFor(1000, () -> history.getAdapter().getCount() == 2);

        activity.findViewById(R.id.detailSearch).performClick();
        ((EditText) activity.findViewById(R.id.fromKeywordView)).setText("alice");
        EditText body = (EditText) activity.findViewById(R.id.bodyKeywordView);
        body.setText("spec");
        activity.findViewById(R.id.attachKeywordCheckbox).performClick();
        // The keyboard's search action on the body field submits the whole form.
        body.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(1000, () -> rows(results).stream().anyMatch(row -> row.contains("Spec v2")));
        List<String> rows = rows(results);
        // The first row repeats the criteria and the found mail follows it, so two rows mean one
        // match.
        assertEquals("From: alice|Body: spec|Has attachments", rows.get(0));
        assertEquals(2, rows.size());

        activity.findViewById(R.id.searchCancel).performClick();
        waitFor(1000, () -> history.getAdapter().getCount() == 3);
        // The new entry comes first and pairs each text criterion with its field; the attachment
        // criterion does not appear in it.
        assertEquals(Arrays.asList("alice|(From),|spec|(Body)", "report|(All)", "kickoff|(All)"), rows(history));
    }
}
