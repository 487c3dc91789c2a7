package com.nhn.works.android.mail;

import static com.nhn.works.android.mail.SignedInApp.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListBaseAdapter;
import com.nhn.pwe.android.mail.core.provider.store.MailLocalStoreProvider;

import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The list pane of the signed-in main screen: its list modes, fragment and rows, and the folders' counts. */
public final class ListPane {
    private static final int LIST_PANE = R.id.mainLeftFragmentContainer;

    private ListPane() {
    }

    /** Chooses a list type or filter as a person does: the list-mode menu item, then its button. */
    public static void chooseListMode(MailMainActivity main, int modeButtonId) {
        shadowOf(main).clickMenuItem(R.id.actionChangeViewMode);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DialogFragment modes = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ListModeFragmentTag");
        modes.getView().findViewById(modeButtonId).performClick();
        // The dialog hands the choice on after two delayed posts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The fragment in the list pane, once it is of the given class and has its view. */
    public static <T extends Fragment> T listFragment(MailMainActivity main, Class<T> type) {
        waitFor(100, () -> type.isInstance(main.getSupportFragmentManager().findFragmentById(LIST_PANE))
                && main.getSupportFragmentManager().findFragmentById(LIST_PANE).getView() != null);
        return type.cast(main.getSupportFragmentManager().findFragmentById(LIST_PANE));
    }

    /** The adapter of the list view listViewId in the list pane, once it is of type T and has count rows. */
    public static <T extends ListAdapter> T listAdapter(MailMainActivity main, Class<? extends Fragment> fragmentType,
            int listViewId, Class<T> type, int count) {
        waitFor(100, () -> type.isInstance(adapter(main, fragmentType, listViewId))
                && adapter(main, fragmentType, listViewId).getCount() == count);
        return type.cast(adapter(main, fragmentType, listViewId));
    }

    private static ListAdapter adapter(MailMainActivity main, Class<? extends Fragment> fragmentType, int listViewId) {
        ListAdapter adapter = ((ListView) listFragment(main, fragmentType).getView().findViewById(listViewId)).getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The mail SNs of the mail list in the list pane, once it has count rows. */
    public static List<Integer> mailRows(MailMainActivity main, Class<? extends Fragment> fragmentType, int count) {
        return listAdapter(main, fragmentType, R.id.mailListListView, MailListBaseAdapter.class, count).getAllMailSN();
    }

    public static Folder folder(int folderSN) {
        return MailLocalStoreProvider.getMailFolderLocalStore().getFolder(folderSN);
    }
}
