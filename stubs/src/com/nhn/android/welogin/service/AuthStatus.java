// Stand-in for the sign-in SDK's AuthStatus: the sign-in state an SSO check reports.
package com.nhn.android.welogin.service;

public enum AuthStatus {
    /** No session is kept. */
    NOT_LOGGED_IN,
    /** A session is kept for the same user as before. */
    LOGGED_IN,
    /**
     * A session is kept for another user than the one this app saw last. The stand-in keeps its
     * session private to this app, so only a sign-in through this app changes the user.
     */
    ACCOUNT_CHANGED
}
