/*
 * Starts a background thumbnail load for one media record and routes the outcome to a
 * GalleryPickerServiceCallback. Each call builds a new GalleryPickerThumbnailTask from the
 * arguments, attaches a result listener and then runs it through executeTask.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.gallery;

import android.graphics.Bitmap;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;

public class GalleryPickerService {
    public void loadThumbnail(final String filePath, final long imageRecordID, final int mediaType, final int requestWidth, final int requestHeight, final GalleryPickerServiceCallback callback) {
        GalleryPickerThumbnailTask thumbnailTask = new GalleryPickerThumbnailTask(filePath, imageRecordID, mediaType, requestWidth, requestHeight);
        thumbnailTask.setOnTaskResultListener(new MailTask.OnTaskResultListener<Bitmap>() {
            @Override
            public void onTaskResult(int taskId, MailResultCode mailResultCode, Bitmap bitmap) {
                // The record ID captured from the call goes back with the bitmap, so the caller
                // can match the result to its request; a failure passes only the result code.
                if (mailResultCode.isSuccess()) {
                    callback.onThumbnailLoaded(imageRecordID, bitmap);
                } else {
                    callback.onThumbnailLoadFailed(mailResultCode);
                }
            }
        }).executeTask();
    }
}
