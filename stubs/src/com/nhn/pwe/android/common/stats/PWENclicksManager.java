// Stand-in for the maker's nClicks statistics manager: logs the clicks on the device instead of sending them.
package com.nhn.pwe.android.common.stats;

import android.content.Context;

import com.nhn.pwe.log.PWELog;

public class PWENclicksManager {

    private static final String TAG = PWENclicksManager.class.getSimpleName();

    private static final PWENclicksManager INSTANCE = new PWENclicksManager();

    public static PWENclicksManager getSharedInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String serviceName, String appName, boolean real) {
        PWELog.debug(TAG, "initialize " + serviceName + " / " + appName + " / real " + real);
    }

    public void setNnbCookie(String nnbCookie) {
        PWELog.debug(TAG, "nnb cookie set");
    }

    public void setLoginCookie(String loginCookie) {
        PWELog.debug(TAG, "login cookie set : " + (loginCookie != null));
    }

    /**
     * Only logs the key in this stub; no click is sent.
     */
    public void sendData(String clickKey) {
        PWELog.debug(TAG, "click : " + clickKey);
    }
}
