/*
 * Keeps sync-state listeners through weak references and fans each sync mode change out to the
 * live ones. Every access locks the list itself. Entries whose referent has been collected are
 * pruned during both removal and notification.
 */
package com.nhn.pwe.android.mail.core.common.base;

import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MailSyncStateManager {

    public enum SyncMode {
        MODE_NONE,
        MODE_LOCAL_LOADING,
        MODE_LOCAL_LOADING_DONE,
        MODE_SYNCHRONIZING,
        MODE_SYNCHRONIZING_DONE
    }

    /**
     * A listener held only here can be collected and silently dropped, so the caller must keep its
     * own reference.
     */
    private List<WeakReference<MailSyncStateCallback>> stateCallbacks = new ArrayList<>();

    public void addStateCallback(MailSyncStateCallback stateCallback) {
        synchronized (stateCallbacks) {
            // Removing first means a listener registered twice stays in the list once and is
            // notified once per change.
            removeStateCallback(stateCallback);
            stateCallbacks.add(new WeakReference<MailSyncStateCallback>(stateCallback));
        }
    }

    public void removeStateCallback(MailSyncStateCallback stateCallback) {
        synchronized (stateCallbacks) {
            Iterator<WeakReference<MailSyncStateCallback>> iterator = stateCallbacks.iterator();
            while (iterator.hasNext()) {
                WeakReference<MailSyncStateCallback> next = iterator.next();
                MailSyncStateCallback callback = next.get();
                if (callback == null) {
                    iterator.remove();
                    continue;
                }
                // Matching uses equals, so an equal but distinct instance is removed too.
                if (callback.equals(stateCallback)) {
                    iterator.remove();
                }
            }
        }
    }

    public void notifySyncModeChanged(SyncInfo syncInfo, SyncMode syncMode) {
        synchronized (stateCallbacks) {
            // The loop iterates a copy, so stale entries can be removed from the real list
            // mid-loop without a ConcurrentModificationException. Callbacks still run while the
            // lock is held.
            Iterator<WeakReference<MailSyncStateCallback>> it = new ArrayList<>(stateCallbacks).iterator();
            while (it.hasNext()) {
                WeakReference<MailSyncStateCallback> next = it.next();
                MailSyncStateCallback callback = next.get();
                if (callback == null) {
                    stateCallbacks.remove(next);
                    continue;
                }

                callback.onSyncModeChanged(syncInfo, syncMode);
            }
        }
    }
}
