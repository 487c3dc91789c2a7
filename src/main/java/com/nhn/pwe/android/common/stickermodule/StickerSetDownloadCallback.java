/*
 * Callback for a sticker set's icon images: both bitmaps, or a failure.
 */
package com.nhn.pwe.android.common.stickermodule;

import android.graphics.Bitmap;

public interface StickerSetDownloadCallback {

	void stickerSetImageLoaded(StickerSet stickerSet, Bitmap iconBitmap,
			Bitmap iconInActiveBitmap);

	void stickerSetImageFailed(StickerSet stickerSet);

}
