/*
 * Application-wide lifecycle callbacks that track whether any activity is started and log changes
 * between foreground and background. startedCount rises on each start and falls on each stop, and
 * reaching zero marks the app as background. Creating or resuming an activity clears the mark
 * again.
 */
package com.nhn.pwe.android.mail.core.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import com.nhn.pwe.log.PWELog;

public class BaseActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks,
        ComponentCallbacks2 {

    private static final String TAG = BaseActivityLifecycleCallbacks.class.getSimpleName();
    private boolean isBackground;
    /**
     * Number of started but not yet stopped activities; stops are clamped so it never drops below
     * zero.
     */
    private int startedCount;
    public BaseActivityLifecycleCallbacks(){
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onTrimMemory(int level) {
       PWELog.debug(TAG, "level = "+level);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        PWELog.debug(TAG, "onForeground");
        isBackground = false;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Logs the change to foreground only when coming back from background, not on every
        // resume.
        if(isBackground){
            PWELog.debug(TAG,"onForeground");
            isBackground=false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    public void onActivityStopped(Activity activity) {
        startedCount = Math.max(0, startedCount - 1);
        // The app counts as background only once no started activity remains, until the next create or resume.
        if (startedCount == 0) {
            PWELog.debug(TAG,"onBackground.....");
            isBackground = true;
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        PWELog.debug(TAG,"onDestoryed.....");
        // A destroy with no started activity, such as the last one finishing, also marks the app
        // as background.
        if (startedCount == 0) {
            isBackground = true;
        }
    }
}
