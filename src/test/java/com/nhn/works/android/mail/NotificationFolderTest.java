/*
 * Sets the new-mail notification folders through the settings screens, then checks that the server
 * and the launcher badge follow them. The test opens settings, the notification page and its
 * folder picker, and keeps only Projects. It saves, polls the server until it reports folder 13,
 * and compares the locally stored list. After a leave and return, the last badge broadcast must
 * count 1. The save helper is shared with other tests, which call it after editing a settings
 * page.
 */
package com.nhn.works.android.mail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.provider.store.MailRemoteStoreProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The notification folders of the settings: the server keeps them, and the badge counts only them. */
@RunWith(RobolectricTestRunner.class)
public class NotificationFolderTest {

    @BeforeClass
    public static void server() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void notificationFoldersReachTheServerAndFilterTheBadge() throws Exception {
        ActivityController<MailMainActivity> main = SignedInApp.signedIn();
        MailMainActivity activity = main.get();
        activity.findViewById(R.id.mailFolderSettingButton).performClick();
        SignedInApp.idle(100);
        activity.findViewById(R.id.mailSettingNotificationLayout).performClick();
        SignedInApp.idle(100);
        activity.findViewById(R.id.mailSettingNotificationNewMailFolderSelectImageView).performClick();
        SignedInApp.idle(100);
        // All folders are chosen at first; choosing one folder leaves only that one.
        SettingsTest.clickFolder(activity, "Projects");
        save(activity);
        // Polls the server's stored option until the save has reached it; there the chosen folder
        // shows as SN 13.
        SignedInApp.waitFor(100, () -> SignedInApp.post("/json/option/mobileNoti/get", "").contains("\"notiMailBox\":\"13\""));
        assertEquals(java.util.Arrays.asList(13), MailRemoteStoreProvider.getLoginStore().getRemoteNotificationSetting().getNotificationFolderSN());

        // The launcher badge counts unread mail of the notification folders only: 1 in Projects.
        SignedInApp.leaveAndReturn(main);
        // Waits until a badge broadcast has been sent at all after the return.
        SignedInApp.waitFor(100, () -> badge() != null);
        assertEquals(1, badge().intValue());
    }

    /**
     * Returns the badge_count extra of the last BADGE_COUNT_UPDATE broadcast sent so far. It
     * returns null when no such broadcast was sent, and -1 when one lacks the extra.
     */
    private static Integer badge() {
        Integer count = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction())) {
                count = intent.getIntExtra("badge_count", -1);
            }
        }
        return count;
    }

    /** The save button of the action bar. */
    static void save(MailMainActivity activity) {
        // Rebuilding the options menu makes the action bar show the actions of the page that is
        // now open, including its save button.
        activity.invalidateOptionsMenu();
        SignedInApp.idle(100);
        // This is a breadth-first walk over the whole view tree. Children are appended to the same
        // list, and the loop reads its size afresh on each turn.
        java.util.List<View> all = new java.util.ArrayList<View>();
        all.add(activity.getWindow().getDecorView());
        for (int i = 0; i < all.size(); i++) {
            View view = all.get(i);
            // Matches a button by its shown text, the save string, and not by an id. Only shown
            // buttons count, so a hidden one elsewhere in the tree is skipped.
            if (view instanceof Button && view.isShown()
                    && activity.getString(R.string.menu_save).equals(((Button) view).getText().toString())) {
                view.performClick();
                SignedInApp.idle(100);
                return;
            }
            if (view instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) {
                    all.add(((ViewGroup) view).getChildAt(c));
                }
            }
        }
        // No shown button carried the save text, so the open page offers no save action.
        throw new AssertionError("no save button");
    }

}
