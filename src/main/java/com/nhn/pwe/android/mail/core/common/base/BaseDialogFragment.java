/*
 * Runs a dialog as a container and a presenter that subclasses create through the two abstract
 * factories, and drives both through the dialog's lifecycle. onCreateView creates and binds them
 * and lets the container build its views inside a new FrameLayout. onActivityCreated then links
 * the presenter to the container, registers the presenter with UIEventDispatcher, and calls the
 * view-created, recover-state and view-ready hooks in that order. Both parts share one Bundle,
 * fragmentState, which keeps their state while the view is rebuilt and is nested in the saved
 * instance state. Picker results are queued and replayed on the next resume or unhide.
 */
package com.nhn.pwe.android.mail.core.common.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nhn.pwe.android.mail.core.common.front.picker.PickerResultReceivable;
import com.nhn.pwe.android.mail.core.common.utils.NLog;

import java.util.ArrayList;
import java.util.List;

/**
 * C is the view-side container and P the presenter; each concrete dialog supplies both through
 * onCreateContainer and onCreatePresenter.
 */
public abstract class BaseDialogFragment<C extends BaseDialogContainer, P extends BasePresenter> extends
        DialogFragment implements PickerResultReceivable {
    /**
     * Key under which the whole fragmentState bundle is nested inside the framework's saved
     * instance state.
     */
    private static final String STATE_SAVE_KEY_FRAGMENT_BUNDLE = "stateSaveKeyFragmentBundle";

    /**
     * Key inside fragmentState that saveViewState sets to true; onCreateView reads it to decide
     * whether this view is a rebuilt one.
     */
    private static final String STATE_SAVE_KEY_RECOVERED = "stateSaveKeyRecovered";

    private C bindedContainer;

    private P bindedPresenter;

    /**
     * Container and presenter write to this one bundle in onSaveState and read it in
     * onRecoverState, so a key used by both is overwritten by whichever writes last, the
     * presenter.
     */
    private Bundle fragmentState = new Bundle();

    /**
     * Runnables kept until the dialog is resumed or unhidden, then run in insertion order and
     * cleared.
     */
    private List<Runnable> pendingUITasks = new ArrayList<>();

    /**
     * Holds the recovered flag only from onCreateView until the ready hooks have seen it;
     * onActivityCreated sets it back to false.
     */
    private boolean recovered = false;

    protected abstract C onCreateContainer(Bundle savedState);

    protected abstract P onCreatePresenter(Bundle savedState);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        NLog.d("LifeCycle", "onCreate : " + getTag());
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_SAVE_KEY_FRAGMENT_BUNDLE)) {
                // Swaps the empty default for the bundle stored by onSaveInstanceState, so the
                // recover hooks see the earlier state after a restart.
                fragmentState = savedInstanceState.getBundle(STATE_SAVE_KEY_FRAGMENT_BUNDLE);
            }
        }
    }

    @Override
    public void onStart() {
        NLog.d("LifeCycle", "onStart : " + getTag());
        super.onStart();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NLog.d("LifeCycle", "onCreateView : " + getTag());

        // The key is absent until saveViewState first runs, so recovered stays false; after that
        // the key stays true in fragmentState for every later view.
        if (fragmentState.containsKey(STATE_SAVE_KEY_RECOVERED)) {
            recovered = fragmentState.getBoolean(STATE_SAVE_KEY_RECOVERED);
        }

        // The presenter is built before the container; both get the framework's
        // savedInstanceState, not fragmentState.
        bindedPresenter = onCreatePresenter(savedInstanceState);
        bindedPresenter.bindFragment(this);

        bindedContainer = onCreateContainer(savedInstanceState);
        bindedContainer.bindFragment(this);

        if (bindedContainer == null || bindedPresenter == null) {
            throw new IllegalArgumentException("Container and presenter must be set.");
        }

        // The container inflates its layout into this FrameLayout, created in code, which becomes
        // the dialog's root view.
        FrameLayout parent = new FrameLayout(getActivity());
        bindedContainer.onCreateView(inflater, parent);

        setHasOptionsMenu(true);

        return parent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        NLog.d("LifeCycle", "onActivityCreated : " + getTag());
        super.onActivityCreated(savedInstanceState);

        // The presenter gets the container and is registered for dispatched events before any hook
        // runs; onDestroyView undoes both.
        bindedPresenter.attachContainerInterface(bindedContainer);
        UIEventDispatcher.getInstance().registerSubscriber(bindedPresenter);

        bindedContainer.onViewCreated();
        bindedPresenter.onViewCreated();

        // State is restored before onViewReady, so both parts already hold their saved values when
        // told the view is ready.
        bindedContainer.onRecoverState(fragmentState);
        bindedPresenter.onRecoverState(fragmentState);

        bindedContainer.onViewReady(recovered);
        bindedPresenter.onViewReady(recovered);

        // The flag is consumed once per view creation, and the stored key is read again the next
        // time a view is built.
        recovered = false;

        // Gives the container a callback that closes this dialog through DialogFragment.dismiss.
        setDissmissListener();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        NLog.d("LifeCycle", "onHiddenChanged : hidden : " + hidden + " " + getTag());

        // Queued picker results run before the hidden change reaches the container and presenter.
        if (!hidden) {
            executePendingUITask();
        }

        if (bindedContainer != null) {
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

        // Queued tasks run after super.onResume, once the dialog is resumed again.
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
        // This can run when the view no longer exists, for example after onDestroyView, which has
        // already saved. The hooks run only while the view and both parts are present, and the
        // bundle is stored either way.
        if (getView() != null && bindedContainer != null && bindedPresenter != null) {
            saveViewState();
        }
        outState.putBundle(STATE_SAVE_KEY_FRAGMENT_BUNDLE, fragmentState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        NLog.d("LifeCycle", "onPause : " + getTag());
        super.onPause();
    }

    @Override
    public void onStop() {
        NLog.d("LifeCycle", "onStop : " + getTag());
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        NLog.d("LifeCycle", "onDestroyView : " + getTag());

        // State is saved before onViewDestroying and detach, while presenter and container still
        // hold their views.
        saveViewState();

        // Teardown tells the presenter before the container, the reverse of the setup order.
        bindedPresenter.onViewDestroying();
        bindedContainer.onViewDestroying();

        bindedPresenter.detachContainerInterface();
        UIEventDispatcher.getInstance().unregisterSubscriber(bindedPresenter);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        NLog.d("LifeCycle", "onDestroy : " + getTag());
        super.onDestroy();
    }

    private void addPendingUITask(Runnable task) {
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
        // The result is not delivered at once. It reaches the container on the next onResume or
        // unhide, and only the container receives it in this class.
        addPendingUITask(new Runnable() {
            @Override
            public void run() {
                bindedContainer.onCommonPickerResult(requestCode, resultCode, resultData);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded to the container only; the presenter is not told.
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

    private void setDissmissListener() {
        bindedContainer.setDismissCallback(new DialogDismissCallback() {
            @Override
            public void dismiss() {
                BaseDialogFragment.this.dismiss();
            }
        });
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds the dialog with its own transaction instead of calling the inherited show.
        // commitAllowingStateLoss does not throw when the commit comes after onSaveInstanceState.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // state 잃을수 있기 때문에, pause 됐을 때 DialogFragment 사용하지 말것!!
        ft.commitAllowingStateLoss();
    }

    /**
     * Handed to the container by setDissmissListener so the container can close the dialog without
     * a reference to it.
     */
    public interface DialogDismissCallback {
        public void dismiss();
    }
}
