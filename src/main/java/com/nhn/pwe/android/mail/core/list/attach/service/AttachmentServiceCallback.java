/*
 * Base class for listeners of attachment operations. Every method is an empty no-op, so a subclass
 * overrides only the events it handles. Events come in success and failure pairs: single
 * attachment, local attachments, thumbnails, folder lists given as a Cursor, and NDrive thumbnail
 * lists.
 */
package com.nhn.pwe.android.mail.core.list.attach.service;

import android.database.Cursor;

import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.list.attach.model.AttachmentInfomationData;

import java.util.List;

public abstract class AttachmentServiceCallback {

    /**
     * 첨부파일을 성공적으로 가져왔을 때
     */
    public void onAttachmentLoaded(AttachmentModel attach) {
    }

    public void onAttachmentLoadFailed(MailResultCode resultCode) {
    }

    public void onLocalAttachmentLoaded(int mailSN, List<AttachmentModel> attachInfoList) {
    }

    public void onLocalAttachmentLoadFailed(int mailSN) {
    }

    public void onAttachmentListThumbnailLoaded(List<AttachmentModel> attachList) {
    }

    public void onAttachmentListThumbnailFailed(MailResultCode resultCode) {
    }

    public void onAttachmentThumbnailLoaded(int mailSN, AttachmentInfomationData attachInformationData) {
    }

    /**
     * Failure reports an attachment index, while success reports the whole data object.
     */
    public void onAttachmentThumbnailLoadFailed(int mailSN, int attachIndex) {
    }

    /**
     * Receives a raw Cursor, which this default implementation leaves open.
     */
    public void onAttachmentListLoaded(int folderSN, Cursor attachmentList) {

    }

    public void onAttachmentListLoadFailed(MailResultCode resultCode, int folderSN) {

    }

    public void onNDriveAttachmentThumbnailListLoaded(List<AttachmentModel> attachmentList) {

    }

    public void onNDriveAttachmentThumbnailListLoadFailed(MailResultCode resultCode) {

    }
}
