// Stand-in for the sign-in SDK's WEReflectionUtil: tells an app's screen-visibility checker about the sign-in screen.
package com.nhn.android.welogin.util;

import android.app.Activity;
import android.util.Log;

/**
 * The SDK looks up a visibility checker of the host app. This app follows its screens through
 * Application.ActivityLifecycleCallbacks (TaskLifeCycleObserver), which sees the sign-in screen
 * too, so these calls only log.
 */
public class WEReflectionUtil {

    private static final String TAG = WEReflectionUtil.class.getSimpleName();

    public static void invokeAppActiveCheckerResume(Activity activity) {
        Log.d(TAG, "resume : " + activity.getComponentName());
    }

    public static void invokeAppActiveCheckerPause(Activity activity) {
        Log.d(TAG, "pause : " + activity.getComponentName());
    }
}
