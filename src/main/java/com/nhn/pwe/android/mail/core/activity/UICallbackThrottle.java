/*
 * Runs UI callbacks at once while open and holds them back while closed. Only the most recent
 * callback added while closed is kept; open runs it and then discards it. Each task runs only if
 * the owning activity is still alive.
 */
package com.nhn.pwe.android.mail.core.activity;

import android.app.Activity;

import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;

public class UICallbackThrottle {

    private Activity activity;
    private boolean opened;
    /**
     * Holds one pending task; each addToThrottle while closed replaces it.
     */
    private CallbackTask lastTask = null;

    public UICallbackThrottle(MailMainActivity ownerActivity) {
        this.activity = ownerActivity;
    }

    public void open() {
        NLog.d("LifeCycle", "UICallbackThrottle : opened", new Object[0]);
        this.opened = true;
        if (lastTask != null) {
            // The pending task runs after opened is set, so a task that adds another will have it
            // run at once.
            lastTask.doTask();
        }
        lastTask = null;
    }

    public void close() {
        NLog.d("LifeCycle", "UICallbackThrottle : closed", new Object[0]);
        this.opened = false;
    }

    public void addToThrottle(Runnable runnable, String description) {
        NLog.d("LifeCycle", "UICallbackThrottle : add : " + description, new Object[0]);
        CallbackTask callbackTask = new CallbackTask(runnable, description);
        if (opened) {
            callbackTask.doTask();
        } else {
            // Any earlier pending task is dropped here, so only the last one survives until open.
            lastTask = callbackTask;
        }
    }

    private class CallbackTask {
        private Runnable runnable;
        private String description;

        public CallbackTask(Runnable runnable, String description) {
            this.runnable = runnable;
            this.description = description;
        }

        public void doTask() {
            NLog.d("LifeCycle", "UICallbackThrottle : do task : " + description, new Object[0]);
            // If the activity is no longer alive, the runnable is skipped without notice.
            if (UIUtils.isActivityAlive(activity)) {
                runnable.run();
            }
        }
    }

}
