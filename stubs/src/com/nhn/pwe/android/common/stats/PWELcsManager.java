// Stand-in for the maker's LCS statistics manager: logs the statistics on the device instead of sending them.
package com.nhn.pwe.android.common.stats;

import android.content.Context;
import android.os.Build;

import com.nhn.pwe.log.PWELog;

public class PWELcsManager {

    private static final String TAG = PWELcsManager.class.getSimpleName();

    private static final PWELcsManager INSTANCE = new PWELcsManager();

    public interface Listener {
        void onSendRequest(String request);

        void onReceivedResponse(String response, int resultCode);

        void onSaveNnbCookie(String url, String nnbCookie);

        void onError(String message);
    }

    public static PWELcsManager getSharedInstance() {
        return INSTANCE;
    }

    /**
     * "appName/version (Android release; model)".
     */
    public static String generateUserAgent(String appName, String appVersion) {
        return appName + "/" + appVersion + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public void initialize(Context context, String serviceName, String appName, boolean real) {
        PWELog.debug(TAG, "initialize " + serviceName + " / " + appName + " / real " + real);
    }

    /**
     * The listener is dropped in this stub, so none of its callbacks ever runs.
     */
    public void setListener(Listener listener) {
        PWELog.debug(TAG, "listener set");
    }

    public void setLoginCookie(String loginCookie) {
        PWELog.debug(TAG, "login cookie set : " + (loginCookie != null));
    }

    public void resetDuration() {
        PWELog.debug(TAG, "reset duration");
    }

    /**
     * Nothing is sent or queued here; only a debug line is written.
     */
    public void sendData() {
        PWELog.debug(TAG, "send data (kept on the device)");
    }

    public void saveDurationData(String key) {
        PWELog.debug(TAG, "save duration data : " + key);
    }

    public void clearDurationData() {
        PWELog.debug(TAG, "clear duration data");
    }
}
