/*
 * Loads a mail's stored attachments. It builds a LoadLocalAttachmentTask over the store fetched in
 * the constructor, then passes the task's outcome and the mail number to the callback's success or
 * failure method.
 */
package com.nhn.pwe.android.mail.core.list.attach.service;

import com.nhn.pwe.android.mail.core.common.base.MailBaseService;
import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentLocalStore;
import com.nhn.pwe.android.mail.core.provider.store.MailLocalStoreProvider;

import java.util.List;

public class AttachmentService extends MailBaseService {

    /**
     * Fetched once per service instance from MailLocalStoreProvider and shared by every task this
     * service starts.
     */
    private AttachmentLocalStore mailAttachmentLocalStore;

    public AttachmentService() {
        mailAttachmentLocalStore = MailLocalStoreProvider.getMailAttachmentLocalStore();
    }

    /**
     * 로컬저장소에서 첨부파일을 가져온다.
     */
    public void loadLocalMailAttachment(final int mailSN, final AttachmentServiceCallback callbackHandler) {
        LoadLocalAttachmentTask loadLocalAttachTask = new LoadLocalAttachmentTask(mailSN, mailAttachmentLocalStore);
        loadLocalAttachTask.setOnTaskResultListener(new MailTask.OnTaskResultListener<List<AttachmentModel>>() {
            @Override
            public void onTaskResult(int taskId, MailResultCode taskResultCode, List<AttachmentModel> taskResultValue) {
                // Only the two local-load callbacks fire here; mailSN is echoed back so a callback
                // serving several mails can tell which one finished.
                if (taskResultCode.isSuccess()) {
                    callbackHandler.onLocalAttachmentLoaded(mailSN, taskResultValue);
                } else {
                    callbackHandler.onLocalAttachmentLoadFailed(mailSN);
                }
            }
        }).executeTask();
    }
}
