/*
 * Fetches one attachment's thumbnail from the server in the background, decodes it into a Bitmap
 * and stores it in the local attachment store. It first looks up the local AttachInfo by mail SN
 * and content offset. The thumbnail is then requested at the given width and height, passing the
 * content size and type. Each failure is reported with setTaskFailed and a result code, while the
 * method still returns.
 */
package com.nhn.pwe.android.mail.core.list.mail.service;

import android.graphics.Bitmap;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.AttachInfo;
import com.nhn.pwe.android.mail.core.common.utils.ImageUtils;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentLocalStore;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentRemoteStore;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

import retrofit.client.Response;

public class SyncAttachmentThumbnailTask extends MailTask<Void, Void, Bitmap> {

    private static final String TAG = SyncAttachmentThumbnailTask.class.getSimpleName();

    private int requestType;

    private int mailSN;

    private String mimeSN;

    private int contentOffset;

    private int width;

    private int height;

    private AttachmentLocalStore mailAttachmentLocalStore;

    private AttachmentRemoteStore mailAttachmentRemoteStore;

    public SyncAttachmentThumbnailTask(AttachmentLocalStore mailAttachmentLocalStore,
            AttachmentRemoteStore mailAttachmentRemoteStore, int requestType, int mailSN,
            String mimeSN, int contentOffset, int width, int height) {
        this.mailAttachmentLocalStore = mailAttachmentLocalStore;
        this.mailAttachmentRemoteStore = mailAttachmentRemoteStore;

        this.requestType = requestType;
        this.mailSN = mailSN;
        this.mimeSN = mimeSN;
        this.contentOffset = contentOffset;
        this.width = width;
        this.height = height;
    }

    @Override
    protected Bitmap doTaskInBackground(Void... args) throws MailException {
        Bitmap bitmap = null;
        AttachInfo attachInfo = mailAttachmentLocalStore.getAttachInfo(mailSN, contentOffset);
        // Without local attachment info no server request is made; the task fails with
        // RESULT_FAIL_INVALID_PARAMETER and returns null.
        if (attachInfo == null) {
            setTaskFailed(MailResultCode.RESULT_FAIL_INVALID_PARAMETER);
        } else {
            Response response = mailAttachmentRemoteStore.getAttachmentThumbnail(mailSN, mimeSN,
                    width, height, contentOffset, attachInfo.getContentSize(),
                    attachInfo.getContentType());
            try {
                // The whole response body is read into memory before decoding.
                bitmap = ImageUtils.getBitmapFromBytes(
                        IOUtils.toByteArray(response.getBody().in()), null);

                // A body that does not decode into an image is reported as a server error, not a
                // local one.
                if (bitmap == null) {
                    setTaskFailed(MailResultCode.RESULT_FAIL_SERVER_ERROR);
                } else {
                    // The bitmap is stored under requestType, mail SN and content offset, and only
                    // after it decoded.
                    mailAttachmentLocalStore.insertOrUpateAttachmentBitmap(requestType, mailSN,
                            contentOffset, bitmap);
                }
            } catch (IOException e) {
                // A failure reading the response body is reported as RESULT_FAIL_LOCAL_SAVE.
                setTaskFailed(MailResultCode.RESULT_FAIL_LOCAL_SAVE);
                e.printStackTrace();
            }
        }

        // Null when the attachment info is missing, the body cannot be read or decoding fails.
        return bitmap;
    }

}
