/*
 * Hosts the main mail screen and hands most of its work to a FragmentsContainer built over the
 * content view and a FragmentsPresenter attached to that container. onCreate fixes the
 * orientation, builds both objects, restores saved state, initialises the container, starts SSO
 * login and may show a one-time promotion dialog. Later lifecycle callbacks, back presses, action
 * bar clicks and list type or filter changes are forwarded to the container. Drawer calls go to a
 * BaseDrawerFragment, which exists only after bindDrawer, and action modes are wrapped so that on
 * wide screens the pane not in action mode is dimmed.
 */
package com.nhn.pwe.android.mail.core.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;

import com.nhn.android.navernotice.NaverNoticeManager;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.base.BaseFragment;
import com.nhn.pwe.android.mail.core.common.base.EventThrottle;
import com.nhn.pwe.android.mail.core.common.base.MailActionBar;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.service.login.CommonServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.login.LoginService;
import com.nhn.pwe.android.mail.core.common.service.login.LoginServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.notification.MailNotificationCenter;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.PermissionUtils;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.folder.front.MailFolderEvent;
import com.nhn.pwe.android.mail.core.promotion.front.PromotionPagerDialog;
import com.nhn.pwe.android.mail.core.promotion.front.TabletPromotionDialog;

import java.lang.reflect.Field;

public class MailMainActivity extends BaseActivity
        implements FragmentStackControllable, DrawerControllable, ListModeAccessible, ListModeModifiable,
        EventThrottleAccessible, BaseDrawerFragment.DrawerListener, MailActionBar.OnMailActionBarListener,
        ActionModeViewListener {

    /**
     * Created in onCreate, drives SSO login and account checks, and is released in onDestroy; it
     * must be attached to the container before its own onCreate runs.
     */
    private FragmentsPresenter presenter;
    /**
     * Receives the lifecycle, back, intent, result and state callbacks, and answers the list mode
     * queries.
     */
    private FragmentsContainer container;
    /**
     * Stays null until bindDrawer is called, so every drawer method checks for null and does
     * nothing (or returns false) before binding.
     */
    private BaseDrawerFragment baseDrawerFragment;
    /**
     * Backs shouldIDealWithThisEvent, so callers share one throttle for this activity.
     */
    private EventThrottle eventThrottle;
    /**
     * Non-null only while an action mode started through startActionMode is running; the wrapper's
     * onDestroyActionMode resets it, and isActionMode depends on that.
     */
    private ActionMode actionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tablets leave orientation to the system, while phones are locked to portrait; this is
        // set before super.onCreate.
        if (UIUtils.isTablet(getResources())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);

        NLog.d("LifeCycle", "MailMainActivity : onCreate", new Object[0]);

        setContentView(R.layout.mail_main_activity);

        configureMenuFields();

        // The container is built first so the presenter can be attached to it before
        // presenter.onCreate runs.
        LoginService loginService = LoginServiceProvider.createLoginService();
        container = new FragmentsContainer(this, findViewById(android.R.id.content),
                LoginServiceProvider.createLoginActivityController(this));
        presenter = new FragmentsPresenter(loginService, CommonServiceProvider.getStatsService());
        presenter.attachContainerInterface(container);
        presenter.onCreate();

        eventThrottle = new EventThrottle();

        // On a fresh launch the bundle is null and recovery is skipped; otherwise restored state
        // reaches the container before init.
        if (savedInstanceState != null) {
            container.recoverState(savedInstanceState);
        }

        container.init();

        doSSOLogin();

        showPromotionIfNeed();
    }

    /**
     * Uses this activity's private preferences, with a separate flag for tablets and phones. On a
     * first phone launch "promotionRun" reads false, is set to true and committed, and then the
     * pager dialog is shown; on every later launch the flag reads true and nothing happens.
     */
    private void showPromotionIfNeed() {

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        boolean promotionRun;
        if (UIUtils.isTablet(getResources())) {
            promotionRun = prefs.getBoolean("tabletPromotionRun", false);
        } else {
            promotionRun = prefs.getBoolean("promotionRun", false);
        }

        SharedPreferences.Editor editor = prefs.edit();

        if (!promotionRun) {
            if (UIUtils.isTablet(getResources())) {
                // The flag is committed before the dialog is shown, so the promotion is marked as
                // run even if showing it does not complete.
                editor.putBoolean("tabletPromotionRun", true);
                editor.commit();

                DialogFragment dialog = (DialogFragment) TabletPromotionDialog.instantiate(
                        MailMainActivity.this,
                        TabletPromotionDialog.class.getName());
                UIUtils.show(dialog, getSupportFragmentManager(), "tabletPromotionDialog");
            } else {
                editor.putBoolean("promotionRun", true);
                editor.commit();
                PromotionPagerDialog dialog = PromotionPagerDialog.newInstance();
                UIUtils.show(dialog, getSupportFragmentManager(), PromotionPagerDialog.TAG);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NLog.d("LifeCycle", "MailMainActivity : onNewIntent", new Object[0]);
        container.handleNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NLog.d("LifeCycle", "MailMainActivity : onResume", new Object[0]);

        container.onActivityResume();
    }

    @Override
    protected void onPause() {

        NLog.d("LifeCycle", "MailMainActivity : onPause", new Object[0]);

        // The container pauses before super.onPause, the reverse of onResume, where it resumes
        // after super.
        container.onActivityPause();

        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        NLog.d("LifeCycle", "MailMainActivity : onSaveInstanceState", new Object[0]);
        // Container state is written after the base class has saved its own, into the same bundle
        // that onCreate later passes to recoverState.
        container.saveState(outState);
    }

    @Override
    protected void onStop() {
        NLog.d("LifeCycle", "MailMainActivity : onStop", new Object[0]);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        NLog.d("LifeCycle", "MailMainActivity : onDestroy", new Object[0]);

        // The presenter is released first, then the local unread count is sent out and the notice
        // manager is finished, all before super.onDestroy.
        presenter.onDestroy();

        // unread count
        MailNotificationCenter.notifyLocalMailCount();

        NaverNoticeManager.getInstance().finish();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NLog.d("LifeCycle", "MailMainActivity : onActivityResult : req : " + requestCode + " res : " + resultCode,
                new Object[0]);
        // The container sees the result before the base class and its fragments do.
        container.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onEnterForeground() {
        super.onEnterForeground();
        // Each return to the foreground repeats the SSO login that onCreate started.
        doSSOLogin();
    }

    @Override
    protected void onEnterBackground() {
        // The unread count is sent out on entering the background as well as in onDestroy.
        MailNotificationCenter.notifyLocalMailCount();
        super.onEnterBackground();
    }

    public void doSSOLogin() {
        presenter.doSSOLogin();
    }

    public void checkSSOLogin() {
        // Unlike doSSOLogin, this only asks the presenter to handle the current account state.
        presenter.handleAccountState();
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first; then the base class handler; then the
        // container; the activity finishes through the container only if none of these consumed
        // it.
        if (isDrawerOpened()) {
            closeDrawer();
        } else if (!supportOnBackPressed()) {
            if (!container.onBackPressed()) {
                container.supportFinish();
            }
        }
    }

    @Override
    public void openDrawer() {
        if (baseDrawerFragment != null) {
            baseDrawerFragment.showMenu();
        }
    }

    @Override
    public void closeDrawer() {
        if (baseDrawerFragment != null) {
            baseDrawerFragment.showContent();
        }
    }

    @Override
    public boolean isDrawerOpened() {
        return baseDrawerFragment != null ? baseDrawerFragment.isMenuShowing() : false;
    }

    @Override
    public void blockDrawerOpening() {
        NLog.d("LifeCycle", "blockDrawerOpening", new Object[0]);

        if (baseDrawerFragment != null) {
            baseDrawerFragment.setSlidingEnabled(false);
        }
    }

    public boolean isDrawerEnabled() {
        // Returns false while no drawer is bound, even though sliding has never been blocked.
        return baseDrawerFragment != null ? baseDrawerFragment.isSlidingEnabled() : false;
    }

    @Override
    public void unblockDrawerOpening() {
        NLog.d("LifeCycle", "unblockDrawerOpening", new Object[0]);

        if (baseDrawerFragment != null) {
            baseDrawerFragment.setSlidingEnabled(true);
        }
    }

    @Override
    public void onOpen() {
        // Opening the drawer posts a folder list sync event through the shared UI event
        // dispatcher, so the folder list refreshes each time it is shown.
        UIEventDispatcher.getInstance().post(new MailFolderEvent.SyncFolderListEvent());
    }

    @Override
    protected void onUserLeaveHint() {
        // Hides the soft keyboard when the user leaves the app, using the decor view's window
        // token.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                0);
    }

    @Override
    public void backToPreviousFragment() {
        container.backToPreviousFragment();
    }

    @Override
    public void backToPreviousAllFragment(Fragment targetFragment) {
        container.popBackStack(targetFragment);
    }

    /**
     * Sets the private field sHasPermanentMenuKey on the shared ViewConfiguration to false by
     * reflection. If the field does not exist, getDeclaredField throws, the exception is only
     * printed, and onCreate continues.
     */
    private void configureMenuFields() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean isModeViewVisible() {
        return container.isModeViewVisible();
    }

    @Override
    public ListType getCurrentListType() {
        return container.getCurrentListType();
    }

    @Override
    public ListFilter getCurrentListFilter() {
        return container.getCurrentListFilter();
    }

    @Override
    public void changeListType(ListType listType) {
        container.changeListType(listType);
    }

    @Override
    public void changeListFilter(ListFilter listFilter) {
        container.changeListFilter(listFilter);
    }

    private void enableStrictMode() {

        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());
    }

    /**
     * Does not call super; it only forwards to BaseFragments that are currently visible, so each
     * of those rebuilds its own menu. startActionMode and onDestroyActionMode both call it.
     */
    @Override
    public void invalidateOptionsMenu() {

        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) {
                if (fragment.isVisible()) {
                    BaseFragment baseFragment = (BaseFragment) fragment;
                    baseFragment.invalidateOptionsMenu();
                }
            }
        }
    }

    @Override
    public boolean shouldIDealWithThisEvent() {
        return eventThrottle.shouldIDealWithThisEvent();
    }

    /**
     * Must run before any drawer method has effect; it sets up the fragment with the drawer
     * container and layout views and registers this activity so onOpen is called.
     */
    public void bindDrawer(BaseDrawerFragment drawerFragment) {
        this.baseDrawerFragment = drawerFragment;

        baseDrawerFragment.setup(findViewById(R.id.mainDrawerContainer),
                (DrawerLayout) findViewById(R.id.mainDrawerLayout));
        baseDrawerFragment.setDrawerListener(this);
    }

    @Override
    public boolean onActionHomeButtonClicked() {
        return container.onActionHomeButtonClicked();
    }

    @Override
    public boolean onActionHomeAsUpButtonClicked() {
        return container.onActionHomeAsUpButtonClicked();
    }

    @Override
    public boolean onActionWriteButtonClicked() {
        return container.onActionWriteButtonClicked();
    }

    @Override
    public boolean onActionTitleAreaClicked() {
        return container.onActionTitleAreaClicked();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A running action mode is finished before a new one starts, so at most one is active and its
     * wrapper gets to restore the dimmed panes.
     */
    public ActionMode startActionMode(int viewId, ActionMode.Callback callback) {
        if (actionMode != null) {
            actionMode.finish();
        }

        // The caller's callback is wrapped so pane dimming and the actionMode field are handled
        // here before each call is passed on.
        actionMode = super.startActionMode(new ActionModeCallback(viewId, callback));

        invalidateOptionsMenu();

        return actionMode;
    }

    @Override
    public boolean isActionMode() {
        return (actionMode != null);
    }

    @Override
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Does nothing if the view is not in the current layout.
     */
    private void setVisiblity(int viewId, int visiblity) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setVisibility(visiblity);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed on both key down and key up, so the hardware menu key does
        // nothing on this screen.
        return keyCode == KeyEvent.KEYCODE_MENU ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_MENU ? true : super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are passed straight to PermissionUtils and not to the base class.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Wraps a caller's callback and passes every call on to it, adding pane dimming on wide
     * screens and clearing the activity's actionMode when the mode ends.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        private ActionMode.Callback callback;
        private int viewId;

        public ActionModeCallback(int viewId, ActionMode.Callback callback) {
            this.viewId = viewId;
            this.callback = callback;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // On wide screens both panes are visible, so the one that does not hold the view
            // starting the mode is dimmed.
            if (UIUtils.isWideScreen(getResources())) {
                Fragment leftFragment;

                leftFragment =
                        FragmentContainerController.getLeftFragment(getSupportFragmentManager());

                // If viewId is found in the left fragment's view, the right pane is dimmed;
                // otherwise the left pane is dimmed and the right one stays usable.
                if (leftFragment.getView().findViewById(viewId) != null) {
                    // LeftFragment Action Mode
                    setVisiblity(R.id.mailLeftDimmedContainer, View.INVISIBLE);
                    setVisiblity(R.id.mailRightDimmedContainer, View.VISIBLE);
                } else {
                    // RightFragment Action Mode
                    setVisiblity(R.id.mailLeftDimmedContainer, View.VISIBLE);
                    setVisiblity(R.id.mailRightDimmedContainer, View.INVISIBLE);
                }
            }

            return callback.onCreateActionMode(mode, menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return callback.onPrepareActionMode(mode, menu);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return callback.onActionItemClicked(mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

            // Clearing the field makes isActionMode return false before the menus are rebuilt
            // below.
            if (actionMode != null) {
                actionMode = null;
            }

            invalidateOptionsMenu();

            // Both dim layers are set to GONE, whichever pane owned the mode.
            if (UIUtils.isWideScreen(getResources())) {
                setVisiblity(R.id.mailLeftDimmedContainer, View.GONE);
                setVisiblity(R.id.mailRightDimmedContainer, View.GONE);
            }
            callback.onDestroyActionMode(mode);
        }

    }

}
