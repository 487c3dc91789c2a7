/*
 * Runs a full-screen fragment as a container and a presenter that subclasses create through the
 * two abstract factories, and drives both through the whole lifecycle. onCreateView creates and
 * binds them, then inflates a base layout chosen by whether the container has a content drawer.
 * onActivityCreated registers the presenter and its base subscriber with UIEventDispatcher, gives
 * the container the host activity's drawer and list-mode interfaces when it has them, and calls
 * the created, recover, ready, action-bar and menu hooks in that order. Resume, pause, stop, menu
 * and result callbacks are forwarded. One shared fragmentState bundle carries state across view
 * rebuilds and instance saves, and queued picker results run on resume or unhide.
 */
package com.nhn.pwe.android.mail.core.common.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.pwe.android.mail.core.MailApplication;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.DrawerControllable;
import com.nhn.pwe.android.mail.core.activity.ListModeAccessible;
import com.nhn.pwe.android.mail.core.common.front.picker.PickerResultReceivable;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment<C extends BaseContainer, P extends BasePresenter> extends Fragment implements
        PickerResultReceivable {
    /**
     * Key under which fragmentState is nested in the framework's saved instance state.
     */
    private static final String STATE_SAVE_KEY_FRAGMENT_BUNDLE = "stateSaveKeyFragmentBundle";

    /**
     * Key inside fragmentState that saveViewState sets; onCreateView turns it into the recovered
     * flag.
     */
    private static final String STATE_SAVE_KEY_RECOVERED = "stateSaveKeyRecovered";

    private C bindedContainer;

    private P bindedPresenter;

    /**
     * Shared by container and presenter in onSaveState and onRecoverState; keys must differ, or
     * the presenter's value wins because it writes second.
     */
    private Bundle fragmentState = new Bundle();

    /**
     * Tasks from addPendingUITask, run in insertion order and cleared on the next onResume or
     * unhide.
     */
    private List<Runnable> pendingUITasks = new ArrayList<>();

    /**
     * True only from onCreateView until the ready hooks run in onActivityCreated, and only once
     * saveViewState has run before.
     */
    private boolean recovered = false;

    private MailApplication mailApplication;

    protected abstract C onCreateContainer(Bundle savedState);

    protected abstract P onCreatePresenter(Bundle savedState);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        NLog.d("LifeCycle", "onCreate : " + getTag());
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_SAVE_KEY_FRAGMENT_BUNDLE)) {
                // Uses the bundle saved by onSaveInstanceState in place of the empty default.
                fragmentState = savedInstanceState.getBundle(STATE_SAVE_KEY_FRAGMENT_BUNDLE);
            }
        }

        this.mailApplication = ContextProvider.getApplication();
    }

    @Override
    public void onStart() {
        NLog.d("LifeCycle", "onStart : " + getTag());
        super.onStart();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NLog.d("LifeCycle", "onCreateView : " + getTag());

        // Any exception while the flag is read is swallowed and leaves recovered as it was.
        try {

            if (fragmentState.containsKey(STATE_SAVE_KEY_RECOVERED)) {
                recovered = fragmentState.getBoolean(STATE_SAVE_KEY_RECOVERED);
            }
        } catch (Exception e) {

        }

        // The presenter is built before the container; both get the framework's
        // savedInstanceState, while fragmentState goes to the recover hooks later.
        bindedPresenter = onCreatePresenter(savedInstanceState);
        bindedPresenter.bindFragment(this);

        bindedContainer = onCreateContainer(savedInstanceState);
        bindedContainer.bindFragment(this);

        if (bindedContainer == null || bindedPresenter == null) {
            throw new IllegalArgumentException("Container and presenter must be set.");
        }

        // The drawer layout is used only when the container exposes a content drawer interface;
        // otherwise the plain base layout is used.
        int layoutResId =
                bindedContainer.getContentDrawerInterface() == null ? R.layout.base_fragment_layout
                        : R.layout.base_fragment_with_drawer_layout;

        // Inflated with no parent, so no layout params come from the fragment's container. The
        // container then adds its own views into this root.
        ViewGroup parent = (ViewGroup) inflater.inflate(layoutResId, null);

        bindedContainer.onCreateView(inflater, parent);
        setHasOptionsMenu(true);

        return parent;
    }

    /**
     * Lets outside code refresh the menu through the container.
     */
    public void invalidateOptionsMenu() {
        bindedContainer.invalidateOptionsMenu();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        NLog.d("LifeCycle", "onActivityCreated : " + getTag());
        super.onActivityCreated(savedInstanceState);

        bindedPresenter.attachContainerInterface(bindedContainer);

        // Two subscribers are registered: the presenter's base subscriber and the presenter.
        // onDestroyView removes them in the reverse order.
        UIEventDispatcher.getInstance().registerSubscriber(bindedPresenter.getBaseSubscriber());
        UIEventDispatcher.getInstance().registerSubscriber(bindedPresenter);

        // The container gets these interfaces only when the host activity implements them, and
        // onDestroyView sets them back to null.
        if (getActivity() instanceof DrawerControllable) {
            bindedContainer.setFolderDrawerControllable((DrawerControllable) getActivity());
        }

        if (getActivity() instanceof ListModeAccessible) {
            bindedContainer.setListModeAccessible((ListModeAccessible) getActivity());
        }

        bindedContainer.onViewCreated();
        bindedPresenter.onViewCreated();

        // Recovery comes before onViewReady, so both parts hold their restored values when the
        // view is reported ready.
        bindedContainer.onRecoverState(fragmentState);
        bindedPresenter.onRecoverState(fragmentState);

        bindedContainer.onViewReady(recovered);
        bindedPresenter.onViewReady(recovered);

        // The action bar reset and menu refresh come after the ready hooks, so they see the state
        // those hooks set up.
        bindedContainer.onResetActionBar();

        bindedContainer.invalidateOptionsMenu();
        recovered = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu callbacks can arrive while no container exists, and are then skipped.
        if (bindedContainer != null) {
            bindedContainer.onCreateOptionMenu(menu, inflater);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (bindedContainer != null) {
            bindedContainer.onPrepareOptionMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns the container's answer without calling super and without a null check.
        return bindedContainer.onOptionItemSelected(item);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        NLog.d("LifeCycle", "onHiddenChanged : hidden : " + hidden + " " + getTag());
        if (!hidden) {
            executePendingUITask();
        }

        // Besides being non-null, the container is told only while the fragment is added to an
        // activity.
        if (bindedContainer != null && isAdded()) {
            bindedContainer.onHiddenStatusChanged(hidden);
        } else {
            NLog.e("LifeCycle", "onHiddenChanged : connection to container is broken!!");
        }

        if (bindedPresenter != null) {
            bindedPresenter.onHiddenStatusChanged(hidden);
        } else {
            NLog.e("LifeCycle", "onHiddenChanged : connection to presenter is broken!!");
        }
    }

    @Override
    public void onResume() {
        NLog.d("LifeCycle", "onResume : " + getTag());
        super.onResume();

        // The resume hooks run container first, then presenter, and the queued tasks after both.
        bindedContainer.onViewResume();
        bindedPresenter.onViewResume();

        executePendingUITask();
    }

    /**
     * Sets the flag so the next onCreateView reports recovered=true, and lets container and
     * presenter write their state into fragmentState.
     */
    private void saveViewState() {
        fragmentState.putBoolean(STATE_SAVE_KEY_RECOVERED, true);
        bindedContainer.onSaveState(fragmentState);
        bindedPresenter.onSaveState(fragmentState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (getView() != null && bindedContainer != null && bindedPresenter != null) {
            saveViewState();
        }
        outState.putBundle(STATE_SAVE_KEY_FRAGMENT_BUNDLE, fragmentState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        NLog.d("LifeCycle", "onPause : " + getTag());

        // Pause and stop hooks reach container and presenter before the matching super call.
        bindedContainer.onViewPause();
        bindedPresenter.onViewPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        NLog.d("LifeCycle", "onStop : " + getTag());

        bindedContainer.onViewStop();
        bindedPresenter.onViewStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        NLog.d("LifeCycle", "onDestroyView : " + getTag());

        // Container and presenter save their state before they release their views.
        saveViewState();

        bindedPresenter.onViewDestroying();
        bindedContainer.onViewDestroying();

        // Removes the activity interfaces set in onActivityCreated so the container keeps no
        // reference to the activity after its view is gone.
        bindedContainer.setFolderDrawerControllable(null);
        bindedContainer.setListModeAccessible(null);

        bindedPresenter.detachContainerInterface();
        UIEventDispatcher.getInstance().unregisterSubscriber(bindedPresenter);
        UIEventDispatcher.getInstance().unregisterSubscriber(bindedPresenter.getBaseSubscriber());

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        NLog.d("LifeCycle", "onDestroy : " + getTag());
        super.onDestroy();
    }

    /**
     * Public, so other code can queue work for the next onResume or unhide.
     */
    public void addPendingUITask(Runnable task) {
        pendingUITasks.add(task);
    }

    private void executePendingUITask() {
        for (Runnable pendingUITask : pendingUITasks) {
            pendingUITask.run();
        }
        pendingUITasks.clear();
    }

    @Override
    public void onCommonPickerResult(final int requestCode, final int resultCode, final Intent resultData) {
        // Unlike the dialog base, both the container and then the presenter receive the queued
        // picker result.
        addPendingUITask(new Runnable() {
            @Override
            public void run() {
                bindedContainer.onCommonPickerResult(requestCode, resultCode, resultData);
                bindedPresenter.onCommonPickerResult(requestCode, resultCode, resultData);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        bindedContainer.onActivityResult(requestCode, resultCode, data);
    }

    public C getContainer() {
        return this.bindedContainer;
    }

    public P getPresenter() {
        return this.bindedPresenter;
    }

    public boolean onBackPressed() {
        return bindedContainer.onBackPressed();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }
}
