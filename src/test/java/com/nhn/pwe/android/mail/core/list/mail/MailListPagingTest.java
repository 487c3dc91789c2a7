package com.nhn.pwe.android.mail.core.list.mail;

import static org.junit.Assert.assertEquals;

import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The time-based sync window: the first sync brings one page of the newest mails, and scrolling to
 * the end brings the older ones below that page's last mail, none twice or missed, also where mails
 * share one arrival time; past the last mail the list tells that there are no more.
 */
@RunWith(RobolectricTestRunner.class)
public class MailListPagingTest {
    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
        for (int i = 1; i <= 30; i++) {
            SignedInApp.sendToSelf(String.format("Note %02d", i));
        }
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        final MailMainActivity main = SignedInApp.signedIn().get();
        List<String> server = new ArrayList<>();
        JsonArray mails = SignedInApp.serverMails(0);
        for (int i = 0; i < mails.size(); i++) {
            server.add(mails.get(i).getAsJsonObject().get("subject").getAsString());
        }
        assertEquals(37, server.size());

        SignedInApp.waitFor(100, () -> subjects(main).size() == SyncInfo.PAGE_SIZE);
        // Mails of one arrival time have no order of their own on the list, so the pages are compared as sets.
        assertEquals(new TreeSet<>(server.subList(0, SyncInfo.PAGE_SIZE)), new TreeSet<>(subjects(main)));

        // The user flings to the end of the list, and again while the list is still one page
        // long and shows no loading footer (a sync still running may have redrawn the first page).
        ListView list = (ListView) main.findViewById(R.id.mailListListView);
        SignedInApp.waitFor(100, () -> {
            if (subjects(main).size() < server.size() && list.getFooterViewsCount() == 0) {
                flingToTheEnd(list);
            }
            return subjects(main).size() >= server.size();
        });
        assertEquals(server.size(), subjects(main).size());
        assertEquals(new TreeSet<>(server), new TreeSet<>(subjects(main)));

        // Past the last mail the server has no more: the list says so.
        String noMore = main.getString(R.string.maillist_load_no_mails);
        SignedInApp.waitFor(100, () -> {
            if (!noMore.equals(SignedInApp.latestToast()) && list.getFooterViewsCount() == 0) {
                flingToTheEnd(list);
            }
            return noMore.equals(SignedInApp.latestToast());
        });
        assertEquals(server.size(), subjects(main).size());
    }

    private static void flingToTheEnd(ListView list) {
        // A page that arrives before the list is laid out again keeps it where it was: select again.
        SignedInApp.waitFor(100, () -> {
            if (list.getLastVisiblePosition() == list.getCount() - 1) {
                return true;
            }
            list.setSelection(list.getCount() - 1);
            return false;
        });
        AbsListView.OnScrollListener scrolling = ReflectionHelpers.getField(list, "mOnScrollListener");
        scrolling.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        scrolling.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static List<String> subjects(MailMainActivity main) {
        return SignedInApp.subjects(main);
    }
}
