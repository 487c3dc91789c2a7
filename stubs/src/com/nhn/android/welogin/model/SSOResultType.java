// Stand-in for the sign-in SDK's SSOResultType: whether an SSO check found a session.
package com.nhn.android.welogin.model;

public enum SSOResultType {
    SUCCESS,
    FAILED
}
