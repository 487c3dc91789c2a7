package com.nhn.pwe.android.mail.core.common.attach.thumbnail;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of attachment thumbnails, keyed by K (a ThumbnailCacheKey for attachments). The
 * size is counted in bytes of bitmap memory.
 */
public class ThumbnailLruCache<K> extends LruCache<K, Bitmap> {

    public ThumbnailLruCache(int maxSizeInBytes) {
        super(maxSizeInBytes);
    }

    @Override
    protected int sizeOf(K key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }
}
