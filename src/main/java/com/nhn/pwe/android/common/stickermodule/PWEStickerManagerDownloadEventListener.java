/*
 * Callback contract for sticker image downloads, reporting start, downloaded-of-total progress,
 * completion with a success flag, and error codes.
 */
package com.nhn.pwe.android.common.stickermodule;

public interface PWEStickerManagerDownloadEventListener {
    public abstract void stickerDownloadStarted();

    public abstract void stickerDownloadProgress(int totalDownloadCount, int downloadedCount);

    public abstract void stickerDownloadCompleted(boolean isSuccess);

    public abstract void stickerDownloadError(int errorCode);
}
