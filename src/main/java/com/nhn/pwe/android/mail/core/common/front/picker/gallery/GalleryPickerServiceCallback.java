/*
 * Receives thumbnail outcomes from GalleryPickerService; both hooks do nothing by default, so
 * subclasses override only the ones they need.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.gallery;

import android.graphics.Bitmap;

import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;

public abstract class GalleryPickerServiceCallback {
    public void onThumbnailLoaded(long imageRecordID, Bitmap bitmap) {
    }

    public void onThumbnailLoadFailed(MailResultCode taskResultCode) {
    }
}
