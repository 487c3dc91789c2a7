/*
 * Task that reads one mail's stored attachments from the given AttachmentLocalStore and returns
 * the list as its result.
 */
package com.nhn.pwe.android.mail.core.list.attach.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentLocalStore;

import java.util.List;

public class LoadLocalAttachmentTask extends MailTask<Void, Void, List<AttachmentModel>> {

    private int mailSN;
    private AttachmentLocalStore attachmentLocalStore;

    public LoadLocalAttachmentTask(int mailSN, AttachmentLocalStore attachmentLocalStore) {
        this.mailSN = mailSN;
        this.attachmentLocalStore = attachmentLocalStore;
    }

    @Override
    protected List<AttachmentModel> doTaskInBackground(Void... params) throws MailException {
        // Passes false as the store's second argument on every load; any MailException the store
        // throws propagates out of doTaskInBackground.
        List<AttachmentModel> result = attachmentLocalStore.getAttachInfoList(mailSN, false);
        return result;
    }
}
