/*
 * Prepares a composed mail for sending or for saving as a draft. It persists the mail through
 * SaveMailTask and, once the local save succeeds, hands the saved mail number to MailSendService.
 * Each public method first rewrites the mail's basic data (operation type, folder, dates,
 * attachment fields) in place, so the object passed in is changed by the call. Results reach the
 * caller only through MailWriteServiceCallback methods.
 */
package com.nhn.pwe.android.mail.core.write.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.common.service.send.MailSendService;
import com.nhn.pwe.android.mail.core.common.service.send.SendingOperationType;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListEvent;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.read.model.MailExtensionData;

import java.util.Collections;
import java.util.Date;

public class MailWriteService {

    private final MailListLocalStore mailListLocalStore;
    private final AttachmentLocalStore attachmentLocalStore;

    public MailWriteService(MailListLocalStore mailListLocalStore, AttachmentLocalStore attachmentLocalStore) {
        this.mailListLocalStore = mailListLocalStore;
        this.attachmentLocalStore = attachmentLocalStore;
    }

    /**
     * 메일을 전송한다. (보내는 메일인 경우만 수행 가능)
     *
     * 해당 메일을 local db에 저장 하고 해당 mailSN을 MailSendService에 전해준다.
     */
    public void sendMail(final MailExtensionData mailExtensionData, final MailWriteServiceCallback callback) {
        // A null mail is reported as an invalid parameter, and no task is started.
        if (mailExtensionData == null) {
            callback.onMailSendRequestFailed(MailResultCode.RESULT_FAIL_INVALID_PARAMETER, null);
            return;
        }
        // Must run before the task is created, because SaveMailTask stores the mail exactly as
        // these setters leave it.
        setSendingInfo(mailExtensionData);

        callback.onRequestSendStarted();

        SaveMailTask saveMailTask = new SaveMailTask(mailListLocalStore, attachmentLocalStore, mailExtensionData);
        saveMailTask.setOnTaskResultListener(new MailTask.OnTaskResultListener<Integer>() {
            @Override
            public void onTaskResult(int taskId, MailResultCode taskResultCode, Integer taskResultValue) {
                if (!taskResultCode.isSuccess()) {
                    callback.onMailSendRequestFailed(taskResultCode, null);
                } else {
                    UIEventDispatcher.getInstance().postOnUiThread(new MailListEvent.RefreshIfMatchedEvent(
                            3, false));
                    // On success, taskResultValue is the mail number the task saved under, and
                    // that number is what MailSendService receives.
                    MailSendService.sendMail(ContextProvider.getApplication(), taskResultValue, true);
                    callback.onMailSendRequested(mailExtensionData.getBasicData().getSubject());
                }
            }
        }).executeTask();

    }

    public void saveAsDraft(final MailExtensionData mailExtensionData, final MailWriteServiceCallback callback) {
        if (mailExtensionData == null) {
            callback.onSaveAsDraftRequestFailed(MailResultCode.RESULT_FAIL_INVALID_PARAMETER, null);
            return;
        }

        setSaveAsDraftInfo(mailExtensionData);

        SaveMailTask saveMailTask = new SaveMailTask(mailListLocalStore, attachmentLocalStore, mailExtensionData);
        saveMailTask.setOnTaskResultListener(new MailTask.OnTaskResultListener<Integer>() {
            @Override
            public void onTaskResult(int taskId, MailResultCode taskResultCode, Integer taskResultValue) {
                // Unlike sendMail, this path fires no start callback before the task runs.
                if (taskResultCode.isFailed()) {
                    callback.onSaveAsDraftRequestFailed(taskResultCode, null);
                } else {
                    MailSendService.saveAsDraft(ContextProvider.getApplication(), taskResultValue,true);
                    callback.onSaveAsDraftRequested();
                }
            }
        }).executeTask();
    }

    private void setSendingInfo(MailExtensionData mailExtensionData) {
        // Reads the current folder before it is overwritten below. Reversing the order would make
        // the choice from folder 1 instead of the mail's own folder.
        SendingOperationType sendingOperationType = FolderUtils.isDraftFolder(mailExtensionData.getBasicData().getFolderSN()) ?
                SendingOperationType.TYPE_SEND_FROM_DRAFT : SendingOperationType.TYPE_SEND;

        mailExtensionData.getBasicData().setSendingOperationType(sendingOperationType);
        mailExtensionData.getBasicData().setFolderSN(1);
        setDateToCurrent(mailExtensionData);
        // The count is taken from the attachment list as it stands now; for example, three models
        // give an attach count of 3.
        mailExtensionData.getBasicData().setAttachCount(mailExtensionData.getAttachmentModelList().size());
    }

    private void setSaveAsDraftInfo(MailExtensionData mailExtensionData) {
        // As in setSendingInfo, the folder check must come before the folder is set to 3.
        SendingOperationType sendingOperationType = FolderUtils.isDraftFolder(mailExtensionData.getBasicData().getFolderSN()) ?
                SendingOperationType.TYPE_EDIT_DRAFT : SendingOperationType.TYPE_SAVE_AS_DRAFT;

        mailExtensionData.getBasicData().setSendingOperationType(sendingOperationType);
        mailExtensionData.getBasicData().setFolderSN(3);
        // Editing an existing draft keeps its stored dates; only a new draft save gets the current
        // time.
        if (sendingOperationType != SendingOperationType.TYPE_EDIT_DRAFT) {
            setDateToCurrent(mailExtensionData);
        }

        //임시 보관함으로 갈 때는 첨부는 모두 지워버린다.
        mailExtensionData.setAttachmentModelList(Collections.<AttachmentModel>emptyList());
        mailExtensionData.getBasicData().setAttachCount(0);
        // The content list is cleared as well, to match the emptied attachment list and zero
        // count.
        mailExtensionData.getBasicData().setContentSNList("");
    }

    private void setDateToCurrent(MailExtensionData mailExtensionData) {
        // Date.getTime is in milliseconds, and dividing by 1000 truncates to whole seconds; for
        // example, 5,999 ms gives 5. The same value fills all three time fields.
        long current = (new Date()).getTime() / 1000L;
        mailExtensionData.getBasicData().setSentDateTime(current);
        mailExtensionData.getBasicData().setReceivedDateTime(current);
        mailExtensionData.getBasicData().setFirstLocatedTime(current);
    }
}
