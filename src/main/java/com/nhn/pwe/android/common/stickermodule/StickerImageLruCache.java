/*
 * Picasso memory cache with a disk layer behind it: lookups try the in-memory LRU first, then the
 * sticker's file in storage, and stores write to both. The file used for a key is chosen by the
 * sticker id, taken as the trimmed last path segment of the key.
 */
package com.nhn.pwe.android.common.stickermodule;

import android.graphics.Bitmap;
import android.net.Uri;

import com.nhn.pwe.log.PWELog;
import com.squareup.picasso.Cache;
import com.squareup.picasso.LruCache;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class StickerImageLruCache implements Cache {

    private static final String TAG = PWEStickerManager.class.getSimpleName();

    private final LruCache memoryCache;

    private final StickerImageStorage stickerImageStorage;

    public StickerImageLruCache(LruCache memoryCache, StickerImageStorage stickerImageStorage) {
        this.memoryCache = memoryCache;
        this.stickerImageStorage = stickerImageStorage;
    }

    @Override
    public Bitmap get(String key) {
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap != null) {
            PWELog.debug(TAG, "bitmap load from cache = {}", key);
        } else {

            String stickerId = getStickerId(key);
            String stickerImagePath = stickerImageStorage.getStickerImagePath(stickerId);
            File stickerFile = new File(stickerImagePath);
            if (!stickerFile.exists()) {
                return null;
            }

            bitmap = stickerImageStorage.getBitmap(stickerImagePath);
            if (bitmap == null) {
                stickerFile.delete();
            } else {
                memoryCache.set(key, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * For a key whose path ends in "/stickers/12", the last segment "12" becomes the id; trim
     * strips surrounding whitespace and control characters.
     */
    private String getStickerId(String url) {
        Uri uri = Uri.parse(url);
        String stickerImageName = uri.getLastPathSegment();

        return StringUtils.trim(stickerImageName);
    }

    @Override
    public void set(String key, Bitmap bitmap) {
        String stickerId = getStickerId(key);
        stickerImageStorage.saveBitmap(stickerId, bitmap);
        memoryCache.set(key, bitmap);
    }

    @Override
    public int size() {
        return memoryCache.size();
    }

    @Override
    public int maxSize() {
        return memoryCache.maxSize();
    }

    @Override
    public void clear() {
        memoryCache.clear();
    }

    @Override
    public void clearKeyUri(String keyPrefix) {
        memoryCache.clearKeyUri(keyPrefix);
    }
}
