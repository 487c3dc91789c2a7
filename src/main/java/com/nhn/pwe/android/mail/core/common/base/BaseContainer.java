/*
 * Base class for screens hosted inside a fragment. A subclass supplies its layout through
 * onCreateContainerView, and onCreateView attaches that layout into the fragment's view, creating
 * a DrawerController if the subclass provides drawer content. Next, onViewCreated checks for a
 * toolbar and whether useToolbar() allows it. If both hold, it installs a
 * PanelWindowCallbackWrapper as the window callback, with this container as its PanelCallback, and
 * builds a MailActionBar over a ToolbarActionBar. The container registers itself as the action bar
 * event interceptor when reset or shown again, using the child variant when nested.
 * onViewDestroying unregisters it and puts back the saved window callback. Action mode state,
 * folder drawer control and list mode queries are delegated to the bound activity or to injected
 * collaborators.
 */
package com.nhn.pwe.android.mail.core.common.base;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.internal.app.ToolbarActionBar;
import android.support.v7.internal.view.SupportMenuInflater;
import android.support.v7.internal.view.menu.ListMenuPresenter;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.ActionModeViewListener;
import com.nhn.pwe.android.mail.core.activity.DrawerControllable;
import com.nhn.pwe.android.mail.core.activity.EventThrottleAccessible;
import com.nhn.pwe.android.mail.core.activity.FragmentContainerController;
import com.nhn.pwe.android.mail.core.activity.ListFilter;
import com.nhn.pwe.android.mail.core.activity.ListModeAccessible;
import com.nhn.pwe.android.mail.core.activity.ListType;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.front.picker.PickerResultReceivable;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;

public abstract class BaseContainer extends BaseFront implements PickerResultReceivable, ActionMode.Callback,
        MailActionBar.OnMailActionBarListener, Toolbar.OnMenuItemClickListener, PanelWindowCallbackWrapper.PanelCallback {

    /**
     * Result codes for picker results: OK is 0, canceled is -1 and failure is -2.
     */
    public final static int COMMON_PICKER_RESULT_OK = 0;
    public final static int COMMON_PICKER_RESULT_CANCELED = -1;
    public final static int COMMON_PICKER_RESULT_FAIL = -2;

    /** Container를 드로어로 사용할 경우  Drawerlayout */
    private DrawerController drawerController;

    /**
     * The root view returned by onCreateContainerView. It is null until onCreateView runs, and
     * findViewById and getContainerView read it.
     */
    private ViewGroup contentViewContainer;

    /**
     * Null until setFolderDrawerControllable is called, so each folder drawer helper checks for
     * null first.
     */
    private DrawerControllable folderDrawerControllable;
    /**
     * Set only when this container itself blocked the folder drawer. This way
     * unblockFolderDrawerOpening undoes only a block it made.
     */
    private boolean folderDrawerBlockRequested = false;

    /**
     * Created only in onViewCreated, when a toolbar exists and useToolbar() is true. Otherwise it
     * stays null, and every method that touches it does nothing.
     */
    private MailActionBar mailActionBar;

    /**
     * Set by startActionMode and cleared in onDestroyActionMode. onBackPressed uses it to decide
     * whether back should end the action mode.
     */
    private ActionMode actionMode;

    /**
     * Never holds null: it starts as EMPTY and the setter swaps null for EMPTY. The list mode
     * getters can therefore call it without checks.
     */
    private ListModeAccessible listModeAccessible = ListModeAccessible.EMPTY;

    /**
     * Chooses between the child and parent interceptor calls on the shared MailActionBar.
     */
    private boolean nestedContainer = false;

    /**
     * 필요할 때만 만들어 사용한다.
     */
    private SupportMenuInflater mMenuInflater;

    private ListMenuPresenter mToolbarListMenuPresenter;

    /**
     * The window callback in place before the wrapper was installed. It is kept so
     * onViewDestroying can restore it.
     */
    private Window.Callback originalWindowCallback;

    private PanelWindowCallbackWrapper panelWindowCallbackWrapper;

    /**
     * Container가 드로어로 사용될 경우 컨테이너 레이아웃의 {@code DrawerLayout} 리턴하면 된다.
     *
     * @return DrawerLayout
     */
    protected DrawerLayout getDrawerLayout() {
        // Returning null here leaves drawerController unset.
        return null;
    }

    /**
     * Container가 드로어로 사용될 경우 컨테이너 레이아웃의 드로어 컨텐츠 {@code ContentDrawer}를 리턴하면 된다. 드로어를 사용될 경우 리턴하지 않으면
     * 드로어 오픈/클로즈가 동작하지 않는다.
     *
     * @return {@code ContentDrawerInterface}
     */
    protected DrawerController.ContentDrawerInterface getContentDrawerInterface() {
        // Returning null here means onCreateView creates no DrawerController.
        return null;
    }

    public MailActionBar getActionBar() {
        return mailActionBar;
    }

    /**
     * 이 Container에서 사용할 FolderDrawer를 지정한다. null이면 {@code DrawerControllable.EMPTY}를 사용한다.
     *
     * @param controllable
     */
    public void setFolderDrawerControllable(DrawerControllable controllable) {
        if (controllable != null) {
            this.folderDrawerControllable = controllable;
        } else {
            this.folderDrawerControllable = DrawerControllable.EMPTY;
        }
    }

    /**
     * 현재 리스트모드 정보를 제공하는데 필요한 인터페이스를 등록한다. null이면 {@code ListModeAccessible.EMPTY}를 사용한다.
     */
    public void setListModeAccessible(ListModeAccessible accessible) {
        if (accessible != null) {
            this.listModeAccessible = accessible;
        } else {
            this.listModeAccessible = ListModeAccessible.EMPTY;
        }
    }

    /**
     * 부모-자식 관계의 Container에서 자식 Container가 호출해야 하는 메서드. NestedContainer로 설정하면 액션바 이벤트 인터셉터를 자식용으로
     * 등록/해제하여, 동일 액션바를 사용하는 부모 Container의 액션바 이벤트와 구분한다.
     */
    protected void setAsNestedContainer() {
        nestedContainer = true;
    }

    /**
     * Overflow 영역을 포함한 옵션 메뉴를 다시 그려준다.
     */
    public void invalidateOptionsMenu() {
        if (mailActionBar != null) {
            mailActionBar.invalidateOptionsMenu();
        }
    }

    protected void startActionMode() {
        // Passes this container as the ActionMode.Callback, along with the content view's id. The
        // bound activity must be a MailMainActivity. The returned mode is kept for
        // invalidateActionMode and finishActionMode.
        actionMode = ((MailMainActivity) getBoundActivity()).startActionMode(getContainerView().getId(), this);
    }

    protected void invalidateActionMode() {
        if (actionMode != null) {
            actionMode.invalidate();
        }
    }

    protected void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    protected boolean isActionMode() {
        // Asks the activity rather than reading the local actionMode field, so it reflects the
        // activity's state. It returns false when no activity is bound.
        return (getBoundActivity() != null) ? ((ActionModeViewListener) getBoundActivity()).isActionMode() : false;
    }

    /**
     * The subclass view is inflated with no parent, then added with MATCH_PARENT size. If the
     * fragment layout has a contentViewContainer child, the view goes into that child; otherwise
     * it goes straight into the fragment container. Index 0 puts it first in drawing order, below
     * any views already there. ButterKnife injection runs last, because the annotated fields are
     * looked up inside contentViewContainer.
     */
    public final void onCreateView(LayoutInflater inflater, ViewGroup fragmentViewContainer) {
        contentViewContainer = (ViewGroup) onCreateContainerView(inflater, null);
        DrawerController.ContentDrawerInterface drawerControllerInterface = getContentDrawerInterface();
        if (drawerControllerInterface != null) {
            drawerController = new DrawerController(drawerControllerInterface, fragmentViewContainer, R.id.fragmentDrawerLayout,
                    R.id.drawerViewContainer);
        }
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (fragmentViewContainer.findViewById(R.id.contentViewContainer) != null) {
            ((ViewGroup) fragmentViewContainer.findViewById(R.id.contentViewContainer)).addView(contentViewContainer, 0, param);
        } else {
            fragmentViewContainer.addView(contentViewContainer, 0, param);
        }
        ButterKnife.inject(this, contentViewContainer);
    }

    /**
     * 자식 container가 상속 받아서 레이아웃을 구성하는 메소드이다. UI 구성은 이 메서드에서 진행된다.
     *
     * @param inflater LayoutInflater
     * @return View root View
     */
    protected abstract View onCreateContainerView(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        Toolbar toolbar = (Toolbar)getBoundFragment().getView().findViewById(R.id.toolbar_actionbar);
        if (toolbar != null && useToolbar()) {
            Window window = getWindow();
            // The current callback is saved before it is replaced, so teardown can put it back.
            originalWindowCallback = window.getCallback();
            panelWindowCallbackWrapper = new PanelWindowCallbackWrapper(window, this);
            window.setCallback(panelWindowCallbackWrapper);

            // getWindow().getCallback() now returns the wrapper installed just above, so the
            // ToolbarActionBar sends its panel calls through it. Reversing these steps would
            // bypass the wrapper.
            ActionBar actionbar = new ToolbarActionBar(toolbar, null, getWindow().getCallback());
            mailActionBar = new MailActionBar(getActivityContext(), actionbar, new EventThrottle(), (ImageButton)getBoundActivity().findViewById(R.id.writeActionButton));
            mailActionBar.setTitle("", 0);
            // Action bar events go to the bound activity, which must implement
            // OnMailActionBarListener. The container itself takes part only through the
            // interceptor registration.
            mailActionBar.setOnMailActionBarListener((MailActionBar.OnMailActionBarListener)getBoundActivity());
            toolbar.setOnMenuItemClickListener(this);

            if (!useToolbar()) {
                actionbar.hide();
            }
        } else if (toolbar != null) {
            // A container that opts out of the toolbar hides it, and mailActionBar stays null.
            toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * 액션바의 버튼 상태 초기화를 수행한다.
     */
    protected void invalidateActionBar() {
        onResetActionBar();
    }

    /**
     * The home button is shown only for containers in the left fragment container. The interceptor
     * is then registered again, so this container receives action bar events after a reset.
     */
    public void onResetActionBar() {
        if (mailActionBar != null && FragmentContainerController.isLeftFragmentContainer(getBoundFragment())) {
            mailActionBar.showHomeButton();
        }

        registerActionBarEventInterceptor();
    }

    @Override
    public void onViewReady(boolean recovered) {
        if (drawerController != null) {
            drawerController.onViewReady();
        }
    }

    @Override
    public void onHiddenStatusChanged(boolean isHide) {
        // Runs only when the container becomes visible. It registers the interceptor, resets the
        // action bar buttons and redraws the menu. Becoming hidden does nothing here.
        if (!isHide) {
            registerActionBarEventInterceptor();
            onResetActionBar();
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onViewDestroying() {
        if (drawerController != null) {
            drawerController.closeDrawer();
        }

        unregisterActionBarEventInterceptor();

        Window window = getWindow();
        // The original callback is restored only while the window still holds this container's
        // wrapper. A callback that another component installed later is left alone.
        if (window != null && panelWindowCallbackWrapper != null && window.getCallback() == panelWindowCallbackWrapper) {
            window.setCallback(originalWindowCallback);
        }
        // Both references are cleared, so a second teardown skips the restore.
        panelWindowCallbackWrapper = null;
        originalWindowCallback = null;
    }

    /**
     * {@link MailActionBar#registerMailActionBarEventInterceptor} 를 수행
     */
    private void registerActionBarEventInterceptor() {
        if (mailActionBar != null) {
            if (!nestedContainer) {
                mailActionBar.registerMailActionBarEventInterceptor(this);
            } else {
                mailActionBar.registerMailChildActionBarEventInterceptor(this);
            }
        }
    }

    /**
     * {@link MailActionBar#unregisterMailActionBarEventInterceptor} 를 수행
     */
    private void unregisterActionBarEventInterceptor() {
        if (mailActionBar != null) {
            if (!nestedContainer) {
                mailActionBar.unregisterMailActionBarEventInterceptor(this);
            } else {
                mailActionBar.unregisterMailChildActionBarEventInterceptor(this);
            }
        }
    }

    /**
     * 자식 container가 옵션 메뉴를 구성한다.
     *
     * @param menu     Activity가 관리하는 실제 옵션메뉴{@link Menu}
     * @param inflater Menu를 inflate하기 위한 {@link MenuInflater}
     */
    public void onCreateOptionMenu(Menu menu, MenuInflater inflater) {
    }

    /**
     * 옵션 메뉴가 보여지기 전에 메뉴 상태를 갱신한다.
     */
    public void onPrepareOptionMenu(Menu menu) {
    }

    /**
     * {@link ActionMode.Callback#onCreateActionMode(ActionMode, Menu)}를 참조한다.
     *
     * @param mode {@link ActionMode} 객체
     * @param menu {@link ActionMode}에서 사용하는 {@link Menu} 객체
     * @return
     */
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    /**
     * {@link ActionMode.Callback#onPrepareActionMode(ActionMode, Menu)}를 참조한다.
     *
     * @param mode {@link ActionMode} 객체
     * @param menu {@link ActionMode}에서 사용하는 {@link Menu} 객체
     * @return
     */
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    /**
     * {@link ActionMode.Callback#onActionItemClicked(ActionMode, MenuItem)}를 참조한다.
     *
     * @param mode {@link ActionMode.Callback#onActionItemClicked(ActionMode, MenuItem)}의 {@link ActionMode}
     *             객체
     * @param item 선택된 {@link MenuItem} 객체
     * @return
     */
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    /**
     * {@link ActionMode.Callback#onDestroyActionMode(ActionMode)}를 참조한다.
     *
     * @param mode 소멸되는 {@link ActionMode} 객체
     */
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the field makes onBackPressed return false afterwards. Overrides that skip
        // super leave actionMode set.
        if (actionMode != null) {
            actionMode = null;
        }
    }

    /**
     * 액션 아이템 버튼 클릭 이벤트를 처리한다.
     *
     * @param item 선택된 메뉴 아이템
     * @return true: 선택된 이벤트를 처리함
     */
    public boolean onOptionItemSelected(MenuItem item) {
        return false;
    }

    public View getContainerView() {
        return contentViewContainer;
    }

    /**
     * Back is consumed only to finish an open action mode. A false result leaves the back press
     * for the caller to handle.
     */
    public boolean onBackPressed() {
        if (actionMode != null) {
            finishActionMode();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Searches only this container's content view, not the rest of the fragment layout. It
     * requires onCreateView to have run.
     */
    protected View findViewById(int resId) {
        return contentViewContainer.findViewById(resId);
    }

    protected View inflate(int resId, ViewGroup group) {
        return View.inflate(getActivityContext(), resId, group);
    }

    protected LayoutInflater getLayoutInflater() {
        return (LayoutInflater) getActivityContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Nullable
    protected Window getWindow() {
        // Returns null when the activity context is not a FragmentActivity.
        Context context = getActivityContext();
        if (context instanceof FragmentActivity) {
            return ((FragmentActivity) context).getWindow();
        }

        return null;
    }

    protected WindowManager getWindowManager() {
        Context context = getActivityContext();
        if (context instanceof FragmentActivity) {
            return ((FragmentActivity) context).getWindowManager();
        }

        return null;
    }

    protected void openDrawer() {
        drawerController.openDrawer();
    }

    protected void closeDrawer() {
        drawerController.closeDrawer();
    }

    protected void openFolderDrawer() {
        if (folderDrawerControllable != null) {
            folderDrawerControllable.openDrawer();
        }
    }

    protected void closeFolderDrawer() {
        if (folderDrawerControllable != null) {
            folderDrawerControllable.closeDrawer();
        }
    }

    /**
     * Subclasses return false to hide the toolbar and skip creating the MailActionBar and the
     * window callback wrapper.
     */
    protected boolean useToolbar() {
        return true;
    }

    protected boolean isFolderDrawerOpened() {
        return (folderDrawerControllable != null) ? folderDrawerControllable.isDrawerOpened() : false;
    }

    /**
     * The block is recorded only when a controllable exists. Several block calls followed by one
     * unblock fully release it.
     */
    protected void blockFolderDrawerOpening() {
        if (folderDrawerControllable != null) {
            folderDrawerControllable.blockDrawerOpening();
            folderDrawerBlockRequested = true;
        }
    }

    protected void unblockFolderDrawerOpening() {
        // Does nothing unless this container made the block, so it does not undo blocks made
        // elsewhere.
        if (folderDrawerControllable != null && folderDrawerBlockRequested == true) {
            folderDrawerControllable.unblockDrawerOpening();
            folderDrawerBlockRequested = false;
        }
    }

    public boolean isDrawerOpened() {
        return drawerController.isDrawerOpened();
    }

    protected boolean isListModeViewVisible() {
        return listModeAccessible.isModeViewVisible();
    }

    protected ListType getCurrentListType() {
        return listModeAccessible.getCurrentListType();
    }

    protected ListFilter getCurrentListFilter() {
        return listModeAccessible.getCurrentListFilter();
    }

    /**
     * EventThrottle이 설정된 Activity라면 EventThrottle이 이벤트를 처리할 수 있는지 판단한 결과를 리턴한다. 그렇지 않은 Activity라면
     * action mode가 아니면 true를, action mode 인 경우는 false를 리턴한다.
     *
     * @return true 사용자 이벤트를 처리할 수 있음 false 사용자 이벤트를 처리 할 수 없음
     */
    protected boolean shouldIDealWithThisEvent() {
        if (getBoundActivity() instanceof EventThrottleAccessible) {
            return ((EventThrottleAccessible) getBoundActivity()).shouldIDealWithThisEvent();
        }

        return !isActionMode();
    }

    @Override
    public boolean onActionHomeButtonClicked() {
        // Toggles the folder drawer and always reports the click as handled, even when no
        // controllable is set.
        if (isFolderDrawerOpened()) {
            closeFolderDrawer();
        } else {
            openFolderDrawer();
        }
        return true;
    }

    @Override
    public boolean onActionHomeAsUpButtonClicked() {
        return false;
    }

    @Override
    public boolean onActionWriteButtonClicked() {
        return false;
    }

    @Override
    public boolean onActionTitleAreaClicked() {
        return false;
    }

    /**
     * Panel item selections are not handled here. Toolbar item clicks reach onOptionItemSelected
     * through onMenuItemClick instead.
     */
    @Override
    public final boolean onMenuItemSelected(final int featureId, final MenuItem item) {
        return false;
    }

    @Override
    public final boolean onCreatePanelMenu(int featureId, Menu menu) {
        // The menu is built only while the bound fragment is visible. Returning false keeps a
        // hidden container from showing a panel menu.
        if (getBoundFragment() != null && getBoundFragment().isVisible()) {
            onCreateOptionMenu(menu, getMenuInflater());
            return true;
        }

        return false;
    }

    /**
     * Created on first use from the application context and reused for every later menu build.
     */
    MenuInflater getMenuInflater() {
        if (mMenuInflater == null) {
            mMenuInflater = new SupportMenuInflater(getApplicationContext());
        }
        return mMenuInflater;
    }

    @Override
    public final boolean onPreparePanel(final int featureId, final View view, final Menu menu) {
        // In action mode every child item is disabled and the subclass hook is skipped. Outside
        // action mode the items are re-enabled first, undoing an earlier action mode pass, before
        // onPrepareOptionMenu adjusts them.
        if (getBoundFragment() != null && getBoundFragment().isVisible()) {
            if (isActionMode()) {
                UIUtils.setEnableChildMenu(menu, false);
            } else {
                UIUtils.setEnableChildMenu(menu, true);
                onPrepareOptionMenu(menu);
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public final void onPanelClosed(final int featureId, final Menu menu) {
    }

    @Override
    public final boolean onMenuOpened(final int featureId, final Menu menu) {
        return false;
    }

    @Override
    public final View onCreatePanelView(final int featureId) {
        return null;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem menuItem) {
        // Returns true whenever the fragment is visible, whatever onOptionItemSelected returns.
        // When the fragment is hidden the click is not forwarded and false is returned.
        if (getBoundFragment() != null && getBoundFragment().isVisible()) {
            onOptionItemSelected(menuItem);
        } else {
            return false;
        }
        return true;
    }
}
