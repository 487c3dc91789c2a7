/*
 * Entry point for loading mail bodies and for running calendar, image-permission and approval
 * actions. Each public method builds one task over the shared local and remote read stores and
 * routes the task's result code to a MailReadServiceCallback method. Most methods add a network
 * precondition, and remote body work and image-address work also add a storage precondition. Body
 * loads chain tasks: a remote or sync attempt falls back to loadFromLocal, and
 * loadAndSyncBodyIfNeed shows local data first and then starts a SyncMailBodyTask. Results arrive
 * only through the callback, and no method returns a value.
 */
package com.nhn.pwe.android.mail.core.read.service;

import static com.nhn.pwe.android.mail.core.common.base.MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK;
import static com.nhn.pwe.android.mail.core.common.base.MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_STORAGE;

import com.nhn.pwe.android.mail.core.common.base.MailTask.OnTaskResultListener;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.model.ApprovalStatus;
import com.nhn.pwe.android.mail.core.common.model.CalendarInfo;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.read.model.ApprovalInfo;
import com.nhn.pwe.android.mail.core.read.model.ApprovalResult;
import com.nhn.pwe.android.mail.core.read.model.MailExtensionData;
import com.nhn.pwe.android.mail.core.read.store.MailReadLocalStore;
import com.nhn.pwe.android.mail.core.read.store.MailReadRemoteStore;

public class MailReadService
{
    private String LOG_TAG = MailReadService.class.getSimpleName();

    /**
     * Both stores are set in the constructor and handed to every task this service creates.
     */
    private MailReadLocalStore mailReadLocalStore;
    private MailReadRemoteStore mailReadRemoteStore;

    public MailReadService(MailReadLocalStore mailReadLocalStore, MailReadRemoteStore mailReadRemoteStore)
    {
        this.mailReadLocalStore = mailReadLocalStore;
        this.mailReadRemoteStore = mailReadRemoteStore;
    }

    /**
     * Syncs a mail body by serial number with an empty attachment hint. If the sync fails or
     * returns null, the body is loaded from the local store instead, with remoteSynced set to
     * false.
     */
    public void loadOrSyncBodyUnderNetwork(final int mailSN,
            final MailReadServiceCallback callback)
    {
        SyncMailBodyTask syncMailBodyTask = new SyncMailBodyTask(mailSN, "", mailReadLocalStore, mailReadRemoteStore);

        syncMailBodyTask
                .addPrecondition(PRECONDITION_NETWORK)
                .addPrecondition(PRECONDITION_STORAGE)
                .setOnTaskResultListener(new OnTaskResultListener<MailExtensionData>()
                {

                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode,
                            MailExtensionData taskResultValue)
                    {
                        if (taskResultCode.isSuccess() && taskResultValue != null)
                        {
                            callback.onMailReadLoadFinished(taskResultValue);
                        }
                        else
                        {
                            // Passing false means the local copy counts only if it is fully synced
                            // on its own, so a half-synced body ends in onMailReadLoadFailed.
                            loadFromLocal(mailSN, false, callback);
                        }
                    }

                }).executeTask();
    }

    /**
     * Loads from the local store by serial number, so the basic data is always reloaded from the
     * store rather than taken from the caller. remoteSynced lets a caller accept extension data
     * that is not marked fully synced.
     */
    public void loadFromLocal(final int mailSN, final boolean remoteSynced,
            final MailReadServiceCallback callback)
    {
        LoadLocalMailBodyTask loadLocalMailBodyTask = new LoadLocalMailBodyTask(mailSN, mailReadLocalStore);
        loadLocalMailBodyTask.setOnTaskResultListener(new OnTaskResultListener<MailExtensionData>()
        {
            @Override
            public void onTaskResult(int taskId, MailResultCode taskResultCode,
                    MailExtensionData taskResultValue)
            {
                // Example: with a success code, non-null data and isFullSynced false, a
                // remoteSynced of true finishes the load, while a remoteSynced of false reports
                // failure with the same data.
                if (taskResultCode.isSuccess()
                 && taskResultValue != null
                 && isConditionSuccessfulSync(taskResultValue))
                {
                    callback.onMailReadLoadFinished(taskResultValue);
                }
                else
                {
                    // The failure callback may still carry non-null data, because
                    // LoadLocalMailBodyTask returns what it loaded along with
                    // RESULT_FAIL_UNSYNCED.
                    callback.onMailReadLoadFailed(taskResultCode, taskResultValue);
                }
            }

            private boolean isConditionSuccessfulSync(MailExtensionData taskResultValue)
            {
                return taskResultValue.isFullSynced() || remoteSynced;
            }

        }).executeTask();
    }

    /**
     * Reads the body from the server on top of the existing local extension data, honouring
     * hideImage. Any failure or null result falls back to loadFromLocal with remoteSynced set to
     * false.
     */
    public void loadFromRemote(final int mailSN, final boolean hideImage, final MailReadServiceCallback callback)
    {
        LoadRemoteMailBodyTask syncMailBodyTask = new LoadRemoteMailBodyTask(mailSN,
                "", mailReadLocalStore, mailReadRemoteStore, hideImage);

        syncMailBodyTask
                .addPrecondition(PRECONDITION_NETWORK)
                .addPrecondition(PRECONDITION_STORAGE)
                .setOnTaskResultListener(new OnTaskResultListener<MailExtensionData>()
                {

                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode,
                            MailExtensionData taskResultValue)
                    {
                        if (taskResultCode.isSuccess() && taskResultValue != null)
                        {
                            callback.onMailReadLoadFinished(taskResultValue);
                        }
                        else
                        {
                            loadFromLocal(mailSN, false, callback);
                        }
                    }

                }).executeTask();
    }

    /**
     * Load remote if required
     */
    public void loadAndSyncBodyIfNeed(final MailBasicData mailData, final MailReadServiceCallback callback)
    {
        // The task is built from the caller's MailBasicData, so the store reload happens only when
        // that data is not fully synced.
        LoadLocalMailBodyTask loadLocalMailBodyTask = new LoadLocalMailBodyTask(mailData, mailReadLocalStore);
        loadLocalMailBodyTask.setOnTaskResultListener(new OnTaskResultListener<MailExtensionData>()
        {
            @Override
            public void onTaskResult(int taskId, MailResultCode taskResultCode, MailExtensionData taskResultValue)
            {

                // A success code is passed on even when the value is null, unlike the other body
                // paths, which check for null.
                if (taskResultCode.isSuccess())
                {
                   callback.onMailReadLoadFinished(taskResultValue);
                }
                else if(taskResultCode == MailResultCode.RESULT_FAIL_UNSYNCED)
                {
                    // On RESULT_FAIL_UNSYNCED, any local data is shown first and a sync follows.
                    // So onMailReadLoadFinished can fire twice, or once followed by
                    // onMailReadLoadFailed, and the callback has to handle repeated calls.
                    String simpleAttachInfo = "";
                    if(taskResultValue != null)
                    {
                        callback.onMailReadLoadFinished(taskResultValue);
                        // The content serial list from the loaded basic data becomes the sync
                        // task's attachment hint, and the hint stays empty when nothing was loaded
                        // locally.
                        simpleAttachInfo = taskResultValue.getBasicData().getContentSNList();
                    }

                    SyncMailBodyTask syncMailBodyTask = null;

                    // When the caller's data has no recipient list, the sync is built from the
                    // serial number alone; otherwise the full MailBasicData is handed over.
                    if(mailData.getToList() == null)
                    {
                        syncMailBodyTask = new SyncMailBodyTask(mailData.getMailSN(), simpleAttachInfo,
                                mailReadLocalStore, mailReadRemoteStore);

                    }
                    else
                    {
                        syncMailBodyTask = new SyncMailBodyTask(mailData, simpleAttachInfo,
                                mailReadLocalStore, mailReadRemoteStore);
                    }

                    syncMailBodyTask
                            .addPrecondition(PRECONDITION_NETWORK)
                            .addPrecondition(PRECONDITION_STORAGE)
                            .setOnTaskResultListener(new OnTaskResultListener<MailExtensionData>()
                            {
                                @Override
                                public void onTaskResult(int taskId, MailResultCode taskResultCode,
                                        MailExtensionData taskResultValue)
                                {
                                    if (taskResultCode.isSuccess() && taskResultValue != null)
                                    {
                                        callback.onMailReadLoadFinished(taskResultValue);
                                    }
                                    else
                                    {
                                        callback.onMailReadLoadFailed(taskResultCode, taskResultValue);
                                    }
                                }
                            }).executeTask();
                }
                else
                {
                    // Any other failure code ends here, without a remote sync.
                    callback.onMailReadLoadFailed(taskResultCode, taskResultValue);
                }
            }
        }).executeTask();
    }

    /**
     * Fetches invitation details with only a network precondition. On success, the mail serial and
     * the CalendarInfo go to onCalendarLoaded; on failure, the result code goes to
     * onCalendarLoadFailed together with the mail serial.
     */
    public void loadCalendar(final int mailSN, final MailReadServiceCallback callback)
    {
        LoadRemoteInvitationTask loadRemoteInvitationTask = new LoadRemoteInvitationTask(mailSN,
                mailReadRemoteStore);
        loadRemoteInvitationTask
                .addPrecondition(PRECONDITION_NETWORK)
                .setOnTaskResultListener(new OnTaskResultListener<CalendarInfo>()
                {
                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode,
                            CalendarInfo taskResultValue)
                    {
                        if (taskResultCode.isSuccess())
                        {
                            callback.onCalendarLoaded(mailSN, taskResultValue);
                        }
                        else
                        {
                            callback.onCalendarLoadFailed(taskResultCode, mailSN);
                        }
                    }
                }).executeTask();

    }

    /**
     * Posts a reply to the mail's calendar invitation through ReplyInvitationTask and requires
     * only the network. The returned Result is not handed to the callback.
     */
    public void replyCalendar(int mailSN, String replyMessage, final MailReadServiceCallback callback)
    {
        ReplyInvitationTask replyInvitationTask = new ReplyInvitationTask(mailSN, replyMessage, mailReadRemoteStore);
        replyInvitationTask
                .addPrecondition(PRECONDITION_NETWORK)
                .setOnTaskResultListener(new OnTaskResultListener<Result>()
                {
                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode, Result taskResultValue)
                    {
                        if (taskResultCode.isSuccess())
                        {
                            // This branch is reached only when isSuccess() is true, so
                            // onPostCalendarReply always receives true here.
                            callback.onPostCalendarReply(taskResultCode.isSuccess());
                        }
                        else
                        {
                            callback.onPostCalendarReplyFailed(taskResultCode);
                        }
                    }
                }).executeTask();

    }

    /**
     * Adds a sender address to the image-display list. Both outcomes go to the single
     * onAddAllowImageAddress callback as a boolean, and the server's Result is not passed on.
     */
    public void allowImageAddress(String address, final MailReadServiceCallback callback)
    {
        AllowImageAddressTask allowImageAddressTask = new AllowImageAddressTask(address, mailReadLocalStore, mailReadRemoteStore);
         allowImageAddressTask
                .addPrecondition(PRECONDITION_NETWORK)
                .addPrecondition(PRECONDITION_STORAGE)
                .setOnTaskResultListener(new OnTaskResultListener<Result>()
                {
                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode, Result taskResultValue)
                    {
                            callback.onAddAllowImageAddress(taskResultCode.isSuccess());
                    }
                }).executeTask();
    }

    /**
     * Loads approval details by serial number and message ID, with only a network precondition. It
     * reports either the details or the failure code, together with mailSN.
     */
    public void getApprovalInfo(final int mailSN, final String messageId, final MailReadServiceCallback callback)
    {
        LoadRemoteApprovalInfoTask loadRemoteApprovalInfoTask = new LoadRemoteApprovalInfoTask(mailSN, messageId, mailReadRemoteStore);
        loadRemoteApprovalInfoTask
                .addPrecondition(PRECONDITION_NETWORK)
                .setOnTaskResultListener(new OnTaskResultListener<ApprovalInfo>()
                {
                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode,
                                             ApprovalInfo taskResultValue)
                    {
                        if (taskResultCode.isSuccess())
                        {
                            callback.onApprovalInfoLoaded(mailSN, taskResultValue);
                        }
                        else
                        {
                            callback.onApprovalInfoFailed(taskResultCode, mailSN);
                        }
                    }
                }).executeTask();

    }

    /**
     * Runs the accept or reject decision in LoadRemoteApprovalTask, which may change mailBasicData
     * in place. The branch follows the task's result code, not ApprovalResult.isSuccess().
     * onApprovalAccepted and onApprovalAcceptFailed are used for a rejection too, and neither
     * callback receives the ApprovalResult.
     */
    public void approve(final ApprovalStatus approvalStatus,final String rejectReason, final MailBasicData mailBasicData,
                        final String messageId, final MailReadServiceCallback callback)
    {
        LoadRemoteApprovalTask loadRemoteApprovalAcceptTask = new LoadRemoteApprovalTask(approvalStatus, rejectReason,
                mailBasicData, messageId, mailReadLocalStore, mailReadRemoteStore);

        loadRemoteApprovalAcceptTask
                .addPrecondition(PRECONDITION_NETWORK)
                .setOnTaskResultListener(new OnTaskResultListener<ApprovalResult>()
                {
                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode,
                                             ApprovalResult taskResultValue)
                    {
                        if (taskResultCode.isSuccess())
                        {
                            callback.onApprovalAccepted();
                        }
                        else
                        {
                            callback.onApprovalAcceptFailed();
                        }
                    }
                }).executeTask();

    }

}
