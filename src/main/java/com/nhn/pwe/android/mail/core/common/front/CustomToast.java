/*
 * Shows a toast-like popup window at the bottom of an activity's window and dismisses it itself
 * after a delay. The activity is held only weakly; show quietly does nothing once it has been
 * collected. The optional lifecycle listener gets onCreateToast just before the popup appears and
 * onDestroyToast from onDismiss, however the popup was closed. The dismiss timer runs on the main
 * looper and keeps re-arming itself while the activity is alive but hidden.
 */
package com.nhn.pwe.android.mail.core.common.front;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.utils.ApiCompatUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.log.PWELog;

import java.lang.ref.WeakReference;

public class CustomToast extends PopupWindow implements PopupWindow.OnDismissListener {
	private static final String TAG = CustomToast.class.getSimpleName();

	private int toastOffsetY;
	private int duration;
	private WeakReference<Activity> weakActivity;
	private ApiCompatUtils.ToastLifeCycleListener toastLifeCycleListener;

	public CustomToast(Activity activity, View customToastView, int duration, ApiCompatUtils.ToastLifeCycleListener toastLifeCycleListener) {
		super(activity.getApplicationContext());

		weakActivity = new WeakReference<Activity>(activity);
		// The vertical offset from the bottom edge comes from the same dimension the system toast
		// uses, so both kinds line up.
		toastOffsetY = activity.getResources().getDimensionPixelSize(R.dimen.mail_toast_offset_y);
		this.duration = duration;
		this.toastLifeCycleListener = toastLifeCycleListener;
		setContentView(customToastView);
		// The width is the decor view's width at construction time, so the popup spans the
		// activity window as it was laid out then.
		setWidth(activity.getWindow().getDecorView().getWidth());
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.CustomToast);
		setBackgroundDrawable(null);
	}

	public void show() {
		Activity activity = weakActivity.get();

		if (activity == null) {
			NLog.d("Activity is gone. Skip showing toast.");
			return;
		}

		// Registers this object as its own dismiss listener, so the onDestroyToast callback fires
		// for button-driven dismissals as well as the timer.
		setOnDismissListener(this);

		if (toastLifeCycleListener != null) {
			toastLifeCycleListener.onCreateToast();
		}

		showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER, 0, toastOffsetY);
		// The main looper makes the auto-dismiss check run on the UI thread, whatever thread
		// posted it.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Activity anchorActivity = weakActivity.get();

				// Auto-dismiss waits while the activity is alive but not visible, and runs once it is
				// visible again or going away, if the popup is still showing.
				if (isShowing() && UIUtils.isActivityAlive(anchorActivity)
						&& !Utils.isActivityVisible(anchorActivity)) {
					handler.postDelayed(this, duration);
				} else if (isShowing()) {
					// Any exception from dismiss is only logged, so a window that is already gone
					// does not crash the timer callback.
					try {
						dismiss();
					} catch (Exception e) {
						PWELog.debug(TAG, "custom toast dissmiss error = {}", e);
					}
				}

			}

		}, duration);
	}

	@Override
	public void onDismiss() {
		if (toastLifeCycleListener != null) {
			toastLifeCycleListener.onDestroyToast();
		}
	}

}
