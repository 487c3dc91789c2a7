/*
 * Base AsyncTask for file-picker work that reports to StorageServiceCallbacks held only weakly, so
 * a pending task does not keep the callback owner reachable. Subclasses fetch the callbacks
 * through getCallbacks when they report results.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.file;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class FileAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private WeakReference<StorageServiceCallbacks> weakStorageServiceCallbacks;

    public FileAsyncTask(StorageServiceCallbacks storageServiceCallbacks) {
        super();
        this.weakStorageServiceCallbacks = new WeakReference<StorageServiceCallbacks>(storageServiceCallbacks);
    }

    /**
     * If the callbacks were collected, StorageServiceCallbacks.EMPTY is returned instead, so
     * callers never get null.
     */
    protected StorageServiceCallbacks getCallbacks() {
        StorageServiceCallbacks callbacks = this.weakStorageServiceCallbacks.get();
        if (callbacks == null) {
            callbacks = StorageServiceCallbacks.EMPTY;
        }
        return callbacks;
    }
}
