/*
 * Opens the WELogin SDK's login and login-info screens from the wrapped activity, passing the
 * caller's request code so the result can be matched when it returns.
 */
package com.nhn.pwe.android.mail.core.common.service.login;

import android.app.Activity;

import com.nhn.android.welogin.WELogin;
import com.nhn.android.welogin.WELoginConstant;

public class WorksLoginActivityController implements LoginActivityController {
    private final Activity activity;

    public WorksLoginActivityController(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void startLoginActivityForResult(int reqeustCode) {
        WELogin.startLoginActivityForResult(activity, reqeustCode);
    }

    @Override
    public void startLoginInfoActivityForResult(int reqeustCode) {
        WELogin.startLoginInfoActivityForResult(activity, reqeustCode);
    }

    /**
     * Opens the login screen rather than the info screen, tagged with NO_SERVICE_AUTH, for a user
     * who is not permitted to use the service.
     */
    @Override
    public void startLoginInfoActivityForResultNotPermitted(int requestCode) {
        WELogin.startLoginActivityForResult(activity,
                WELoginConstant.WELoginResultType.NO_SERVICE_AUTH, requestCode);
    }
}
