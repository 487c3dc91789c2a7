// Stand-in for the sign-in SDK's WELoginListener: callbacks of a sign-in, sign-out or SSO check.
package com.nhn.android.welogin;

/**
 * onStarted comes before onFinished. When postUIEvent returns true both run on the main thread,
 * otherwise on the SDK's worker thread.
 */
public interface WELoginListener<T> {

    void onStarted();

    void onFinished(T result);

    boolean postUIEvent();
}
