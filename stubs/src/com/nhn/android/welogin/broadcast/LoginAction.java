// Stand-in for the sign-in SDK's LoginAction: the broadcasts the SDK sends to the app.
package com.nhn.android.welogin.broadcast;

public enum LoginAction {
    /** Sent before the session is dropped, while its cookie still works. */
    LOGOUT_START,
    /**
     * Sent for a user whom the sign-in server blocks from mobile apps, with the user id in
     * WELoginConstant.EXTRA_BLOCKED_USER_ID.
     */
    MOBILE_APP_BLOCKED_USER;

    public String getIntentAction() {
        return "com.nhn.android.welogin.action." + name();
    }
}
