package com.nhn.pwe.android.mail.core.common.front;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of picker thumbnails keyed by media record id as a string. The size is counted in
 * bytes of bitmap memory.
 */
public class ImageLruCache extends LruCache<String, Bitmap> {

    public ImageLruCache(int maxSizeInBytes) {
        super(maxSizeInBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }
}
