/*
 * Supplies a drive attachment's thumbnail by fetching the bitmap at the model's thumbnail URL,
 * passing no target size. Any exception from AttachmentUtils.getRemoteBitmap propagates to the
 * caller.
 */
package com.nhn.pwe.android.mail.core.common.attach;

import android.graphics.Bitmap;

import com.nhn.pwe.android.mail.core.common.model.NdriveAttachmentModel;
import com.nhn.pwe.android.mail.core.folder.service.DriveThumbnailSerivce;
import com.nhn.pwe.android.mail.core.list.attach.service.AttachmentUtils;

public class NoScaleDriveTumbnailService implements DriveThumbnailSerivce {

    @Override
    public Bitmap getThumnailBitmap(NdriveAttachmentModel ndriveAttachmentModel)
            throws Exception {
        return AttachmentUtils.getRemoteBitmap(ndriveAttachmentModel.getThumbUrl());
    }
}
