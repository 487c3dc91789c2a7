/*
 * Registers PhoneContacts as the device's contacts provider, opens a new mail, types "ca" into the
 * To field and then reads the suggestion adapter. The expected list has one server contact first
 * and one phone contact after it, and the phone row carries the mobile-contact label. Choosing the
 * second row must leave exactly one recipient, whose bubble shows the name. Before typing, the
 * window is forced visible and focused by reflection, and the test waits until the field reports
 * both.
 */
package com.nhn.pwe.android.mail.core.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.front.AddressControllerAutoCompleteTextView;
import com.nhn.pwe.android.mail.core.common.front.AddressControllerView;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.works.android.mail.SignedInApp;
import com.nhn.works.android.mail.TestMailServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Typing a prefix into the To field offers the contacts that the contacts API finds on the
 * server, followed by the phone's own contacts; the one chosen becomes a recipient bubble.
 */
@RunWith(RobolectricTestRunner.class)
public class MailWriteContactsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestMailServer.start();
    }

    @Test
    public void typedPrefixOffersServerAndPhoneContactsAndTheChosenOneBecomesARecipient() {
        // Registered under the contacts authority, with read permission granted, before the
        // activity opens, so the app's phone-contact lookups are answered by PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MailMainActivity activity = WriteScreen.open();
        AddressControllerAutoCompleteTextView field = WriteScreen.toField(activity);
        // Robolectric (sdk 35) leaves the window marked as not shown and unfocused; a device shows it.
        Object root = activity.getWindow().getDecorView().getViewRootImpl();
        ReflectionHelpers.callInstanceMethod(root, "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
        ReflectionHelpers.callInstanceMethod(root, "windowFocusChanged", ClassParameter.from(boolean.class, true));
        // Typing starts only once the field is visible in a focused window, the state a shown
        // window has on a device.
        SignedInApp.waitFor(20, () -> field.getWindowVisibility() == View.VISIBLE && field.hasWindowFocus());
        field.requestFocus();
        field.setText("ca");
        ListAdapter completions = field.getAdapter();
        // Suggestions arrive after filtering finishes, so the adapter is polled until it has rows.
        SignedInApp.waitFor(100, () -> completions.getCount() > 0);

        List<String> offered = new ArrayList<>();
        for (int i = 0; i < completions.getCount(); i++) {
            offered.add(((Address) completions.getItem(i)).getName() + " <" + ((Address) completions.getItem(i)).getAddress() + ">");
        }
        // Carol is not among PhoneContacts, so her row comes from the server. Cathy matches the
        // phone filter and Erin does not, as traced in PhoneContacts.query.
        assertEquals(List.of("Carol Park <carol@partner.org>", "Cathy Moon <cathy@home.example>"), offered);
        assertTrue(SignedInApp.texts(completions.getView(1, null, null)).contains(activity.getString(R.string.write_mobile_contact_label)));
        assertTrue(field.isPopupShowing());
        // Selecting row 1 and completing picks Cathy Moon, the phone contact.
        field.setListSelection(1);
        field.performCompletion();
        SignedInApp.idle();
        AddressControllerView to = (AddressControllerView) activity.findViewById(R.id.mailReadToAddressView);
        assertEquals(1, to.getAddressList().size());
        assertEquals("cathy@home.example", to.getAddressList().get(0).getAddress());
        // The bubble shows the name alone, not the name with the address.
        assertEquals(List.of("Cathy Moon"), bubbles(to));
    }

    /** The texts of the recipient bubbles in a row of addresses. */
    private static List<String> bubbles(ViewGroup row) {
        // Children tagged with an Address are the bubbles; any other child of the row is skipped.
        // Each bubble is read as a TextView.
        List<String> bubbles = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            if (child.getTag() instanceof Address) {
                bubbles.add(((TextView) child).getText().toString());
            }
        }
        return bubbles;
    }

    /**
     * The phone's contacts provider holding two contacts with an email; its email filter matches
     * a prefix of a name word or of the address, as the platform's does.
     */
    public static class PhoneContacts extends QueryOnlyProvider {
        /**
         * Columns are contact id, display name and email address.
         */
        private static final String[][] CONTACTS = {
                {"1", "Cathy Moon", "cathy@home.example"},
                {"2", "Erin Stone", "erin@home.example"},
        };

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The typed filter is the last path segment of the query URI. It is lowercased, as are
            // the names below, so the name match ignores case.
            String prefix = uri.getLastPathSegment().toLowerCase(Locale.ROOT);
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] contact : CONTACTS) {
                String words = " " + contact[1].toLowerCase(Locale.ROOT) + " " + contact[2];
                if (!words.contains(" " + prefix)) {
                    continue;
                }
                MatrixCursor.RowBuilder row = cursor.newRow();
                for (String column : projection) {
                    // Fills the columns the caller asked for, in the caller's order; any column
                    // other than contact id, display name and DATA1 gets "1".
                    row.add(column.equals(ContactsContract.Data.CONTACT_ID) ? contact[0]
                            : column.equals(ContactsContract.Data.DISPLAY_NAME) ? contact[1]
                            : column.equals(ContactsContract.Data.DATA1) ? contact[2] : "1");
                }
            }
            return cursor;
        }
    }
}
