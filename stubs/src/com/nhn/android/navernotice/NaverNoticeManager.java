// Stand-in for the notice SDK's NaverNoticeManager: asks a notice server for notices; here there is none.
package com.nhn.android.navernotice;

import android.app.Activity;
import android.util.Log;

/**
 * With no notice server, a request completes at once with no update notice saved.
 */
public class NaverNoticeManager {

    private static final String TAG = NaverNoticeManager.class.getSimpleName();

    public interface CompletedNaverNotice {
        void onCompletedNaverNotice();
    }

    private static NaverNoticeManager instance;

    private String serviceName;
    private CompletedNaverNotice completedHandler;

    public static synchronized NaverNoticeManager getInstance() {
        if (instance == null) {
            instance = new NaverNoticeManager();
        }
        return instance;
    }

    public void init(int env, String serviceName, String userAgent, String referer) {
        this.serviceName = serviceName;
        Log.d(TAG, "init " + serviceName + " env " + env + " " + userAgent + " " + referer);
    }

    public void setWebViewUserAgentTag(String userAgentTag) {
        Log.d(TAG, "user agent tag " + userAgentTag);
    }

    public void setCompletedNaverNoticeHandler(CompletedNaverNotice completedHandler) {
        this.completedHandler = completedHandler;
    }

    public void requestNaverNotice(Activity activity) {
        Log.d(TAG, "request for " + serviceName + " : no notice server, no notice");
        if (completedHandler != null) {
            completedHandler.onCompletedNaverNotice();
        }
    }

    /**
     * The update notice of the last request. Requests bring none here, so this is null.
     */
    public NaverNoticeData getSavedUpdateInfo() {
        return null;
    }

    public void finish() {
        completedHandler = null;
    }
}
