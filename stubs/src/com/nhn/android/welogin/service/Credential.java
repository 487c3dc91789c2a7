// Stand-in for the sign-in SDK's Credential: the id and password typed on the sign-in screen.
package com.nhn.android.welogin.service;

public class Credential {

    private final String userId;
    private final String password;

    public Credential(String userId, String password) {
        this.userId = userId;
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }
}
