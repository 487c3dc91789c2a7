/*
 * Offers two toast styles with the same bottom offset. One is a system Toast inflated from the
 * mail layout, with an optional lifecycle listener attached through a compatibility observer. The
 * other is a reversible CustomToast with a button. The button asks the reverse service to undo the
 * task with the given id and then dismisses the popup. Overloads taking a string resource resolve
 * it through the given context first.
 */
package com.nhn.pwe.android.mail.core.common.front;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.utils.ApiCompatUtils;
import com.nhn.pwe.android.mail.core.common.utils.ApiCompatUtils.ToastLifeCycleListener;
import com.nhn.pwe.android.mail.core.common.utils.ApiCompatUtils.ToastLifeCycleObservable;
import com.nhn.pwe.android.mail.core.provider.store.MailServiceProvider;

/**
 * Mail 토스트 출력 함수
 */
public class MailToast {

	/**
	 * Lifetime of the reversible popup in milliseconds, used as CustomToast's postDelayed delay.
	 */
	private static final int DEFAULT_CUSTOM_TOAST_DURATION = 3700;
	/**
	 * These values match Toast.LENGTH_SHORT and Toast.LENGTH_LONG, so they can be passed straight
	 * to setDuration.
	 */
	public static final int LENGTH_SHORT = 0;
	public static final int LENGTH_LONG = 1;


	public static Toast showToast(Context context, int resId, int duration) {
		return showToast(context, resId, duration, null);
	}

	public static Toast showToast(Context context, int resId, int duration, ToastLifeCycleListener mailToastLifeCycleListener) {
		return showToast(context, context.getString(resId), duration, mailToastLifeCycleListener);
	}

	public static Toast showToast(Context context, CharSequence text, int duration) {
		return showToast(context, text, duration, null);
	}

	public static Toast showToast(Context context, CharSequence text, int duration, ToastLifeCycleListener mailToastLifeCycleListener) {
		View mailToastLayout = View.inflate(context, R.layout.mail_toast_layout, null);
		TextView mailToastTextView = (TextView) mailToastLayout.findViewById(R.id.mailToastTextView);
		mailToastTextView.setText(text);
		// The toast is built and shown on every call. It is returned so the caller can cancel it
		// early.
		Toast toast = makeSystemToast(context, mailToastLayout, duration, mailToastLifeCycleListener);
		toast.show();
		return toast;
	}

	private static Toast makeSystemToast(Context context, View mailToastLayout, int duration, ToastLifeCycleListener mailToastLifeCycleListener) {
		int offsetY = context.getResources().getDimensionPixelSize(R.dimen.mail_toast_offset_y);
		Toast mailToast = new Toast(context);
		mailToast.setDuration(duration);
		mailToast.setView(mailToastLayout);
		mailToast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, offsetY);

		// Without a listener, no observer is created. With one, the observer is tied to the layout
		// view and gets the same duration code as the toast.
		if (mailToastLifeCycleListener != null) {
			ToastLifeCycleObservable compatToastLifeCycleObserver = ApiCompatUtils.getCompatToastLifeCycleObserver(mailToastLayout);
			compatToastLifeCycleObserver.observe(duration, mailToastLifeCycleListener);
		}

		return mailToast;
	}

	public static void showReverseToast(final Activity anchorActivity, final int reverseTaskId, int resId) {
		showReverseToast(anchorActivity, reverseTaskId, resId, null);
	}

	public static void showReverseToast(final Activity anchorActivity, final int reverseTaskId, int resId, ToastLifeCycleListener mailToastLifeCycleListener) {
		showReverseToast(anchorActivity, reverseTaskId, anchorActivity.getString(resId), mailToastLifeCycleListener);
	}

	public static void showReverseToast(Activity anchorActivity, final int reverseTaskId, CharSequence text) {
		showReverseToast(anchorActivity, reverseTaskId, text, null);
	}

	public static void showReverseToast(Activity anchorActivity, final int reverseTaskId, CharSequence text, ToastLifeCycleListener toastLifeCycleListener) {
		// A null activity means no toast is shown and the listener is never called.
		if (anchorActivity == null) {
			return;
		}

		View mailToastLayout = View.inflate(anchorActivity, R.layout.reversible_mail_toast_layout, null);
		TextView mailToastTextView = (TextView) mailToastLayout.findViewById(R.id.mailToastTextView);
		mailToastTextView.setText(text);

		Button mailToastReveseButton = (Button) mailToastLayout.findViewById(R.id.mailToastReverseButton);

		// The toast is created before the click listener, so the button can dismiss this exact
		// instance.
		final CustomToast reverseToast = makeCustomToast(anchorActivity, mailToastLayout, DEFAULT_CUSTOM_TOAST_DURATION, toastLifeCycleListener);
		mailToastReveseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MailServiceProvider.getReverseService().reverse(reverseTaskId);
				// Dismissing here goes through CustomToast.onDismiss, so onDestroyToast still
				// fires after an undo.
				reverseToast.dismiss();
			}
		});

		reverseToast.show();
	}

	private static CustomToast makeCustomToast(Activity anchorActivity, View mailToastLayout, int duration, ToastLifeCycleListener mailToastLifeCycleListener) {
		CustomToast mailToast = new CustomToast(anchorActivity, mailToastLayout, duration, mailToastLifeCycleListener);
		return mailToast;
	}
}
