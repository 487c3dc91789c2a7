/*
 * Picasso Cache that wraps another in-memory Cache and backs mail thumbnails with
 * AttachmentLocalStore. get tries the wrapped cache first. On a miss for an http or https key
 * carrying mailSN and contentSN query parameters, it reads the stored bitmap and copies it into
 * memory. set puts non-null bitmaps into memory and also persists remote mail keys to the store.
 * size, maxSize, clear and clearKeyUri act on the wrapped cache only.
 */
package com.nhn.pwe.android.mail.core.common.attach.thumbnail;

import android.graphics.Bitmap;
import android.net.Uri;

import com.nhn.pwe.android.mail.core.list.attach.model.AttachmentInfomationData;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentLocalStore;
import com.nhn.pwe.log.PWELog;
import com.squareup.picasso.Cache;

import org.apache.commons.lang3.StringUtils;

public class ThumbnailImageLruCache implements Cache {

    private static final String TAG = "SJS";
    private final AttachmentLocalStore attachmentLocalStore;
    private final Cache cache;


    public ThumbnailImageLruCache(AttachmentLocalStore attachmentLocalStore, Cache cache) {
        this.attachmentLocalStore = attachmentLocalStore;
        this.cache = cache;
    }

    @Override
    public Bitmap get(String key) {
        Bitmap result = null;
        Bitmap bitmap = cache.get(key);
        if (bitmap != null) {
            PWELog.debug(TAG, "bitmap from cache = {}", key);
            result = bitmap;
        } else {
            // Trimming lets a key with surrounding whitespace still parse its scheme. A key that
            // is not a URI has a null scheme and is treated as non-remote, so a memory miss
            // returns null.
            Uri uri = Uri.parse(StringUtils.trim(key));
            String scheme = uri.getScheme();
            if (isRemoteFileUri(scheme)) {
                String mailSNString = uri.getQueryParameter("mailSN");
                String contentSNString = uri.getQueryParameter("contentSN");
                if (fromMail(mailSNString, contentSNString)) {
                    String thumbnailTypeString = uri.getQueryParameter("thumbnailType");
                    int thumbnailType = Integer.parseInt(thumbnailTypeString);
                    AttachmentInfomationData attachmentInfomationData = attachmentLocalStore.getAttachmentBitmap(
                            thumbnailType,
                            Integer.parseInt(mailSNString),
                            Integer.parseInt(contentSNString));
                    if (attachmentInfomationData != null) {
                        final Bitmap attachmentBitmap = attachmentInfomationData.getThumbnail();
                        if (attachmentBitmap != null) {
                            PWELog.debug(TAG, "bitmap from local = {}", key);
                            cache.set(key, attachmentBitmap);
                        }
                        // A record whose thumbnail is null still yields null, which Picasso treats
                        // as a miss; only non-null bitmaps are copied into memory.
                        result = attachmentBitmap;
                    }
                }
            }
        }
        return result;
    }

    private boolean isRemoteFileUri(String scheme) {
        return StringUtils.equals("http", scheme) || StringUtils.equals("https", scheme);
    }

    @Override
    public void set(String key, Bitmap bitmap) {
        // Null bitmaps are ignored completely, in memory and in the store.
        if (bitmap != null) {
            Uri uri = Uri.parse(StringUtils.trim(key));
            String scheme = uri.getScheme();
            // File URIs and keys without a scheme stay in memory only and are never written to the
            // store.
            if (!isRemoteFileUri(scheme)) {
                PWELog.debug(TAG, "local file set = {}", uri);
                cache.set(key, bitmap);
            } else {
                String mailSNString = uri.getQueryParameter("mailSN");
                String contentSNString = uri.getQueryParameter("contentSN");
                boolean fromMail = fromMail(mailSNString, contentSNString);
                if (fromMail) {
                    String thumbnailTypeString = uri.getQueryParameter("thumbnailType");
                    int thumbnailType = Integer.parseInt(thumbnailTypeString);
                    attachmentLocalStore.insertOrUpateAttachmentBitmap(
                            thumbnailType,
                            Integer.parseInt(mailSNString),
                            Integer.parseInt(contentSNString),
                            bitmap);
                }
                // Remote keys without both mail parameters are still cached in memory, just not
                // persisted.
                cache.set(key, bitmap);
                PWELog.debug(TAG, "save bitmap = {}", key);
            }
        }
    }

    /**
     * Checks only that both parameters are present and non-empty. Whether they are numeric is left
     * to the parseInt calls that follow.
     */
    private boolean fromMail(String mailSNString, String contentSNString) {
        return StringUtils.isNotEmpty(mailSNString) && StringUtils.isNotEmpty(contentSNString);
    }

    @Override
    public int size() {
        return cache.size();
    }

    @Override
    public int maxSize() {
        return cache.maxSize();
    }

    @Override
    public void clear() {
        cache.clear();
    }

    /**
     * Only the in-memory entries are dropped; persisted thumbnails remain, so a later get can
     * reload them from the store.
     */
    @Override
    public void clearKeyUri(String keyPrefix) {
        cache.clearKeyUri(keyPrefix);
    }

}
