/*
 * Gives the receiver a public no-argument constructor that takes the shared `PushService` from
 * `CommonServiceProvider`.
 */
package com.nhn.pwe.android.mail.core.common.service.login;

import android.content.Intent;

import com.nhn.android.welogin.broadcast.LoginAction;

import org.apache.commons.lang3.StringUtils;

public class LoginBroadcastReceiverImpl extends LoginBroadcastReceiver {

    public LoginBroadcastReceiverImpl() {
        super(CommonServiceProvider.getPushService());
    }

    @Override
    protected boolean resolveLogoutStarted(final Intent intent) {
        // The action is compared with `StringUtils.equals`, so an intent with a null action
        // returns false.
        return StringUtils.equals(LoginAction.LOGOUT_START.getIntentAction(), intent.getAction());
    }
}
