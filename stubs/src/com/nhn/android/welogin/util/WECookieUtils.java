// Stand-in for the sign-in SDK's WECookieUtils: finds the session cookie among Set-Cookie values.
package com.nhn.android.welogin.util;

import com.nhn.android.welogin.WELoginConstant;

import java.util.List;

public class WECookieUtils {

    /**
     * Returns the NEO_SES cookie, or null when no value names it.
     */
    public static Cookie getAuthTokenCookie(List<String> setCookies) {
        for (String setCookie : setCookies) {
            Cookie cookie = Cookie.parse(setCookie);
            if (cookie != null && WELoginConstant.NEO_SES_KEY.equals(cookie.getName())) {
                return cookie;
            }
        }
        return null;
    }
}
