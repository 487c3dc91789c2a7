/*
 * Serves as the base for containers and presenters, the parts the base fragments create and drive.
 * It keeps a weak reference to the owning fragment, set by bindFragment, and offers empty
 * lifecycle and save/recover hooks for the base fragments to call. Accessors for the fragment,
 * activity and managers return null once the fragment is gone or was never bound; arguments fall
 * back to an empty Bundle. Helpers start activities and show a toast when nothing handles the
 * intent, show toasts, open the common picker through UIEventDispatcher, return picker results to
 * the calling fragment, and post dispatcher events.
 */
package com.nhn.pwe.android.mail.core.common.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.widget.Toast;

import com.nhn.pwe.android.mail.core.MailApplication;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.CommonPickerType;
import com.nhn.pwe.android.mail.core.activity.FragmentStackControllable;
import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.common.front.MailToast;
import com.nhn.pwe.android.mail.core.common.front.picker.PickerResultReceivable;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import java.lang.ref.WeakReference;

public class BaseFront {

    /**
     * Weak, so a front does not keep its fragment alive; it stays null until bindFragment is
     * called.
     */
    private WeakReference<Fragment> boundOwnerWeakRef;

    public void onViewCreated() {

    }

    public void onViewResume() {

    }

    public void onViewReady(boolean recovered) {

    }

    public void onHiddenStatusChanged(boolean hidden) {

    }

    public void onViewPause() {

    }

    public void onViewStop() {

    }

    public void onViewDestroying() {

    }

    /**
     * The bundle is shared with the other front of the same fragment, so keys must not collide.
     */
    protected void onSaveState(Bundle outState) {

    }

    protected void onRecoverState(Bundle savedState) {

    }

    /**
     * Never returns null: it gives an empty Bundle when the front is unbound, the fragment is
     * collected, or the fragment has no arguments. Writes to that new bundle do not reach the
     * fragment.
     */
    protected Bundle getArguments() {
        Bundle arguments;
        Fragment owner = getBoundFragment();
        if (owner == null) {
            arguments = new Bundle();
        } else {
            arguments = owner.getArguments();
            if (arguments == null) {
                arguments = new Bundle();
            }
        }
        return arguments;
    }

    /**
     * The base fragments call this from onCreateView; calling it again replaces the earlier owner.
     */
    public final void bindFragment(Fragment owner) {
        this.boundOwnerWeakRef = new WeakReference<Fragment>(owner);
    }

    @Nullable
    protected final Fragment getBoundFragment() {
        return boundOwnerWeakRef == null ? null : boundOwnerWeakRef.get();
    }

    @Nullable
    protected final Activity getBoundActivity() {
        Fragment owner = getBoundFragment();
        return owner == null ? null : owner.getActivity();
    }

    /**
     * Goes through the application context, so it works even when no fragment is bound.
     */
    protected PackageManager getPackageManager() {
        return getApplicationContext().getPackageManager();
    }

    @Nullable
    protected final FragmentManager getFragmentManager() {
        Fragment owner = getBoundFragment();
        return owner == null ? null : owner.getFragmentManager();
    }

    @Nullable
    protected FragmentManager getChildFragmentManager() {
        Fragment owner = getBoundFragment();
        return owner == null ? null : owner.getChildFragmentManager();
    }

    @Nullable
    protected final LoaderManager getLoaderManager() {
        Fragment owner = getBoundFragment();
        return owner == null ? null : owner.getLoaderManager();
    }

    /**
     * Does nothing when the owner is gone. If no activity handles the intent, a short toast is
     * shown instead.
     */
    public final void openActivity(Intent requestData) {
        Fragment owner = getBoundFragment();
        if (owner != null) {
            try {
                owner.startActivity(requestData);
            } catch (ActivityNotFoundException e) {
                MailToast.showToast(owner.getActivity().getApplicationContext(),
                        owner.getString(R.string.read_mail_not_support_device), Toast.LENGTH_SHORT);
            }
        }
    }

    public final void openActivityForResult(int requestCode, Intent requestData) {
        Fragment owner = getBoundFragment();
        if (owner != null) {
            try {
                // The result arrives at the owner fragment's onActivityResult, which the base
                // fragments pass to the container.
                owner.startActivityForResult(requestData, requestCode);
            } catch (ActivityNotFoundException e) {
                MailToast.showToast(owner.getActivity().getApplicationContext(),
                        owner.getString(R.string.read_no_openable_application), Toast.LENGTH_SHORT);
            }
        }
    }

    @Nullable
    protected Fragment getParentFragment() {
        Fragment owner = getBoundFragment();
        return owner == null ? null : owner.getParentFragment();
    }

    @Nullable
    protected String getFragmentTag() {
        Fragment owner = getBoundFragment();
        return owner == null ? null : owner.getTag();
    }

    @Nullable
    protected Context getActivityContext() {
        Activity activity = getBoundActivity();
        if (activity == null) {
            activity = null;
        }
        return activity;
    }

    /**
     * Taken from ContextProvider rather than the fragment, so it can be used while unbound.
     */
    protected Context getApplicationContext() {
        MailApplication application = ContextProvider.getApplication();
        Context context = application.getApplicationContext();
        return context;
    }

    protected Resources getResources() {
        MailApplication application = ContextProvider.getApplication();
        Resources resources = application.getResources();
        return resources;
    }

    /**
     * formatArgs are applied through Resources.getString; with no arguments the plain string is
     * returned.
     */
    protected String getString(int stringResId, Object... formatArgs) {
        Resources resources = ContextProvider.getApplication().getResources();
        return resources.getString(stringResId, formatArgs);
    }

    protected void showToast(CharSequence message, int durationConstants) {
        showToastInternal(getActivityContext(), message, durationConstants);
    }

    protected void showToast(int messageStringResId, int durationConstants) {
        showToastInternal(getActivityContext(), getString(messageStringResId), durationConstants);
    }

    protected void showApplicationToast(CharSequence message, int durationConstants) {
        showToastInternal(getApplicationContext(), message, durationConstants);
    }

    protected void showApplicationToast(int messageStringResId, int durationConstants) {
        showToastInternal(getApplicationContext(), getString(messageStringResId), durationConstants);
    }

    /**
     * The given context only decides whether a toast is shown; the toast itself always uses the
     * application context. showToast therefore shows nothing when no activity is bound, while
     * showApplicationToast always shows.
     */
    private void showToastInternal(Context context, CharSequence message, int durationConstants) {
        if (context != null) {
            Context appContext = ContextProvider.getApplication().getApplicationContext();
            MailToast.showToast(appContext, message, durationConstants);
        }
    }

    /**
     * 호출한 Fragment 에 결과 전달
     */
    protected void setCommonPickerResult(int resultCode, Intent resultData) {
        // Delivers the result to the fragment set as this picker fragment's target, with the
        // target request code. Nothing happens when there is no target or the target does not
        // implement PickerResultReceivable; the base fragments queue what they receive.
        Fragment callee = getBoundFragment();
        if (callee != null) {
            Fragment caller = callee.getTargetFragment();
            if (caller instanceof PickerResultReceivable) {
                PickerResultReceivable pickerPresenter = (PickerResultReceivable) caller;
                pickerPresenter.onCommonPickerResult(callee.getTargetRequestCode(), resultCode, resultData);
            }
        }
    }

    /**
     * 공통 Picker 호출
     */
    protected void openCommonPickerForResult(CommonPickerType pickerType, int requestCode) {
        // Opens the picker with an empty request bundle.
        openCommonPickerForResult(pickerType, requestCode, new Bundle());
    }

    protected void openCommonPickerForResult(CommonPickerType pickerType, int requestCode, Bundle requestData) {
        Fragment owner = getBoundFragment();
        if (owner != null) {
            // The event carries the owner fragment, and is posted only while that fragment is
            // still reachable.
            UIEventDispatcher.getInstance().post(
                    new FragmentsEvent.OpenCommonPickerEvent(pickerType, requestCode, requestData, owner));
        }
    }

    public void onCommonPickerResult(int requestCode, int resultCode, Intent resultData) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Steps back through the host's fragment stack instead of finishing the activity; nothing
     * happens when the activity lacks that interface.
     */
    protected void finish() {
        Activity activity = getBoundActivity();
        if (activity instanceof FragmentStackControllable) {
            FragmentStackControllable fragmentStackControllable = (FragmentStackControllable) activity;
            fragmentStackControllable.backToPreviousFragment();
        }
    }

    protected void postEvent(Object event) {
        UIEventDispatcher.getInstance().post(event);
    }

    /**
     * Public, unlike the one-argument form; the delay is passed to the dispatcher.
     */
    public void postEvent(Object event, long delayMills) {
        UIEventDispatcher.getInstance().post(event, delayMills);
    }
}
