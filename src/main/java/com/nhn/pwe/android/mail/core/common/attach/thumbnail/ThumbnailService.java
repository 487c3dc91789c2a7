/*
 * Builds a preview bitmap for a file already on the device. Image files are decoded at the
 * requested size and then turned upright using the rotation read from the file. Video files get a
 * frame decoded at the same size. Any other kind of file gets null.
 */
package com.nhn.pwe.android.mail.core.common.attach.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;

import com.nhn.pwe.android.mail.core.common.utils.ImageUtils;
import com.nhn.pwe.android.mail.core.list.attach.service.AttachmentUtils;

import java.io.File;

/**
 * Turns a local attachment file into a thumbnail bitmap. A single shared instance is reached
 * through ThumbnailServiceProvider.
 */
public class ThumbnailService {

    private final Context context;

    public ThumbnailService(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the file is neither an image nor a video, or when decoding fails. The
     * image check comes first, so a file matching both checks is handled as an image.
     */
    public Bitmap getLocalThumbnail(File orignalFile, int thumbnailWidth, int thumbnailHeight) {

        Bitmap bitmap = null;
        if (AttachmentUtils.isImageFile(orignalFile)) {
            bitmap = AttachmentUtils.loadBitmapFromImageFile(orignalFile, thumbnailWidth, thumbnailHeight);

            if (bitmap != null) {
                // The decoded pixels keep the orientation they were stored in, so the file's
                // rotation is applied to show the image upright. A rotation of 0 skips making a
                // second bitmap.
                int rotate = ImageUtils.getRotateDegree(orignalFile.getPath());
                if (0 != rotate) {
                    bitmap = ImageUtils.getRotatedBitmap(bitmap, rotate);
                }
            }
        } else if (AttachmentUtils.isVideoFile(orignalFile)) {
            bitmap = AttachmentUtils.loadBitmapFromVideoFile(orignalFile, thumbnailWidth, thumbnailHeight);

        }
        return bitmap;
    }
}
