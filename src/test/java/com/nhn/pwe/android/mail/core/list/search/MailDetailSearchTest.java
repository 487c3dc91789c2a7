package com.nhn.pwe.android.mail.core.list.search;

import static com.nhn.pwe.android.mail.core.list.SignedInMail.rows;
import static com.nhn.pwe.android.mail.core.list.SignedInMail.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.list.SignedInMail;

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
        final MailMainActivity activity = SignedInMail.start();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.actionSearch));
        waitFor(() -> activity.findViewById(R.id.mailSearchHistoryView) != null);
        final ListView history = (ListView) activity.findViewById(R.id.mailSearchHistoryView);
        final ListView results = (ListView) activity.findViewById(R.id.mailSearchListView);
        waitFor(() -> history.getAdapter().getCount() == 2);

        activity.findViewById(R.id.detailSearch).performClick();
        ((EditText) activity.findViewById(R.id.fromKeywordView)).setText("alice");
        EditText body = (EditText) activity.findViewById(R.id.bodyKeywordView);
        body.setText("spec");
        activity.findViewById(R.id.attachKeywordCheckbox).performClick();
        body.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(results).contains("Spec v2|"));
        String[] rows = rows(results).split("\n");
        assertEquals("From: alice|Body: spec|Has attachments|", rows[0]);
        assertEquals(2, rows.length);

        activity.findViewById(R.id.searchCancel).performClick();
        waitFor(() -> history.getAdapter().getCount() == 3);
        assertEquals("alice|(From),|spec|(Body)|\nreport|(All)|\nkickoff|(All)|\n", rows(history));
    }
}
