/*
 * Background task that produces a thumbnail Bitmap for one attachment. Attachments of type
 * TYPE_NDRIVE are fetched through DriveThumbnailSerivce. Any other type is decoded by
 * ThumbnailService from the local file at getFileUri(), sized by the cache key's width and height.
 * Any exception marks the task failed with RESULT_FAIL_UNKNOWN and returns null instead of
 * throwing.
 */
package com.nhn.pwe.android.mail.core.common.attach.thumbnail;

import android.graphics.Bitmap;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.common.model.AttachmentType;
import com.nhn.pwe.android.mail.core.common.model.NdriveAttachmentModel;
import com.nhn.pwe.android.mail.core.folder.service.DriveThumbnailSerivce;

import java.io.File;

public class LoadFileThumbnailTask extends MailTask<Void, Void, Bitmap> {

    private final ThumbnailCacheKey cacheKey;
    private final AttachmentModel attachmentModel;
    private final ThumbnailService thumbnailService;
    private final DriveThumbnailSerivce driveThumbnailSerivce;

    public LoadFileThumbnailTask(ThumbnailCacheKey cacheKey,
                                 AttachmentModel attachmentModel,
                                 ThumbnailService thumbnailService,
                                 DriveThumbnailSerivce driveThumbnailSerivce) {
        this.cacheKey = cacheKey;
        this.attachmentModel = attachmentModel;
        this.thumbnailService = thumbnailService;
        this.driveThumbnailSerivce = driveThumbnailSerivce;
    }

    @Override
    protected Bitmap doTaskInBackground(Void... params) throws MailException {
        Bitmap bitmap = null;
        try {
            // The cast in the else branch relies on TYPE_NDRIVE models being NdriveAttachmentModel
            // instances. A ClassCastException would be caught below like any other failure.
            if (attachmentModel.getAttachmentType() != AttachmentType.TYPE_NDRIVE) {
                File file = new File(attachmentModel.getFileUri());
                bitmap = thumbnailService.getLocalThumbnail(file, cacheKey.getWidth(), cacheKey.getHeight());
            } else {
                bitmap = driveThumbnailSerivce.getThumnailBitmap((NdriveAttachmentModel) attachmentModel);
            }

        } catch (Exception e) {
            // The bitmap variable was never assigned when the exception hit, so the task returns
            // null alongside the failure code.
            setTaskFailed(MailResultCode.RESULT_FAIL_UNKNOWN);
        }
        return bitmap;
    }
}
