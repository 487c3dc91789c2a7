/*
 * Produces a thumbnail bitmap for one media store record as a background MailTask. For images it
 * tries the media store's mini thumbnail, then its micro thumbnail, and only then decodes the file
 * at filePath at the requested size. For videos it makes a single attempt at the mini video
 * thumbnail. Any other media type gives a null result.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.list.attach.service.AttachmentUtils;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import java.io.File;

public class GalleryPickerThumbnailTask extends MailTask<Void, Void, Bitmap> {
    private String filePath;
    private int mediaType;
    private int requestWidth;
    private int requestHeight;
    private long imageRecordID;

    public GalleryPickerThumbnailTask(String filePath, long imageRecordID, int mediaType,
                                      int requestWidth, int requestHeight) {
        this.filePath = filePath;
        this.imageRecordID = imageRecordID;
        this.mediaType = mediaType;
        this.requestWidth = requestWidth;
        this.requestHeight = requestHeight;
    }

    @Override
    protected Bitmap doTaskInBackground(Void... params) throws MailException {
        Bitmap resultBitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.outWidth = requestWidth;
        opts.outHeight = requestHeight;
        // RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888; a 100x100
        // bitmap, for example, takes 20,000 bytes instead of 40,000.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            resultBitmap = MediaStore.Images.Thumbnails.getThumbnail(ContextProvider.getContext().getContentResolver(),
                    imageRecordID, MediaStore.Images.Thumbnails.MINI_KIND, opts);
            // A null result means the media store returned no mini thumbnail for this record, so
            // the smaller micro kind is tried next.
            if (resultBitmap == null) {
                resultBitmap = MediaStore.Images.Thumbnails.getThumbnail(ContextProvider.getContext().getContentResolver(),
                        imageRecordID, MediaStore.Images.Thumbnails.MICRO_KIND, opts);
                // As the last resort the original file is decoded from its path, and requestWidth
                // and requestHeight go to the utility; filePath must name a readable image file.
                if (resultBitmap == null) {
                    File f = new File(filePath);
                    resultBitmap = AttachmentUtils.loadBitmapFromImageFile(f, requestWidth, requestHeight);
                }
            }
        } else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            // Videos have no fallback, so when the media store has no thumbnail the result stays
            // null.
            resultBitmap = MediaStore.Video.Thumbnails.getThumbnail(ContextProvider.getContext().getContentResolver(),
                    imageRecordID, MediaStore.Video.Thumbnails.MINI_KIND, opts);
        }

        // Null is returned for any other media type and whenever every lookup above fails.
        return resultBitmap;
    }
}
