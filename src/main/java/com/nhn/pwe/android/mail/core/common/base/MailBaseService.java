/*
 * Lets subclasses broadcast sync mode changes to listeners held by a MailSyncStateManager.
 * Delivery always happens on the main thread through a main-looper handler, while register and
 * unregister go straight to the manager.
 */
package com.nhn.pwe.android.mail.core.common.base;

import android.os.Handler;
import android.os.Looper;

import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;

public class MailBaseService {
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private MailSyncStateManager mailSyncStateManager = new MailSyncStateManager();

    public void registerSyncStateCallback(MailSyncStateCallback syncStateCallback) {
        mailSyncStateManager.addStateCallback(syncStateCallback);
    }

    public void unregisterSyncStateCallback(MailSyncStateCallback syncStateCallback) {
        mailSyncStateManager.removeStateCallback(syncStateCallback);
    }

    /**
     * This may be called from any thread, and it returns before the listeners run.
     */
    protected void notifySyncModeChanged(final SyncInfo syncInfo, final MailSyncStateManager.SyncMode syncMode) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                mailSyncStateManager.notifySyncModeChanged(syncInfo, syncMode);
            }
        });
    }
}
