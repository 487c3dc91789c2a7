package com.nhn.works.android.mail;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nhn.android.welogin.ui.WELoginActivity;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListBaseAdapter;
import com.nhn.pwe.android.mail.core.provider.store.MailLocalStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Brings the app from its start to a signed-in MailMainActivity the way a person does: the splash
 * opens MailMainActivity, which opens WELoginActivity; user@example.com signs in there and the
 * result goes back to MailMainActivity.
 */
public final class SignedInApp {
    public static final String USER_ID = "user@example.com";
    private static final int LIST_PANE = R.id.mainLeftFragmentContainer;

    private SignedInApp() {
    }

    public static ActivityController<MailMainActivity> start() {
        // A device with free storage: the app's tasks refuse to sync on a full one.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        ActivityController<MainSplashActivity> splash = Robolectric.buildActivity(MainSplashActivity.class).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent mainIntent = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<MailMainActivity> main = Robolectric.buildActivity(MailMainActivity.class, mainIntent).setup();
        ShadowLooper.idleMainLooper();
        Intent signInIntent = shadowOf(main.get()).getNextStartedActivityForResult().intent;

        ActivityController<WELoginActivity> signIn = Robolectric.buildActivity(WELoginActivity.class, signInIntent)
                .setup();
        ((EditText) signIn.get().findViewById(com.nhn.android.welogin.R.id.welogin_id_edit)).setText(USER_ID);
        ((EditText) signIn.get().findViewById(com.nhn.android.welogin.R.id.welogin_password_edit)).setText("secret");
        signIn.get().findViewById(com.nhn.android.welogin.R.id.welogin_login_btn).performClick();
        waitFor(() -> signIn.get().isFinishing());
        shadowOf(main.get()).receiveResult(signInIntent, shadowOf(signIn.get()).getResultCode(),
                shadowOf(signIn.get()).getResultIntent());
        ShadowLooper.idleMainLooper();
        return main;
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
        waitFor(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(LIST_PANE))
                && main.getSupportFragmentManager().findFragmentById(LIST_PANE).getView() != null);
        return type.cast(main.getSupportFragmentManager().findFragmentById(LIST_PANE));
    }

    /** The adapter of the list view listViewId in the list pane, once it is of type T and has count rows. */
    public static <T extends ListAdapter> T listAdapter(MailMainActivity main, Class<? extends Fragment> fragmentType,
            int listViewId, Class<T> type, int count) {
        waitFor(() -> {
            ListAdapter adapter = ((ListView) listFragment(main, fragmentType).getView().findViewById(listViewId)).getAdapter();
            adapter = adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
            return type.isInstance(adapter) && adapter.getCount() == count;
        });
        ListAdapter adapter = ((ListView) listFragment(main, fragmentType).getView().findViewById(listViewId)).getAdapter();
        return type.cast(adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
    }

    /** The mail SNs of the mail list in the list pane, once it has count rows. */
    public static List<Integer> mailRows(MailMainActivity main, Class<? extends Fragment> fragmentType, int count) {
        return listAdapter(main, fragmentType, R.id.mailListListView, MailListBaseAdapter.class, count).getAllMailSN();
    }

    public static Folder folder(int folderSN) {
        return MailLocalStoreProvider.getMailFolderLocalStore().getFolder(folderSN);
    }

    /** Runs the main looper until condition holds, for at most 30 seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
        } catch (Exception e) {
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        }
    }
}
