/*
 * Subclasses decide which intents mean "logout started". When one arrives, `onReceive` runs the
 * push expiry inside a background `MailTask` gated on the network precondition instead of doing
 * the network work in the receive call itself. The push service is supplied once through the
 * constructor and used for every received intent.
 */
package com.nhn.pwe.android.mail.core.common.service.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.base.MailTaskPreconditionChecker;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.service.push.PushService;

/**
 * 로그아웃 시작 broadcast 를 받으면 현재 계정의 NPush 를 메일에서 만료시킨다.
 */
public abstract class LoginBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = LoginBroadcastReceiver.class.getSimpleName();

	private final PushService pushService;

	protected LoginBroadcastReceiver(PushService pushService) {
		this.pushService = pushService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (resolveLogoutStarted(intent)) {
			// The broadcast only triggers the task, and any result or failure of the expiry is not
			// reported back.
			new MailTask<Void, Void, Void>() {
				@Override
				protected Void doTaskInBackground(final Void... params) throws MailException {
					pushService.expireCurrentAccountNPushInMail();
					return null;
				}
			}.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK).executeTask();
		}
	}

	/**
	 * Returns true for intents that should trigger the push expiry.
	 */
	abstract protected boolean resolveLogoutStarted(Intent intent);
}
