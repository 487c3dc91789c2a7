/*
 * Base listener for attachment download events. Every method has an empty body, so a subclass
 * overrides only the events it needs. The manager passes each event to every registered listener
 * whose isEmptyCallback returns false.
 */
package com.nhn.pwe.android.mail.core.common.service.attach;

import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;

import java.util.List;

public abstract class AttachDownloadCallback {

    /**
     * Shared no-op listener. It does not override isEmptyCallback, so it still reports false and
     * the manager still calls it.
     */
    public static AttachDownloadCallback EMPTY = new AttachDownloadCallback() { };

    public void onWaitingList(int mailSN, List<? extends AttachmentModel> attachInfos) {}
    
    public void onDownloadStart(int mailSN, int contentSN, String url, String filen) {}

    public void onDownloadProgress(int mailSN, int contentSN, String url, String filen, int progress) {}

    public void onDownloadEnd(int mailSN, int contentSN, String url, String attachStorePath, String filen, int finishAction, boolean isContinue) {}
    
    public void onDownloadCanceled(int mailSN, int contentSN, String filen, boolean showToast) {}
    
    public void onDownloadFailed(int mailSN, int contentSN, String filen, boolean showToast) {}
    
    public void onDownloadMalwareBlocked(int mailSN, int contentSN, String filen, boolean showToast) {}
    public void onDownloadWait(int mailSN, int contentSN, String filen) {}

    /**
     * Return true in a subclass to make the manager skip this listener for every event.
     */
    public boolean isEmptyCallback() {
        return false;
    }
}
