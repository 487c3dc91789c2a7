// Stand-in for the sign-in SDK's LoginStatus: the signed-in user and the session cookies.
package com.nhn.android.welogin.service;

import com.nhn.android.welogin.util.Cookie;

import java.util.List;

public class LoginStatus {

    private final Cookie authTokenCookie;
    private final List<String> setCookies;
    private final String userId;
    private final long userIdNo;

    /**
     * setCookies are Set-Cookie header values; authTokenCookie is the session cookie among them, or
     * null when there is none.
     */
    public LoginStatus(Cookie authTokenCookie, List<String> setCookies, String userId, long userIdNo) {
        this.authTokenCookie = authTokenCookie;
        this.setCookies = setCookies;
        this.userId = userId;
        this.userIdNo = userIdNo;
    }

    public Cookie getAuthTokenCookie() {
        return authTokenCookie;
    }

    public List<String> getSetCookies() {
        return setCookies;
    }

    public String getUserId() {
        return userId;
    }

    public long getUserIdNo() {
        return userIdNo;
    }
}
