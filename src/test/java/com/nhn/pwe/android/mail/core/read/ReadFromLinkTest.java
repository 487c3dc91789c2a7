/*
 * Sends read links to the running main activity in both the query form and the path form, and
 * checks that the named mail opens inside a pager built from the link's own mail list.
 */
package com.nhn.pwe.android.mail.core.read;

import android.content.Intent;
import android.net.Uri;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.read.front.MailReadViewPager;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReadFromLinkTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void readLinkOpensTheMailAmongItsList() {
        ActivityController<MailMainActivity> main = SignedInApp.signedIn();
        final MailMainActivity activity = main.get();
        SignedInApp.waitFor(50, () -> SignedInApp.subjects(activity).contains("Invitation: Design review"));

        // The link gives uidlist 8, 7, 6 as the pager's order, and viewposition 1 is index 1 of
        // that list, which is mail 7, the uid named.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("worksmail://mail/read?uid=7&uidlist=8;7;6&viewposition=1")));
        ReadScreen.awaitPage(activity, "Invitation: Design review");
        MailReadViewPager pager = (MailReadViewPager) activity.findViewById(R.id.mailReadViewPager);
        // Page 0 is the first SN in uidlist, mail 8, which proves the pager holds the link's list
        // and not only the one mail.
        pager.setCurrentItem(0);
        ReadScreen.awaitPage(activity, "Approval request: travel expenses");

        // the path form names the mail in the link's path
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("worksmail://mail/read/6?uidlist=8;7;6&viewposition=2")));
        // Here viewposition 2 picks index 2 of 8, 7, 6, which is mail 6, the SN given in the path.
        ReadScreen.awaitPage(activity, "Lunch on Friday?");
    }
}
