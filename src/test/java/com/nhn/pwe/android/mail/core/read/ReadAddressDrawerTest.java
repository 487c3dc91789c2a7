package com.nhn.pwe.android.mail.core.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.front.AddressControllerView;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.profile.front.MailProfileDialogFragment;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadAddressDrawerTest {

    private static final List<String> TO = Arrays.asList("user@example.com", "alice@example.com", "bob@example.com",
            "carol@partner.org", "dave@example.com", "erin@example.com", "frank@example.com", "grace@example.com");

    /** A mail to eight people, two more on Cc, filed in the inbox before sign-in. */
    @BeforeClass
    public static void mailToMany() throws Exception {
        TestMailServer.start();
        SignedInApp.post("/json/write/send", "subject=Team+offsite&body=text&to=" + String.join("%2C", TO).replace("@", "%40")
                + "&cc=heidi%40example.com%2Civan%40example.com");
    }

    /** The address bubbles a header row shows, and whether it shows the "more" button. */
    private static List<String> bubbles(View page, int rowId, View[] more) {
        ViewGroup row = (ViewGroup) page.findViewById(rowId);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            if (child.getTag() instanceof Address) {
                shown.add(((Address) child.getTag()).getAddress());
            } else if (AddressControllerView.TAG_NEXTLINE.equals(child.getTag())) {
                more[0] = child;
            }
        }
        return shown;
    }

    @Test
    public void longRecipientListFoldsIntoTheMoreDrawer() {
        final MailMainActivity activity = SignedInApp.signedIn().get();
        int sn = SignedInApp.serverMails(0).get(0).getAsJsonObject().get("mailSN").getAsInt();
        ReadScreen.tapMail(activity, sn);
        View page = ReadScreen.awaitPage(activity, "Team offsite");

        // 11 addresses (sender counted) share a budget of 6 bubbles at mdpi: To gets ceil(8 * 6 / 11) = 5
        // and "more"; Cc gets ceil(2 * 6 / 11) = 2, all of its addresses, and no "more".
        View[] more = new View[1];
        assertEquals(TO.subList(0, 5), bubbles(page, R.id.mailReadToAddressView, more));
        assertNotNull(more[0]);
        View[] ccMore = new View[1];
        assertEquals(Arrays.asList("heidi@example.com", "ivan@example.com"), bubbles(page, R.id.mailReadCcAddressView, ccMore));
        assertNull(ccMore[0]);

        // "more" opens the drawer listing all eight To addresses; a tap on one opens its profile
        more[0].performClick();
        SignedInApp.waitFor(50, () -> activity.findViewById(R.id.mailReadDrawerMoreListView) != null);
        final ListView drawer = (ListView) activity.findViewById(R.id.mailReadDrawerMoreListView);
        // the drawer slides in as frames are drawn: each frame lets the drawer layout move on
        final View drawerView = (View) drawer.getParent().getParent();
        final DrawerLayout drawerLayout = (DrawerLayout) drawerView.getParent();
        SignedInApp.waitFor(50, () -> {
            drawerLayout.computeScroll();
            return drawer.isShown() && drawerLayout.isDrawerOpen(drawerView);
        });
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            listed.add(((Address) drawer.getAdapter().getItem(i)).getAddress());
        }
        assertEquals(TO, listed);
        assertEquals("grace@example.com", SignedInApp.row(drawer, 7));
        drawer.performItemClick(drawer.getAdapter().getView(7, null, drawer), 7, 7);
        SignedInApp.waitFor(50, () -> activity.getSupportFragmentManager().findFragmentByTag(MailProfileDialogFragment.TAG) != null);
        Fragment profile = activity.getSupportFragmentManager().findFragmentByTag(MailProfileDialogFragment.TAG);
        assertEquals("grace@example.com", ((Address) profile.getArguments().getParcelable("key_profile_address")).getAddress());
        // and the drawer closes
        SignedInApp.waitFor(50, () -> {
            drawerLayout.computeScroll();
            return !drawerLayout.isDrawerOpen(drawerView);
        });
    }
}
