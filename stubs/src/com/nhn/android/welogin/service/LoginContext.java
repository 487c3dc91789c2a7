// Stand-in for the sign-in SDK's LoginContext: the configuration WELogin.initialize sets.
package com.nhn.android.welogin.service;

import android.content.Context;

import com.nhn.android.welogin.WELoginConstant.WELoginServiceType;

public class LoginContext {

    private static LoginContext configuration;

    private final Context context;
    private final WELoginServiceType serviceType;
    private final boolean loggable;

    public LoginContext(Context context, WELoginServiceType serviceType, boolean loggable) {
        this.context = context.getApplicationContext();
        this.serviceType = serviceType;
        this.loggable = loggable;
    }

    public static synchronized void setConfiguration(LoginContext loginContext) {
        configuration = loginContext;
    }

    public static synchronized LoginContext getConfiguration() {
        return configuration;
    }

    public Context getContext() {
        return context;
    }

    public WELoginServiceType getServiceType() {
        return serviceType;
    }

    public boolean isLoggable() {
        return loggable;
    }
}
