/*
 * Callback that receives a loaded attachment thumbnail as a Bitmap.
 */
package com.nhn.pwe.android.mail.core.read.service;

import android.graphics.Bitmap;

public interface MailReadAttachmentCallback
{
    void onLoadedThumbnail(Bitmap bitmapThumbnail);
}
