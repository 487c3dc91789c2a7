/*
 * Checks offline mail actions against TestMailServer, which starts once per class. The test signs
 * in and records baseline folder counts. It then cuts the network through setNetwork, marks one
 * mail read and moves another. It checks that the local list and counts change at once, while the
 * server, read through the MailActionsTest helpers, stays unchanged even after a refresh. After
 * the network returns, a refresh must carry both changes to the server and clear the local pending
 * read flag. Each step depends on the state left by the one before.
 */
package com.nhn.pwe.android.mail.core.list.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.model.MailStatusUtil;
import com.nhn.pwe.android.mail.core.common.model.PendingStatusUtil;
import com.nhn.pwe.android.mail.core.provider.store.MailLocalStoreProvider;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * An action is applied and counted locally at once, stays pending while the server
 * can't be reached, and is sent by the pending commands of the first sync once NetworkStatusReceiver
 * has seen the network back.
 */
@RunWith(RobolectricTestRunner.class)
public class MailActionsOfflineTest {
    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    /**
     * Folder numbers used both for the local folder store and for the server's mail lists.
     */
    private static final int INBOX = 0, PROJECTS = 13;

    private MailMainActivity main;

    /**
     * Offline, marking read and moving change the list and the folders' counts at once and leave
     * the changes pending; the server gets them with the first sync after the network is back.
     */
    @Test
    public void anActionOfflineStaysPendingUntilTheNetworkIsBack() {
        main = SignedInApp.signedIn().get();
        // Waits for the seven seeded inbox mails so the baseline counts below come after the first
        // sync.
        SignedInApp.waitFor(100, () -> SignedInApp.subjects(main).size() == 7);
        final String subject = "Re: Project kickoff";
        final String moved = "Quarterly report";
        int unread = MailLocalStoreProvider.getMailFolderLocalStore().getFolder(INBOX).getUnreadCount();
        int projects = MailLocalStoreProvider.getMailFolderLocalStore().getFolder(PROJECTS).getTotalCount();

        setNetwork(false);
        // The notice view with notiCloseButton appearing is the test's sign that the lost network
        // has reached the screen.
        SignedInApp.waitFor(100, () -> main.findViewById(R.id.notiCloseButton) != null);
        MailActionsTest.actionOn(main, subject, R.id.actionRead);
        // Marking read leaves the action mode open; back closes it before the next action.
        main.onBackPressed();
        SignedInApp.waitFor(100, () -> MailStatusUtil.isRead(MailActionsTest.mail(main, subject)));
        assertEquals(unread - 1, MailLocalStoreProvider.getMailFolderLocalStore().getFolder(INBOX).getUnreadCount());
        assertTrue(PendingStatusUtil.isRead(MailActionsTest.mail(main, subject).getPendingStatus()));
        MailActionsTest.moveTo(main, moved, "Projects");
        SignedInApp.waitFor(100, () -> !SignedInApp.subjects(main).contains(moved));
        assertEquals(projects + 1, MailLocalStoreProvider.getMailFolderLocalStore().getFolder(PROJECTS).getTotalCount());
        // The moved mail was unread too, so with an inbox unread count of U it goes U, then U-1
        // after marking read, then U-2 after the move.
        assertEquals(unread - 2, MailLocalStoreProvider.getMailFolderLocalStore().getFolder(INBOX).getUnreadCount());
        SignedInApp.pullToRefresh(main);
        // While offline, the server still shows the mail unread and the moved mail still in the
        // inbox, and the refresh keeps the local pending read flag.
        assertFalse(MailActionsTest.isRead(MailActionsTest.status(INBOX, subject)));
        assertNotNull(MailActionsTest.status(INBOX, moved));
        assertTrue(PendingStatusUtil.isRead(MailActionsTest.mail(main, subject).getPendingStatus()));

        setNetwork(true);
        // The notice disappears once the app has seen the network come back.
        SignedInApp.waitFor(100, () -> main.findViewById(R.id.notiCloseButton) == null);
        SignedInApp.pullToRefresh(main);
        SignedInApp.waitFor(100, () -> MailActionsTest.isRead(MailActionsTest.status(INBOX, subject)));
        assertNotNull(MailActionsTest.status(PROJECTS, moved));
        // The mail is checked for null first because it may be briefly missing from the list while
        // the refresh redraws it.
        SignedInApp.waitFor(100, () -> MailActionsTest.mail(main, subject) != null && !PendingStatusUtil.isRead(MailActionsTest.mail(main, subject).getPendingStatus()));
    }

    /**
     * Changes the device's network and lets NetworkStatusReceiver see it: the connectivity
     * broadcast, then the alarm it sets for the settled state.
     */
    private void setNetwork(boolean connected) {
        // Installs a faked Wi-Fi network with the requested state as the active network.
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // The broadcast must be handled first, because the alarm checked below is only scheduled
        // once the receiver has run on the main looper.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // Firing the alarm at once delivers the settled state without waiting for its scheduled
        // time.
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
    }
}
