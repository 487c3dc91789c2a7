/*
 * Attachment held as a big-file link. The constructor fixes the type, keeps the URL in bigfileUrl
 * and sets both contentSize and decodedContentSize to attachSize.
 */
package com.nhn.pwe.android.mail.core.common.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BigfileNdriveUploadAttachModel extends AttachmentModel {

    private String bigfileUrl;

    public BigfileNdriveUploadAttachModel(String bigfileUrl, String fileName, long attachSize) {
        this.setAttachmentType(AttachmentType.TYPE_BIG_FILE_NDRIVE_UPLAOD);
        this.bigfileUrl = bigfileUrl;
        this.filename = fileName;
        this.contentSize = attachSize;
        this.decodedContentSize = attachSize;
    }
}
