/*
 * Callback contract for sticker metadata downloads, reporting start, completion with success flag,
 * and errors.
 */
package com.nhn.pwe.android.common.stickermodule;

public interface PWEStickerManagerMetadataEventListener {
    public abstract void metadataDownloadStarted();

    public abstract void metadataDownloadCompleted(boolean isSuccess);

    public abstract void metadataDownloadError(int errorCode);
}
