/*
 * Inflates the compose screen's action bar layout and holds a listener for close, send and
 * send-to-me events. The listener field is never null: it starts as the no-op EMPTY listener, and
 * passing null to the setter puts EMPTY back.
 */
package com.nhn.pwe.android.mail.core.write.front;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.pwe.android.mail.core.R;

public class MailWriteActionBar implements View.OnClickListener {

	public interface OnWriteActionBarListener {
		void onWriteCloseClicked();

		void onSendClicked();
		
		void onSendToMeClicked();
		
		/**
		 * No-op implementation used as the starting value and as the replacement for null, so the
		 * field can be called without null checks.
		 */
		OnWriteActionBarListener EMPTY = new OnWriteActionBarListener() {

			@Override
			public void onWriteCloseClicked() {
			}

			@Override
			public void onSendClicked() {
			}

			@Override
			public void onSendToMeClicked() {
			}
			
		};
	}

	private OnWriteActionBarListener listener = OnWriteActionBarListener.EMPTY;

	private View containerView;

	private ViewGroup actionBarView;

	public MailWriteActionBar(View containerView, LayoutInflater inflater) {
		this.containerView = containerView;

		// Inflated with a null parent, so the layout's root layout params are not applied until
		// the caller adds this view to a parent.
		actionBarView = (ViewGroup) inflater.inflate(R.layout.mail_write_actionbar_layout, null);
	}

	public void setOnActionBarListener(OnWriteActionBarListener listener) {
		if (listener != null) {
			this.listener = listener;
		} else {
			this.listener = OnWriteActionBarListener.EMPTY;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	public View getActionBarView() {
		return actionBarView;
	}
}
