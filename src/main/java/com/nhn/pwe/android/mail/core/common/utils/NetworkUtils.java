/*
 * Tells whether the device can reach a network. isNetworkUnavailable looks at the active network,
 * while the Wi-Fi and mobile checks each look up one network type through isConnected. Every call
 * fetches ConnectivityManager anew from the app context.
 */
package com.nhn.pwe.android.mail.core.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nhn.pwe.android.mail.core.provider.ContextProvider;

/**
 * Reachability checks through ConnectivityManager, in the same way as MailTaskPreconditionChecker:
 * any network counts once it is connected or connecting, Wi-Fi and mobile only when connected.
 */
public class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isNetworkUnavailable() {
        NetworkInfo activeNetworkInfo = getConnectivityManager().getActiveNetworkInfo();
        // Having no active network counts as unavailable; a network that is still connecting
        // counts as available.
        return activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting();
    }

    public static boolean isWifiAvailable() {
        return isConnected(ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isWifiUnavailable() {
        return !isWifiAvailable();
    }

    public static boolean isMobileAvailable() {
        return isConnected(ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isConnected(int networkType) {
        NetworkInfo networkInfo = getConnectivityManager().getNetworkInfo(networkType);
        // A network type the device lacks gives null, which reads as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    private static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) ContextProvider.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
