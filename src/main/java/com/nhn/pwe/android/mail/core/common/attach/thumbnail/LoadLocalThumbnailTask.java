/*
 * Background task that reads one stored thumbnail record from AttachmentLocalStore, keyed by
 * request type, mail serial number and content serial number, and returns it unchanged. It makes
 * no network call and sets no failure code itself, so a null from the store is simply returned.
 */
package com.nhn.pwe.android.mail.core.common.attach.thumbnail;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.list.attach.model.AttachmentInfomationData;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentLocalStore;

public class LoadLocalThumbnailTask extends MailTask<Void, Void, AttachmentInfomationData> {

    private final AttachmentLocalStore attachmentLocalStore;
    private final int requestType;
    private final int mailSN;
    private final int contentSN;

    public LoadLocalThumbnailTask(AttachmentLocalStore attachmentLocalStore, int requestType, int mailSN, int contentSN) {
        this.attachmentLocalStore = attachmentLocalStore;
        this.requestType = requestType;
        this.mailSN = mailSN;
        this.contentSN = contentSN;
    }

    @Override
    protected AttachmentInfomationData doTaskInBackground(Void... params) throws MailException {
        AttachmentInfomationData data = attachmentLocalStore.getAttachmentBitmap(requestType, mailSN, contentSN);
        return data;
    }
}
