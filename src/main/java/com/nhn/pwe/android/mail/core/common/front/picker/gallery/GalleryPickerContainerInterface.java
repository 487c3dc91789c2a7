/*
 * Callback surface through which the presenter pushes loader results and refresh signals into the
 * picker screen.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.gallery;

import android.database.Cursor;

import com.nhn.pwe.android.mail.core.common.front.ImageLruCache;

public interface GalleryPickerContainerInterface {

    public void onGalleryDataLoaded(Cursor cursor);

    public void onImageCacheChanged(ImageLruCache imageCache);

    public void onThumbnailLoaded(long imageRecordId);

    /**
     * No-op implementation that the presenter holds before attach and after detach, so late loader
     * callbacks are dropped instead of needing null checks.
     */
    public static final GalleryPickerContainerInterface EMPTY = new GalleryPickerContainerInterface() {

        @Override
        public void onImageCacheChanged(ImageLruCache imageCache) {
        }

        @Override
        public void onGalleryDataLoaded(Cursor cursor) {
        }

        @Override
        public void onThumbnailLoaded(long imageRecordId) {
        }
    };

}
