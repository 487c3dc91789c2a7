package com.nhn.pwe.android.mail.core.folder.service;

import android.graphics.Bitmap;

import com.nhn.pwe.android.mail.core.common.model.NdriveAttachmentModel;

/**
 * Supplies the thumbnail of a drive attachment.
 */
public interface DriveThumbnailSerivce {

    Bitmap getThumnailBitmap(NdriveAttachmentModel ndriveAttachmentModel) throws Exception;
}
