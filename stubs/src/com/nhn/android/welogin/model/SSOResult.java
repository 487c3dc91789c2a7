// Stand-in for the sign-in SDK's SSOResult: the outcome of WELogin.ssoLogin.
package com.nhn.android.welogin.model;

import com.nhn.android.welogin.service.AuthStatus;

public class SSOResult {

    private final SSOResultType resultType;
    private final AuthStatus authStatus;

    public SSOResult(SSOResultType resultType, AuthStatus authStatus) {
        this.resultType = resultType;
        this.authStatus = authStatus;
    }

    public SSOResultType getResultType() {
        return resultType;
    }

    public AuthStatus getAuthStatus() {
        return authStatus;
    }
}
