/*
 * Runs one queued mail operation from start to finish. send marks the SendingInfo row as SENDING,
 * tells the listener the task started, and checks that an action type and local mail data exist.
 * If either check fails it deletes the row and reports failure. Otherwise it builds a MailSendTask
 * on the UI thread. The task's callbacks update the retry count, delete the sending row, post
 * notifications and report the outcome to the listener. Every MailSenderListener call for a mail
 * goes through this class.
 */
package com.nhn.pwe.android.mail.core.common.service.send;

import android.support.annotation.NonNull;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.base.MailTaskPreconditionChecker;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.service.notification.MailNotificationCenter;
import com.nhn.pwe.android.mail.core.common.service.pending.PendingLocalStore;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;
import com.nhn.pwe.android.mail.core.provider.store.MailLocalStoreProvider;
import com.nhn.pwe.android.mail.core.provider.store.MailRemoteStoreProvider;
import com.nhn.pwe.android.mail.core.read.model.MailExtensionData;
import com.nhn.pwe.android.mail.core.write.model.SendBlock;
import com.nhn.pwe.android.mail.core.write.service.MailSendResultData;
import com.nhn.pwe.android.mail.core.write.service.MailSendTask;
import com.nhn.pwe.android.mail.core.write.store.MailWriteBigFileServerInfoRemoteStore;
import com.nhn.pwe.android.mail.core.write.store.MailWriteRemoteStore;

import java.util.concurrent.atomic.AtomicInteger;

public class MailSender {

    /**
     * Shared by all instances; each construction takes the next value, so the first sender gets 1,
     * the second 2, and so on.
     */
    private final static AtomicInteger senderIdSeq = new AtomicInteger(0);

    private final int senderId = senderIdSeq.incrementAndGet();

    /**
     * Fixed at construction from senderId and put in front of every log line, so lines from
     * different senders can be told apart.
     */
    private final String logPrefix = "MailSender(" + senderId  + ")";

    /**
     * The stores are fetched from the providers once per instance, when it is created, and reused
     * for each task it builds.
     */
    private final MailListLocalStore mailListLocalStore =
            MailLocalStoreProvider.getMailListLocalStore();

    private final MailWriteRemoteStore mailWriteRemoteStore =
            MailRemoteStoreProvider.getMailWriteRemoteStore();

    private final MailWriteBigFileServerInfoRemoteStore mailWriteBigFileServerInfoRemoteStore =
            MailRemoteStoreProvider.getMailWriteBigFileServerInfoRemoteStore();

    private final AttachmentLocalStore attachmentLocalStore =
            MailLocalStoreProvider.getMailAttachmentLocalStore();

    private final MailSendingLocalStore mailSendingLocalStore =
            MailLocalStoreProvider.getMailSendingLocalStore();

    private final PendingLocalStore pendingLocalStore =
            MailLocalStoreProvider.getPendingLocalStore();

    /**
     * The constructor is private, so instances come only from create().
     */
    private MailSender() {
    }

    @NonNull
    public static MailSender create() {
        return new MailSender();
    }

    /**
     * Both send variants map to SEND and both draft variants map to SAVE. TYPE_NONE matches no
     * case and yields null, which send treats as a reason to drop the entry.
     */
    private MailSendTask.ActionType getActionType(SendingOperationType sendingOperationType) {
        MailSendTask.ActionType actionType = null;
        switch (sendingOperationType) {
            case TYPE_SEND_FROM_DRAFT:
            case TYPE_SEND:
                actionType = MailSendTask.ActionType.SEND;
                break;
            case TYPE_SAVE_AS_DRAFT:
            case TYPE_EDIT_DRAFT:
                actionType = MailSendTask.ActionType.SAVE;
                break;
        }
        return actionType;
    }

    /**
     * The caller must pass a SendingInfo whose row is already in MailSendingLocalStore, because
     * the status update and deletes here match rows by mailSN. onSendTaskStarted is always called
     * before the checks below, so each early exit still pairs it with an onSendTaskDone(mailSN,
     * false).
     */
    public void send(
            @NonNull final SendingInfo sendingInfo,
            final boolean requestedByUser,
            @NonNull final MailSenderListener listener
    ) {
        NLog.d("SendService", logPrefix + " starting : " + sendingInfo.dump());
        // The new status is written to the local store, so isSending and getSendingList see this
        // mail while its task is queued and running.
        sendingInfo.setSendingStatus(SendingInfo.SendingStatus.STATUS_SENDING);
        mailSendingLocalStore.updateSendingStatus(sendingInfo);
        listener.onSendTaskStarted(sendingInfo.getMailSN());
        final MailSendTask.ActionType actionType = getActionType(sendingInfo.getSendingOperationType());

        // Nothing can be sent without an action, so the row is deleted here rather than left
        // behind for a later retry.
        if (actionType == null) {
            NLog.w("SendService", logPrefix + "action type is null");
            mailSendingLocalStore.deleteSendingInfo(sendingInfo.getMailSN());
            listener.onSendTaskDone(sendingInfo.getMailSN(), false);
            return;
        }

        // Loads the stored mail content by mailSN; MailSendTask needs this data, and so do the
        // notifications that show its subject.
        final MailExtensionData mailExtensionData =
                mailListLocalStore.getMailExtensionData(sendingInfo.getMailSN());
        if (mailExtensionData == null) {
            NLog.w("SendService", logPrefix + "can not find mail extension data of mailSN : " +
                    sendingInfo.getMailSN());
            mailSendingLocalStore.deleteSendingInfo(sendingInfo.getMailSN());
            listener.onSendTaskDone(sendingInfo.getMailSN(), false);
            return;
        }

        NLog.d("SendService", logPrefix + " execution requested : " + sendingInfo.dump());
        // The task is not built here. Its construction and execution are handed to
        // UIUtils.runOnUiThread, capturing the action type and mail data resolved above.
        UIUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                executeSendTask(actionType, mailExtensionData, sendingInfo, requestedByUser, listener);
            }
        });
    }

    /**
     * Wires one MailSendTask to the sender's stores, then adds network and storage preconditions
     * and three callbacks. The pre-execute callback posts an in-progress notification. The
     * background result callback updates the retry state and removes the sending row. The result
     * callback posts the final notification and calls the listener.
     */
    private void executeSendTask(
            @NonNull final MailSendTask.ActionType actionType,
            @NonNull final MailExtensionData mailExtensionData,
            @NonNull final SendingInfo sendingInfo,
            final boolean requestedByUser,
            @NonNull final MailSenderListener listener) {
        final MailSendTask task = new MailSendTask(
                actionType,
                mailExtensionData,
                requestedByUser,
                mailWriteRemoteStore,
                mailWriteBigFileServerInfoRemoteStore,
                mailListLocalStore,
                attachmentLocalStore
        );

        task.addPrecondition(
                MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK
        ).addPrecondition(
                MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_STORAGE
        ).setOnTaskPreExecuteListener(
                new MailTask.OnTaskPreExecuteListener() {
                    @Override
                    public void onTaskPreExecute(int taskId) {
                        MailNotificationCenter.notifySendingInProgress(sendingInfo.getMailSN(),
                                mailExtensionData.getBasicData().getSubject(),
                                sendingInfo.getSendingOperationType());
                    }
                }
        ).setOnTaskResultListener(
                new MailTask.OnTaskResultListener<MailSendResultData>() {
                    @Override
                    public void onTaskResultInBackground(
                            int taskId,
                            MailResultCode taskResultCode,
                            MailSendResultData taskResultValue
                    ) {
                        NLog.d("SendService", logPrefix + " onTaskResultInBackground : " + taskResultCode);
                        // On success the pending entry's operation type and retry count are
                        // cleared, so it no longer counts as a retry.
                        if (taskResultCode.isSuccess()) {
                            NLog.d("SendService", logPrefix + " sending SUCCESS of mailSN : " + sendingInfo.dump());
                            pendingLocalStore.clearOperationTypeAndRetryCount(sendingInfo.getMailSN());
                        } else {
                            NLog.d("SendService", logPrefix + " sending FAILED of mailSN " + sendingInfo.dump()
                                    + " reason : " + taskResultCode);
                            // The retry value is written into the same MailBasicData object that
                            // onTaskResult later reads for its notification. It is also written to
                            // the pending store.
                            MailBasicData basicData = mailExtensionData.getBasicData();

                            // retry count is capped at 3
                            if (taskResultCode.isForcedUpdateMaxRetryCount()) {
                                basicData.setRetry(3);
                            } else {
                                // For example, a SendingInfo with retryCount 1 stores 2. A
                                // retryCount of 3 gives min(4, 3) = 3, so the value stays at 3.
                                basicData.setRetry(Math.min(sendingInfo.getRetryCount() + 1,
                                        3));
                            }

                            pendingLocalStore.updateRetryCount(
                                    sendingInfo.getMailSN(), basicData.getRetry());
                        }

                        // The row is deleted on both success and failure, so a finished mail never
                        // stays in MailSendingLocalStore.
                        int rowAffected = mailSendingLocalStore.deleteSendingInfo(sendingInfo.getMailSN());
                        NLog.d("SendService", logPrefix + " delete sending info : rowAffected " + rowAffected);
                    }

                    @Override
                    public void onTaskResult(
                            int taskId,
                            MailResultCode taskResultCode,
                            MailSendResultData taskResultValue
                    ) {
                        NLog.d("SendService", logPrefix + " onTaskResult : " + taskResultCode);

                        // The result value can be null, in which case the notification is given a
                        // null SendBlock.
                        SendBlock sendBlock = null;

                        if (taskResultValue != null) {
                            sendBlock = taskResultValue.getSendBlockData();
                        }

                        // The retry passed here is the value the failure branch above stored on
                        // basicData. On success it is the value the mail data already held.
                        MailNotificationCenter.notifySendingDone(
                                sendingInfo.getMailSN(),
                                mailExtensionData.getBasicData().getSubject(),
                                taskResultCode,
                                sendingInfo.getSendingOperationType(),
                                sendBlock,
                                mailExtensionData.getBasicData().getRetry()
                        );
                        listener.onSendTaskDone(sendingInfo.getMailSN(), taskResultCode.isSuccess());
                    }
                });

        // Runs the task with no arguments.
        task.executeTask(new Void[0]);
    }

    /**
     * Callbacks from send. Started fires once per call. Done fires either from an early exit in
     * send or from the task's result callback, carrying taskResultCode.isSuccess().
     */
    public interface MailSenderListener {

        void onSendTaskStarted(int mailSN);

        void onSendTaskDone(int mailSN, boolean success);
    }
}
