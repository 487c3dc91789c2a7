/*
 * Base activity that detects when the app leaves the foreground and calls onEnterBackground, then
 * calls onEnterForeground on the next resume. The check runs at each pause. The app counts as
 * background when the most recent task is not this activity's task, or when the screen is off.
 * isEnterBackground carries that result from the pause check to onResume, where it is cleared.
 * Subclasses override the two hooks, which here only log.
 */
package com.nhn.pwe.android.mail.core.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.MailActionBarActivity;

import com.nhn.pwe.android.mail.core.MailApplication;
import com.nhn.pwe.log.PWELog;

import java.util.List;

public class BaseActivity extends MailActionBarActivity {

    private static final String TAG = "processSwitch";
    /**
     * Last screen state read by the pause check; set only when this activity's task is on top.
     */
    private boolean screenOff = false;
    private boolean isEnterBackground = false;
    /**
     * Posted from onPause so the check runs later on the main thread, after the pause callback has
     * returned.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            enterBakgroundIfNeed();
        }
    };

    @Override
    protected void onResume() {
        // The flag is cleared in finally, so a hook that throws still does not repeat the
        // foreground call on the next resume.
        try {
            if (isEnterBackground) {
                onEnterForeground();
            }
        } finally {
            isEnterBackground = false;
        }

        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // From KITKAT on, the check is deferred through the decor view's message queue; older
        // versions check at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().post(runnable);
        } else {
            enterBakgroundIfNeed();
        }
    }

    public void enterBakgroundIfNeed() {
        // When no top task can be read, getTopActivityTaskId gives MIN_VALUE, which takes this
        // branch and marks the app as background.
        if (getTopActivityTaskId(this) != getTaskId()) {
            isEnterBackground = true;
            onEnterBackground();
        } else {
            // The same task is still on top, so only a screen that is off counts as background,
            // for example when the device is locked while this activity shows.
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            screenOff = !pm.isScreenOn();
            PWELog.debug(TAG, "screenOff = {}", screenOff);

            if (screenOff) {
                isEnterBackground = true;
                onEnterBackground();
            }
        }

    }

    protected void onEnterForeground() {
        PWELog.debug(TAG, "onEnterForeground");
    }

    protected void onEnterBackground() {
        PWELog.debug(TAG, "onEnterBackground");
    }

    private int getTopActivityTaskId(Context context) {
        ActivityManager.RunningTaskInfo topTask = getTaskInfo(context);
        if (null == topTask) {
            // Sentinel for a top task that cannot be read; the caller then treats the app as in
            // background.
            return Integer.MIN_VALUE;
        } else {
            PWELog.debug(TAG, "topTaskId = {}, topTaskName = {}, taskId={}", topTask.id, topTask.topActivity.getClassName(),
                    getTaskId());

            return topTask.id;
        }
    }

    private static ActivityManager.RunningTaskInfo getTaskInfo(Context context) {
        ActivityManager.RunningTaskInfo topTask = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (null != am) {
            // Asks for at most one task, the most recent. From LOLLIPOP on only this app's own tasks
            // are listed, so there the process importance tells whether another app is on top.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isProcessForeground(am)) {
                return null;
            }
            List<ActivityManager.RunningTaskInfo> lt_taskInfo = am.getRunningTasks(1);

            if (lt_taskInfo != null) {
                if (lt_taskInfo.size() != 0) {
                    topTask = lt_taskInfo.get(0);
                }
            }
        }

        return topTask;
    }

    private static boolean isProcessForeground(ActivityManager am) {
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Matches this process by pid; if the process is not listed, the method returns
                // false.
                if (info.pid == android.os.Process.myPid()) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    @Override
    public void startActivity(Intent intent) {
        MailApplication application = (MailApplication) getApplication();
        super.startActivity(intent);

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        MailApplication application = (MailApplication) getApplication();
        super.startActivityForResult(intent, requestCode, options);

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        MailApplication application = (MailApplication) getApplication();
        super.startActivityForResult(intent, requestCode);
    }

}
