/*
 * Callback receiving each loaded sticker bitmap with its position and total.
 */
package com.nhn.pwe.android.common.stickermodule;

import android.graphics.Bitmap;

public interface StickerImageDownloadCallback {

	public void stickerImageLoaded(Sticker sticker, int index, int totalSize, Bitmap bitmap);

}
