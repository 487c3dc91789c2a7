/*
 * Listens for the login library's blocked-user broadcast and removes that user's local account and
 * data through the account sweep service; any other action is ignored.
 */
package com.nhn.pwe.android.mail.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nhn.android.welogin.broadcast.LoginAction;
import com.nhn.pwe.log.PWELog;

import org.apache.commons.lang3.StringUtils;

public class AccountBlockingBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = AccountBlockingBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (StringUtils.equals(LoginAction.MOBILE_APP_BLOCKED_USER.getIntentAction(), action)) {
            PWELog.debug(TAG, "mobile_app_blocked_user broadcased!");

            // The user id comes from this intent extra; if the extra is absent, null is passed to
            // sweepAccount.
            String userId = intent.getStringExtra("com.nhn.android.welogin.BLOCKED_USER_ID");
            AccountSweepService accountSweepService = AccountSweepServiceProvider.getAccountService();
            accountSweepService.sweepAccount(userId);
        }
    }
}
