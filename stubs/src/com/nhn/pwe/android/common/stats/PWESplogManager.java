// Stand-in for the maker's splog (page load time) statistics manager: logs page loads on the device instead of sending them.
package com.nhn.pwe.android.common.stats;

import com.nhn.pwe.log.PWELog;

public class PWESplogManager {

    private static final String TAG = PWESplogManager.class.getSimpleName();

    private static final PWESplogManager INSTANCE = new PWESplogManager();

    public static PWESplogManager getInstance() {
        return INSTANCE;
    }

    public void setServiceName(String serviceName, boolean real) {
        PWELog.debug(TAG, "service " + serviceName + " / real " + real);
    }

    public void setUserAgent(String userAgent) {
        PWELog.debug(TAG, "user agent " + userAgent);
    }

    public void setBCookie(String bCookie) {
        PWELog.debug(TAG, "b cookie set");
    }

    public void setLoginCookie(String loginCookie) {
        PWELog.debug(TAG, "login cookie set : " + (loginCookie != null));
    }

    public void setCurPageName(String pageName) {
        PWELog.debug(TAG, "page " + pageName);
    }

    /**
     * This stub measures no load time between this call and didLoadDataWith; both only log.
     */
    public void willLoadDataWith(String pageName) {
        PWELog.debug(TAG, "will load " + pageName);
    }

    public void didLoadDataWith(String pageName) {
        PWELog.debug(TAG, "did load " + pageName);
    }
}
