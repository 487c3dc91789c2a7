/*
 * Runs the sender-grouped mail list: it loads sender groups and per-sender mail lists from local
 * storage, syncs them from the server, and applies read, delete and move actions to whole sender
 * groups. Each public method builds a fresh MailTask, attaches a result listener and runs it, so
 * results arrive later through a SenderListServiceCallback or MailListServiceCallback rather than
 * as return values. The load-and-sync methods chain a local task into a remote one, and the resync
 * methods run a remote sync on a reset copy of SyncInfo before reloading locally. Group actions go
 * to the server first and touch local storage only after the server reports success. Sync mode
 * changes are reported for the given SyncInfo around each step, from local loading through
 * synchronizing to none.
 */
package com.nhn.pwe.android.mail.core.list.sender.group.service;

import static com.nhn.pwe.android.mail.core.common.base.MailSyncStateManager.SyncMode.MODE_LOCAL_LOADING;
import static com.nhn.pwe.android.mail.core.common.base.MailSyncStateManager.SyncMode.MODE_LOCAL_LOADING_DONE;
import static com.nhn.pwe.android.mail.core.common.base.MailSyncStateManager.SyncMode.MODE_NONE;
import static com.nhn.pwe.android.mail.core.common.base.MailSyncStateManager.SyncMode.MODE_SYNCHRONIZING;
import static com.nhn.pwe.android.mail.core.common.base.MailSyncStateManager.SyncMode.MODE_SYNCHRONIZING_DONE;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.nhn.pwe.android.core.mail.appwidget.front.MailAppWidgetConstant;
import com.nhn.pwe.android.mail.core.common.base.MailBaseService;
import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.base.MailTaskPreconditionChecker.MailTaskPrecondition;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.common.service.login.AccountService;
import com.nhn.pwe.android.mail.core.common.service.send.MailSendService;
import com.nhn.pwe.android.mail.core.common.service.sync.MailCountUpdatable;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderLocalStore;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderRemoteStore;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentLocalStore;
import com.nhn.pwe.android.mail.core.list.conversation.group.service.countupdater.ConversationCountUpdaterFactory;
import com.nhn.pwe.android.mail.core.list.conversation.group.store.ConversationLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListEvent;
import com.nhn.pwe.android.mail.core.list.mail.model.MailSyncCursorData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailSyncSenderData;
import com.nhn.pwe.android.mail.core.list.mail.service.MailListServiceCallback;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListRemoteStore;
import com.nhn.pwe.android.mail.core.list.search.service.SearchLocalSenderMailListTask;
import com.nhn.pwe.android.mail.core.list.search.service.SearchRemoteSenderMailListTask;
import com.nhn.pwe.android.mail.core.list.sender.group.store.SenderListLocalStore;
import com.nhn.pwe.android.mail.core.list.sender.group.store.SenderListRemoteStore;
import com.nhn.pwe.android.mail.core.list.sender.item.service.LoadLocalSenderMailListTask;
import com.nhn.pwe.android.mail.core.list.sender.item.service.SyncSenderMailListTask;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import java.util.Set;

/**
 * Keeps no state besides the stores and account service handed to the constructor; every operation
 * is asynchronous and reports only through the callback passed in, so nothing about the outcome is
 * known when a public method returns.
 */
public class SenderListService extends MailBaseService {

    /**
     * The local sender store is passed to nearly every task here, including the remote delete and
     * move tasks and the count updaters, while the remote one serves only the sender sync and the
     * remote read status task.
     */
    private SenderListLocalStore senderListLocalStore;
    private SenderListRemoteStore senderListRemoteStore;
    /**
     * The local mail list store feeds the local read, delete and move tasks and the conversation
     * count updaters; the remote one is used only by the per-sender mail list sync and the remote
     * search.
     */
    private MailListLocalStore mailListLocalStore;
    private MailListRemoteStore mailListRemoteStore;
    /**
     * Used only to build conversation count updaters for the local read, delete and move steps.
     */
    private ConversationLocalStore conversationLocalStore;
    /**
     * Both folder stores go to the sender sync, remote read status and remote move tasks; the
     * local one also goes to the local sender load.
     */
    private MailFolderRemoteStore mailFolderRemoteStore;
    private MailFolderLocalStore mailFolderLocalStore;
    /**
     * Needed by every per-sender mail list task, local and remote, plain and search.
     */
    private AttachmentLocalStore attachmentLocalStore;
    /**
     * Passed to the sender sync, remote read status and remote move tasks.
     */
    private AccountService accountService;

    /**
     * Stores the references as given, with no checks; a null store only shows up once a task that
     * uses it runs.
     */
    public SenderListService(SenderListLocalStore senderListLocalStore,
                             SenderListRemoteStore senderListRemoteStore,
                             MailListLocalStore mailListLocalStore,
                             MailListRemoteStore mailListRemoteStore,
                             ConversationLocalStore conversationLocalStore,
                             MailFolderRemoteStore mailFolderRemoteStore,
                             MailFolderLocalStore mailFolderLocalStore,
                             AttachmentLocalStore attachmentLocalStore,
                             AccountService accountService) {
        this.senderListLocalStore = senderListLocalStore;
        this.senderListRemoteStore = senderListRemoteStore;
        this.mailListLocalStore = mailListLocalStore;
        this.mailListRemoteStore = mailListRemoteStore;
        this.conversationLocalStore = conversationLocalStore;
        this.mailFolderRemoteStore = mailFolderRemoteStore;
        this.mailFolderLocalStore = mailFolderLocalStore;
        this.attachmentLocalStore = attachmentLocalStore;
        this.accountService = accountService;
    }

    /**
     * 로컬에서 발신자목록을 로딩하고 백그라운드에서 서버와 동기화한다.
     * @param syncInfo 동기화정보
     * @param moveToNextRange 초기시작이 아닌 다음부분에 대한 로딩인가를 의미한다.
     * @param callback 발신자목록처리에 대한 Callback
     */
    public void loadAndSyncSenderList(@NonNull final SyncInfo syncInfo, final boolean moveToNextRange, final SenderListServiceCallback callback) {

        // Reported before the task starts, so observers see LOCAL_LOADING, then
        // LOCAL_LOADING_DONE, then either the sync modes from syncSenderList or NONE when the
        // local load fails.
        notifySyncModeChanged(syncInfo, MODE_LOCAL_LOADING);

        // The same moveToNextRange flag is reused for the remote sync that follows, so the local
        // load and the sync work on the same range request.
        new LoadLocalSendersTask(syncInfo, moveToNextRange, senderListLocalStore, mailFolderLocalStore)
                .setOnTaskResultListener(new MailTask.OnTaskResultListener<MailSyncSenderData>() {
                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode, MailSyncSenderData taskResultValue) {
                        // LOCAL_LOADING_DONE is sent on both outcomes; NONE is held back on
                        // success because the sync that follows reports its own modes and ends
                        // with NONE.
                        notifySyncModeChanged(syncInfo, MODE_LOCAL_LOADING_DONE);

                        if (taskResultCode.isSuccess()) {
                            // The true flag tells the callback that a remote sync is still to
                            // come; the caller can therefore receive this local result and then a
                            // second result or a failure from the sync.
                            callback.onSenderListLoaded(taskResultValue, true);
                            // The sync starts only after local data has been delivered, so a
                            // failed local load never reaches the server.
                            syncSenderList(syncInfo, moveToNextRange, callback);
                        } else {
                            // Sent here because no sync follows a failed local load; without it
                            // the mode would stay at LOCAL_LOADING_DONE.
                            notifySyncModeChanged(syncInfo, MODE_NONE);
                            callback.onSenderListLoadingFailed(taskResultCode);
                        }
                    }
                }).executeTask();
    }

    /**
     * 로컬에서 발신자목록을 로딩한다.
     * @param syncInfo 동기화정보
     * @param moveToNextRange 초기시작이 아닌 다음부분에 대한 로딩인가를 의미한다.
     * @param callback 발신자목록처리에 대한 Callback
     */
    public void loadSenderList(@NonNull final SyncInfo syncInfo, final boolean moveToNextRange, final SenderListServiceCallback callback) {

        notifySyncModeChanged(syncInfo, MODE_LOCAL_LOADING);

        new LoadLocalSendersTask(syncInfo, moveToNextRange, senderListLocalStore, mailFolderLocalStore)
                .setOnTaskResultListener(new MailTask.OnTaskResultListener<MailSyncSenderData>() {
                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode, MailSyncSenderData taskResultValue) {
                        // DONE and NONE are sent back to back before the callback because no sync
                        // follows, so the mode is already idle when the callback runs.
                        notifySyncModeChanged(syncInfo, MODE_LOCAL_LOADING_DONE);
                        notifySyncModeChanged(syncInfo, MODE_NONE);

                        if (taskResultCode.isSuccess()) {
                            // false because this local load is final; no remote step follows it.
                            callback.onSenderListLoaded(taskResultValue, false);
                        } else {
                            callback.onSenderListLoadingFailed(taskResultCode);
                        }
                    }
                }).executeTask();
    }

    /**
     * 서버에서 발신자목록을 로딩하고 동기화한다.
     * @param syncInfo 동기화정보
     * @param moveToNextRange 초기시작이 아닌 다음부분에 대한 로딩인가를 의미한다.
     * @param callback 발신자목록처리에 대한 Callback
     */
    public void syncSenderList(@NonNull SyncInfo syncInfo, final boolean moveToNextRange, final SenderListServiceCallback callback) {
        // Delegates with fromExternal false, so sync modes are reported and no refresh event is
        // posted.
        syncSenderListInternal(syncInfo, moveToNextRange, false, callback);
    }

    /**
     * 서버에서 발신자목록을 로딩한다.
     * @param syncInfo 동기화정보
     * @param moveToNextRange 초기시작이 아닌 다음부분에 대한 로딩인가를 의미한다.
     */
    public void syncSenderListFromExternal(@NonNull SyncInfo syncInfo, final boolean moveToNextRange) {
        // For callers that wait for no result: the EMPTY callback absorbs the outcome and
        // fromExternal suppresses every mode change, leaving the widget broadcast and the refresh
        // event in syncSenderListInternal to announce success.
        syncSenderListInternal(syncInfo, moveToNextRange, true, SenderListServiceCallback.EMPTY);
    }

    /**
     * 서버에서 발신자목록을 로딩한다.
     * @param syncInfo 동기화정보
     * @param moveToNextRange 초기시작이 아닌 다음부분에 대한 로딩인가를 의미한다.
     * @param fromExternal 외부에서 호출에 의한 동기화인가를 나타낸다.
     * @param callback 발신자목록처리에 대한 Callback
     */
    public void syncSenderListInternal(@NonNull final SyncInfo syncInfo, final boolean moveToNextRange,
                                               final boolean fromExternal, final SenderListServiceCallback callback) {
        // External syncs emit no mode changes at all, neither here nor in the listener below.
        if (!fromExternal) {
            notifySyncModeChanged(syncInfo, MODE_SYNCHRONIZING);
        }

        // A new SyncSendersTask gets both sender stores, both folder stores and the account
        // service; its three preconditions gate it on network, storage and pending commands as
        // MailTask checks them.
        new SyncSendersTask(syncInfo, moveToNextRange, senderListRemoteStore, senderListLocalStore,
                mailFolderRemoteStore, mailFolderLocalStore, accountService)
                .addPrecondition(MailTaskPrecondition.PRECONDITION_NETWORK)
                .addPrecondition(MailTaskPrecondition.PRECONDITION_STORAGE)
                .addPrecondition(MailTaskPrecondition.PRECONDITION_PENDING_COMMANDS)
                .setOnTaskResultListener(new MailTask.OnTaskResultListener<MailSyncSenderData>() {
                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode,
                                             MailSyncSenderData taskResultValue) {
                        // DONE and NONE are sent before the callback on success and failure alike,
                        // closing the SYNCHRONIZING sent at the start for non-external syncs.
                        if (!fromExternal) {
                            notifySyncModeChanged(syncInfo, MODE_SYNCHRONIZING_DONE);
                            notifySyncModeChanged(syncInfo, MODE_NONE);
                        }

                        if (taskResultCode.isSuccess()) {
                            // false because this is the last result of the chain; nothing else
                            // follows the sync.
                            callback.onSenderListLoaded(taskResultValue, false);
                            // Widgets are told of every successful sender sync, external or not.
                            UIUtils.sendBroadcast(MailAppWidgetConstant.ACTION_SYNCHRONIZED);
                            // Only external syncs post a RefreshIfMatchedEvent carrying syncInfo's
                            // folder SN; with the EMPTY callback from syncSenderListFromExternal,
                            // nothing else hands the result to the list UI.
                            if (fromExternal) {
                                UIEventDispatcher.getInstance().post(new MailListEvent.RefreshIfMatchedEvent(syncInfo.getFolderSN(), false));
                            }
                        } else {
                            // Failure passes only the task code; the external path swallows it
                            // through the EMPTY callback.
                            callback.onSenderListLoadingFailed(taskResultCode);
                        }
                    }
                })
                .setSuccessRunnable(new Runnable() {
                    @Override
                    public void run() {

                        // 네트워크가 되는 환경이므로 발송재시도를 진행한다.
                        MailSendService.retryAllPendingMails(ContextProvider.getApplication());
                    }
                })
                .executeTask();
    }

    /**
     * 이전 로컬로딩타점이전의 발신자목록을 최근부터 다시 동기화한다.
     * @param syncInfo 동기화정보
     * @param callback 발신자목록처리에 대한 Callback
     */
    public void resyncRecentSenderList(@NonNull final SyncInfo syncInfo, final SenderListServiceCallback callback) {

        // The sync runs on copiedSyncInfo, which alone is reset and marked remotely synced; the
        // caller's syncInfo is used afterwards for the local reload.
        SyncInfo copiedSyncInfo = syncInfo.copy();
        copiedSyncInfo.reset();
        copiedSyncInfo.setRemotelySynced(true);

        // true for the remote pass over the reset copy; the local reload below uses its own false
        // constant, which shadows this one inside the callback.
        final boolean moveToNextRange = true;
        // Because syncSenderList runs with fromExternal false, the resync reports SYNCHRONIZING
        // modes on the copy, then LOCAL_LOADING modes on the original.
        syncSenderList(copiedSyncInfo, moveToNextRange, new SenderListServiceCallback() {
            // Only the success hook is overridden, so the outer callback is reached only after a
            // successful sync, through loadSenderList; the sync's own sender data is dropped.
            @Override
            public void onSenderListLoaded(MailSyncSenderData senderDataList, boolean hasMoreTransaction) {
                final boolean moveToNextRange = false;
                loadSenderList(syncInfo, moveToNextRange, callback);
            }
        });
    }

    /**
     * 로컬에서 발신자유형별메일목록을 로딩하고 백그라운드에서 서버와 동기화한다.
     * @param specificAddress 발신자유형
     * @param syncInfo 동기화정보
     * @param callback 발신자별메일목록처리에 대한 Callback
     */
    public void loadAndSyncSenderMailList(@NonNull final String specificAddress, @NonNull final SyncInfo syncInfo,
                                          final boolean moveToNextRange, final MailListServiceCallback callback) {
        // Same flow as loadAndSyncSenderList, but for the mails of one sender address, with
        // results delivered as a Cursor.
        notifySyncModeChanged(syncInfo, MODE_LOCAL_LOADING);

        // Results carry an open Cursor; the resync methods below close the cursors they discard
        // with MailDBUtil.closeSilently.
        new LoadLocalSenderMailListTask(senderListLocalStore, attachmentLocalStore, specificAddress, syncInfo, moveToNextRange)
                .setOnTaskResultListener(new MailTask.OnTaskResultListener<MailSyncCursorData>() {
                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode, MailSyncCursorData taskResult) {
                        notifySyncModeChanged(syncInfo, MODE_LOCAL_LOADING_DONE);

                        if (taskResultCode.isSuccess()) {
                            // Hands over the task's own SyncInfo rather than the argument;
                            // hasMoreTransaction is true because syncSenderMailList follows,
                            // started with the original syncInfo.
                            callback.onSenderMailListLoaded(taskResult.cursor, taskResult.syncInfo, specificAddress, taskResult.unreadCount, true, moveToNextRange);
                            syncSenderMailList(specificAddress, syncInfo, moveToNextRange, callback);
                        } else {
                            notifySyncModeChanged(syncInfo, MODE_NONE);
                            // Failures report the argument syncInfo, since there may be no task
                            // result to take one from.
                            callback.onSenderMailListLoadingFailed(taskResultCode, syncInfo, specificAddress);
                        }
                    }
                }).executeTask();
    }

    /**
     * 로컬에딘 발신자유형별메일목록을 로딩한다.
     * @param specificAddress 발신자유형
     * @param syncInfo 동기화정보
     * @param callback 발신자별메일목록처리에 대한 Callback
     */
    public void loadSenderMailList(@NonNull final String specificAddress, @NonNull final SyncInfo syncInfo,
                                   final boolean moveToNextRange, final MailListServiceCallback callback) {
        notifySyncModeChanged(syncInfo, MODE_LOCAL_LOADING);

        new LoadLocalSenderMailListTask(senderListLocalStore, attachmentLocalStore, specificAddress, syncInfo, moveToNextRange)
                .setOnTaskResultListener(new MailTask.OnTaskResultListener<MailSyncCursorData>() {
                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode, MailSyncCursorData taskResult) {

                        // Back-to-back DONE and NONE, as no sync follows this load.
                        notifySyncModeChanged(syncInfo, MODE_LOCAL_LOADING_DONE);
                        notifySyncModeChanged(syncInfo, MODE_NONE);

                        if (taskResultCode.isSuccess()) {
                            // false because this local load is final.
                            callback.onSenderMailListLoaded(taskResult.cursor, taskResult.syncInfo, specificAddress, taskResult.unreadCount, false, moveToNextRange);
                        } else {
                            callback.onSenderMailListLoadingFailed(taskResultCode, syncInfo, specificAddress);
                        }
                    }
                }).executeTask();
    }

    /**
     * 서버에서 발신자유형별메일목록을 로딩하고 동기화한다.
     * @param specificAddress 발신자유형
     * @param syncInfo 동기화정보
     * @param callback 발신자별메일목록처리에 대한 Callback
     */
    public void syncSenderMailList(@NonNull final String specificAddress, @NonNull final SyncInfo syncInfo,
                                   final boolean moveToNextRange, final MailListServiceCallback callback) {

        // Reported unconditionally; this method has no external variant that suppresses modes.
        notifySyncModeChanged(syncInfo, MODE_SYNCHRONIZING);

        // Built with false as its fifth argument, where the search counterpart passes true; it
        // also gets the remote mail list store for the server fetch.
        SyncSenderMailListTask syncSpecificMailListTask =
                new SyncSenderMailListTask(senderListLocalStore, mailListRemoteStore, attachmentLocalStore, specificAddress, false, syncInfo, moveToNextRange);
        // Same three preconditions as the sender sync: network, storage and pending commands.
        syncSpecificMailListTask
                .addPrecondition(MailTaskPrecondition.PRECONDITION_NETWORK)
                .addPrecondition(MailTaskPrecondition.PRECONDITION_STORAGE)
                .addPrecondition(MailTaskPrecondition.PRECONDITION_PENDING_COMMANDS)
                .setOnTaskResultListener(new MailTask.OnTaskResultListener<MailSyncCursorData>() {
                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode, MailSyncCursorData taskResultValue) {
                        // DONE and NONE precede the callback on both outcomes.
                        notifySyncModeChanged(syncInfo, MODE_SYNCHRONIZING_DONE);
                        notifySyncModeChanged(syncInfo, MODE_NONE);

                        if (taskResultCode.isSuccess()) {
                            // Success hands over the task's SyncInfo and an open cursor, then
                            // notifies widgets as the sender sync does.
                            callback.onSenderMailListLoaded(taskResultValue.cursor, taskResultValue.syncInfo, specificAddress, taskResultValue.unreadCount, false, moveToNextRange);
                            UIUtils.sendBroadcast(MailAppWidgetConstant.ACTION_SYNCHRONIZED);
                        } else {
                            callback.onSenderMailListLoadingFailed(taskResultCode, syncInfo, specificAddress);
                        }
                    }
                })
                .setSuccessRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // 네트워크가 되는 환경이므로 발송재시도를 진행한다.
                        MailSendService.retryAllPendingMails(ContextProvider.getApplication());
                    }
                })
                .executeTask();
    }

    /**
     * 이전 로컬로딩타점이전의 발신자메일목록을 최근부터 다시 동기화한다.
     * @param specificAddress 발신자유형
     * @param syncInfo 동기화정보
     * @param callback 발신자별메일목록처리에 대한 Callback
     */
    public void resyncRecentSenderMailList(@NonNull final String specificAddress, @NonNull final SyncInfo syncInfo,
                                           final MailListServiceCallback callback) {

        // As in resyncRecentSenderList, only the copy is reset and marked remotely synced before
        // the sync.
        SyncInfo copiedSyncInfo = syncInfo.copy();
        copiedSyncInfo.reset();
        copiedSyncInfo.setRemotelySynced(true);

        final boolean moveToNextRange = true;
        // Only the success hook is overridden, so the outer callback is reached only after a
        // successful sync.
        syncSenderMailList(specificAddress, copiedSyncInfo, moveToNextRange, new MailListServiceCallback() {
            @Override
            public void onSenderMailListLoaded(Cursor mailDataList, SyncInfo syncInfo, String specificAddress,
                                               int unreadCount, boolean hasMoreTransaction, boolean moveToNextRange) {
                // The sync's cursor is not passed on, so it is closed here before the reload opens
                // a new one.
                MailDBUtil.closeSilently(mailDataList);
                // The reload uses the syncInfo delivered by the sync, which shadows the method
                // argument, unlike resyncRecentSenderList, which reloads with the caller's
                // original SyncInfo.
                loadSenderMailList(specificAddress, syncInfo, false, callback);
            }
        });
    }

    /**
     * 검색을 위해 로컬에서 발신자유형별메일목록을 로딩하고 백그라운드에서 서버와 동기화한다.
     * @param specificAddress 발신자유형
     * @param syncInfo 동기화정보
     * @param callback 발신자별메일목록처리에 대한 Callback
     */
    public void searchAndSyncSenderMailList(@NonNull final String specificAddress, @NonNull final SyncInfo syncInfo,
                                            final boolean moveToNextRange, final MailListServiceCallback callback) {

        // Search counterpart of loadAndSyncSenderMailList, using SearchLocalSenderMailListTask and
        // then the remote search.
        notifySyncModeChanged(syncInfo, MODE_LOCAL_LOADING);

        new SearchLocalSenderMailListTask(senderListLocalStore, attachmentLocalStore, specificAddress, syncInfo, moveToNextRange)
                .setOnTaskResultListener(new MailTask.OnTaskResultListener<MailSyncCursorData>() {
                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode, MailSyncCursorData taskResultValue) {

                        notifySyncModeChanged(syncInfo, MODE_LOCAL_LOADING_DONE);

                        if (taskResultCode.isSuccess()) {
                            // Passes the argument syncInfo, not the task's, unlike the non-search
                            // load; true signals the remote search that follows.
                            callback.onSenderMailListLoaded(taskResultValue.cursor, syncInfo, specificAddress, taskResultValue.unreadCount, true, moveToNextRange);
                            // Remote search starts only after local results were delivered; a
                            // failed local search never reaches the server.
                            syncSenderSearchedMailList(specificAddress, syncInfo, moveToNextRange, callback);
                        } else {
                            // NONE is sent here because no remote search follows a failed local
                            // one.
                            notifySyncModeChanged(syncInfo, MODE_NONE);
                            callback.onSenderMailListLoadingFailed(taskResultCode, syncInfo, specificAddress);
                        }
                    }
                }).executeTask();
    }

    /**
     * 검색을 위해 로컬에서 발신자학목별메일목록을 로딩한다.
     * @param specificAddress 발신자유형
     * @param syncInfo 동기화정보
     * @param callback 발신자별메일목록처리에 대한 Callback
     */
    public void searchSenderMailList(@NonNull final String specificAddress, @NonNull final SyncInfo syncInfo,
                                     final boolean moveToNextRange, final MailListServiceCallback callback) {

        notifySyncModeChanged(syncInfo, MODE_LOCAL_LOADING);

        new SearchLocalSenderMailListTask(senderListLocalStore, attachmentLocalStore, specificAddress, syncInfo, moveToNextRange)
                .setOnTaskResultListener(new MailTask.OnTaskResultListener<MailSyncCursorData>() {
                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode, MailSyncCursorData taskResultValue) {

                        // Back-to-back DONE and NONE, as no remote step follows.
                        notifySyncModeChanged(syncInfo, MODE_LOCAL_LOADING_DONE);
                        notifySyncModeChanged(syncInfo, MODE_NONE);

                        if (taskResultCode.isSuccess()) {
                            // Also passes the argument syncInfo rather than the task's; false
                            // because this result is final.
                            callback.onSenderMailListLoaded(taskResultValue.cursor, syncInfo, specificAddress, taskResultValue.unreadCount, false, moveToNextRange);
                        } else {
                            callback.onSenderMailListLoadingFailed(taskResultCode, syncInfo, specificAddress);
                        }
                    }
                }).executeTask();
    }

    /**
     * 검색을 위해 서버에서 발신자유형별메일목록을 로딩하고 동기화한다.
     * @param specificAddress 발신자유형
     * @param syncInfo 동기화정보
     * @param callback 발신자별메일목록처리에 대한 Callback
     */
    public void syncSenderSearchedMailList(@NonNull final String specificAddress, @NonNull final SyncInfo syncInfo,
                                           final boolean moveToNextRange, final MailListServiceCallback callback) {

        // Reported unconditionally before the remote search.
        notifySyncModeChanged(syncInfo, MODE_SYNCHRONIZING);

        // Passes true as the fifth argument, where the plain sync passes false.
        SearchRemoteSenderMailListTask syncSpecificMailListTask =
                new SearchRemoteSenderMailListTask(senderListLocalStore, mailListRemoteStore, attachmentLocalStore, specificAddress, true, syncInfo, moveToNextRange);
        // Only network and storage are required here; pending commands are not checked, unlike the
        // two other sync methods in this class.
        syncSpecificMailListTask
                .addPrecondition(MailTaskPrecondition.PRECONDITION_NETWORK)
                .addPrecondition(MailTaskPrecondition.PRECONDITION_STORAGE)
                .setOnTaskResultListener(new MailTask.OnTaskResultListener<MailSyncCursorData>() {
                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode, MailSyncCursorData taskResultValue) {
                        // DONE and NONE precede the callback on both outcomes.
                        notifySyncModeChanged(syncInfo, MODE_SYNCHRONIZING_DONE);
                        notifySyncModeChanged(syncInfo, MODE_NONE);

                        if (taskResultCode.isSuccess()) {
                            // Uses the task's SyncInfo; unlike the plain sync, no widget broadcast
                            // follows a successful search.
                            callback.onSenderMailListLoaded(taskResultValue.cursor, taskResultValue.syncInfo, specificAddress, taskResultValue.unreadCount, false, moveToNextRange);
                        } else {
                            callback.onSenderMailListLoadingFailed(taskResultCode, syncInfo, specificAddress);
                        }
                    }
                })
                .setSuccessRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // 네트워크가 되는 환경이므로 발송재시도를 진행한다.
                        MailSendService.retryAllPendingMails(ContextProvider.getApplication());
                    }
                })
                .executeTask();
    }

    /**
     * 검색을 위해 이전 로컬로딩타점이전의 발신자메일목록을 최근부터 다시 동기화한다.
     * @param specificAddress 발신자유형
     * @param syncInfo 동기화정보
     * @param callback 발신자별메일목록처리에 대한 Callback
     */
    public void resyncRecentSenderSearchedMailList(@NonNull final String specificAddress, @NonNull final SyncInfo syncInfo,
                                                   final MailListServiceCallback callback) {
        // The remote search runs on the reset, remotely-synced copy, leaving the caller's syncInfo
        // out of that step.
        SyncInfo copiedSyncInfo = syncInfo.copy();
        copiedSyncInfo.reset();
        copiedSyncInfo.setRemotelySynced(true);

        final boolean moveToNextRange = true;
        // Only the success hook is overridden, so the outer callback is reached only after a
        // successful remote search.
        syncSenderSearchedMailList(specificAddress, copiedSyncInfo, moveToNextRange, new MailListServiceCallback() {
            @Override
            public void onSenderMailListLoaded(Cursor mailDataList, SyncInfo syncInfo, String specificAddress,
                                               int unreadCount, boolean hasMoreTransaction, boolean moveToNextRange) {
                // The remote search's cursor is discarded, so it is closed before the local search
                // opens a new one.
                MailDBUtil.closeSilently(mailDataList);
                // Reloads through the local search with the syncInfo from the remote result and
                // moveToNextRange false.
                searchSenderMailList(specificAddress, syncInfo, false, callback);
            }
        });
    }

    /**
     * 발신자그룹의 메일들의 읽음상태를 설정하고 서버와 현재로컬에 동기화한다.
     * @param folderSN 폴더일련번호
     * @param senders 발신자그룹내 발신자목록
     * @param callback 발신자목록처리에 대한 Callback
     */
    public void setReadStatusAndSync(final int folderSN, @NonNull final Set<String> senders, final boolean read,
                                     final SenderListServiceCallback callback) {

        // Server first: local read state changes only after the remote task succeeds, so a remote
        // failure leaves local data untouched and goes straight to the caller.
        setRemoteReadStatus(folderSN, senders, read, new SenderListServiceCallback() {
            @Override
            public void onSetReadStatusDone(int taskId, Set<String> senders, boolean read) {
                // senders here is the set the remote step echoes back, which is the same set
                // passed in.
                setLocalReadStatus(folderSN, senders, read, callback);
            }

            @Override
            public void onSetReadStatusFailed(int taskId, MailResultCode resultCode, Set<String> senders, boolean read) {
                // Remote failures are forwarded unchanged; no local step runs.
                callback.onSetReadStatusFailed(taskId, resultCode, senders, read);
            }
        });
    }

    /**
     * 발신자그룹의 메일들을 삭제하고 서버와 로컬과 동기화티야.
     * @param folderSN 폴더일련번호
     * @param senders 발신자그룹내 발신자목록
     * @param callback 발신자목록처리에 대한 Callback
     */
    public void deleteAndSync(final int folderSN, @NonNull final Set<String> senders, final SenderListServiceCallback callback) {

        // Server first, as with read status; the caller sees the local delete count on success and
        // 0 on a remote failure.
        deleteRemoteSenders(folderSN, senders, new SenderListServiceCallback() {
            @Override
            public void onDeleteDone(int taskId, Set<String> senders, int totalMailCount) {
                // The remote delete count is ignored; only the local task's count reaches the
                // caller.
                deleteLocalSenders(folderSN, senders, callback);
            }

            @Override
            public void onDeleteFailed(int taskId, MailResultCode resultCode, Set<String> senders, int totalMailCount) {
                callback.onDeleteFailed(taskId, resultCode, senders, totalMailCount);
            }
        });
    }

    /**
     * 발신자그룹의 메일들을 어느 지정된 폴더에로 이동하고 서버와 로컬과 동기화한다.
     * @param folderSN 폴더일련번호
     * @param senders 발신자그룹내 발신자목록
     * @param callback 발신자목록처리에 대한 Callback
     */
    public void moveAndSync(final int folderSN, @NonNull final Set<String> senders, final int destFolder,
                            final boolean deleteCallback, final SenderListServiceCallback callback) {

        // deleteCallback decides whether the outcome reaches the caller as a move or as a delete,
        // for both failure and success.
        moveRemoteSenders(folderSN, senders, destFolder, new SenderListServiceCallback() {
            @Override
            public void onMoveDone(int taskId, Set<String> senders, int destFolderSN, int totalMailCount) {
                // The remote move's count is ignored; moveLocalSenders reports its own count and
                // applies deleteCallback itself.
                moveLocalSenders(folderSN, senders, destFolder, deleteCallback, callback);
            }

            @Override
            public void onMoveFailed(int taskId, MailResultCode resultCode, Set<String> senders, int destFolderSN, int totalMailCount) {
                // For example, a failed remote move with deleteCallback true reaches the caller as
                // onDeleteFailed(taskId, code, senders, 0) and never as onMoveFailed; counts on
                // failure are 0 either way.
                if (deleteCallback) {
                    callback.onDeleteFailed(taskId, resultCode, senders, 0);
                } else {
                    callback.onMoveFailed(taskId, resultCode, senders, destFolderSN, 0);
                }
            }
        });
    }

    /**
     * 로컬에서 그룹에 해당한 메일들의 읽음상태를 설정한다.
     * @param folderSN 폴더일련번호
     * @param senders 발신자그룹내 발신자목록
     * @param read 메일의 읽음상태
     * @param callback 발신자목록처리에 대한 Callback
     */
    private void setLocalReadStatus(int folderSN, @NonNull final Set<String> senders, final boolean read,
                                    final SenderListServiceCallback callback) {

        // Logs only the folder, the read flag and the sender count, not the addresses.
        NLog.d("MailSync", "[REQ-LOCAL-SETREAD] : FolderSN : " + folderSN + " Read : " + read + " Sender count : " + senders.size());

        // Two updaters are built for each call over the same folder and senders, one for
        // sender-group counts and one for conversation counts, and both are handed to the local
        // task with the read flag.
        MailCountUpdatable senderCountUpdater = new SenderCountUpdaterForGroups(senderListLocalStore, folderSN, senders);
        MailCountUpdatable convCountUpdater = ConversationCountUpdaterFactory.getUpdaterForSenders(folderSN, senders, conversationLocalStore, mailListLocalStore);

        new SetLocalSenderReadStatusTask(mailListLocalStore, folderSN, senders, read, senderCountUpdater, convCountUpdater)
                .setOnTaskResultListener(new MailTask.OnTaskResultListener<Void>() {
                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode, Void taskResultValue) {
                        // Local success depends only on the task code, since the task yields no
                        // value.
                        if (taskResultCode.isSuccess()) {
                            NLog.d("MailSync", "[REQ-LOCAL-SETREAD] : SUCCESS");
                            callback.onSetReadStatusDone(taskId, senders, read);
                        } else {
                            NLog.d("MailSync", "[REQ-LOCAL-SETREAD] : FAILED : " + taskResultCode);
                            callback.onSetReadStatusFailed(taskId, taskResultCode, senders, read);
                        }
                    }
                }).executeTask();
    }

    /**
     * 서버에서 그룹에 해당한 메일들의 읽음상태를 설정한다.
     * @param folderSN 폴더일련번호
     * @param senderAddressSet 발신자그룹리스트
     * @param read 메일의 읽음상태
     * @param callback 발신자목록처리에 대한 Callback
     */
    private void setRemoteReadStatus(int folderSN, @NonNull final Set<String> senderAddressSet, final boolean read,
                                     final SenderListServiceCallback callback) {

        NLog.d("MailSync", "[REQ-REMOTE-SETREAD] : FolderSN : " + folderSN + " Read : " + read + " Sender count : " + senderAddressSet.size());

        // Only a network precondition is set, unlike the sync tasks that also check storage and
        // pending commands.
        new SetRemoteSenderReadStatusTask(senderListRemoteStore, mailFolderRemoteStore, mailFolderLocalStore, folderSN, senderAddressSet, read, accountService)
                .addPrecondition(MailTaskPrecondition.PRECONDITION_NETWORK)
                .setOnTaskResultListener(new MailTask.OnTaskResultListener<Result>() {
                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode, Result taskResultValue) {
                        // Success needs both the task code and the returned Result; the && order
                        // means Result is read only after the task code succeeds, so a failed task
                        // with no value is not dereferenced, and the failure callback gets
                        // taskResultCode in either case.
                        if (taskResultCode.isSuccess() && taskResultValue.isSuccess()) {
                            NLog.d("MailSync", "[RES-REMOTE-SETREAD] : SUCCESS");
                            callback.onSetReadStatusDone(taskId, senderAddressSet, read);
                        } else {
                            NLog.d("MailSync", "[RES-REMOTE-SETREAD] : FAILED : " + taskResultCode);
                            callback.onSetReadStatusFailed(taskId, taskResultCode, senderAddressSet, read);
                        }
                    }
                }).executeTask();
    }

    /**
     * 갹정보의 발신자가 보낸 메일들을 로컬에서 완전삭제한다.
     * @param folderSN 폴더일련번호
     * @param senders 발신자그룹내 발신자목록
     * @param callback 발신자목록처리에 대한 Callback
     */
    private void deleteLocalSenders(int folderSN, @NonNull final Set<String> senders, final SenderListServiceCallback callback) {

        // Same pair of count updaters as the local read step, built for this folder and sender
        // set.
        MailCountUpdatable senderCountUpdater = new SenderCountUpdaterForGroups(senderListLocalStore, folderSN, senders);
        MailCountUpdatable convCountUpdater = ConversationCountUpdaterFactory.getUpdaterForSenders(folderSN, senders, conversationLocalStore, mailListLocalStore);

        // The local delete task receives both the mail list store and the sender store along with
        // the updaters.
        new DeleteLocalSenderMailTask(mailListLocalStore, senderListLocalStore, folderSN, senders, senderCountUpdater, convCountUpdater)
                .setOnTaskResultListener(new MailTask.OnTaskResultListener<Integer>() {
                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode, Integer taskResultValue) {
                        if (taskResultCode.isSuccess()) {
                            // The Integer result is unboxed into the int count, so the task must
                            // deliver a non-null value on success.
                            callback.onDeleteDone(taskId, senders, taskResultValue);
                        } else {
                            // Failures report 0 mails.
                            callback.onDeleteFailed(taskId, taskResultCode, senders, 0);
                        }
                    }
                }).executeTask();
    }

    /**
     * 갹정보의 발신자가 보낸 메일들을 서버에서 완전삭제한다.
     * @param folderSN 폴더일련번호
     * @param senders 발신자그룹내 발신자목록
     * @param callback 발신자목록처리에 대한 Callback
     */
    private void deleteRemoteSenders(final int folderSN, @NonNull final Set<String> senders, final SenderListServiceCallback callback) {

        NLog.d("MailSync", "[REQ-REMOTE-DELETE] : FolderSN : " + folderSN + " Sender count : " + senders.size());

        // The remote delete task gets only the local sender store, the folder and the senders,
        // gated on network.
        new DeleteRemoteSenderMailTask(senderListLocalStore, folderSN, senders)
                .addPrecondition(MailTaskPrecondition.PRECONDITION_NETWORK)
                .setOnTaskResultListener(new MailTask.OnTaskResultListener<Integer>() {
                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode, Integer taskResultValue) {
                        if (taskResultCode.isSuccess()) {
                            NLog.d("MailSync", "[REQ-REMOTE-DELETE] : SUCCESS");
                            // This count goes to deleteAndSync, which replaces it with the local
                            // count.
                            callback.onDeleteDone(taskId, senders, taskResultValue);
                        } else {
                            NLog.d("MailSync", "[REQ-REMOTE-DELETE] : FAILED : " + taskResultCode);
                            callback.onDeleteFailed(taskId, taskResultCode, senders, 0);
                        }
                    }
                }).executeTask();
    }

    /**
     * 해당 발신자들이 보낸 메일들을 지정된 폴더로 로컬에서 이동한다.
     * @param folderSN 폴더일련번호
     * @param senders 발신자그룹내 발신자목록
     * @param destFolderSN 목적한 폴더
     * @param deleteCallback 지워지는가를 나타낸다.
     * @param callback 발신자목록처리에 대한 Callback
     */
    private void moveLocalSenders(int folderSN, final @NonNull Set<String> senders, final int destFolderSN,
                                  final boolean deleteCallback, final SenderListServiceCallback callback) {

        NLog.d("MailSync", "[REQ-LOCAL-MOVE] : FolderSN : " + folderSN + " DestFolderSN : " + destFolderSN + " Sender count : " + senders.size());

        // Same pair of count updaters as the local read and delete steps.
        MailCountUpdatable senderCountUpdater = new SenderCountUpdaterForGroups(senderListLocalStore, folderSN, senders);
        MailCountUpdatable convCountUpdater = ConversationCountUpdaterFactory.getUpdaterForSenders(folderSN, senders, conversationLocalStore, mailListLocalStore);

        // The local move task receives both folder SNs so the updaters and stores can account for
        // the source and the destination.
        new MoveLocalSenderMailTask(mailListLocalStore, senderListLocalStore, folderSN, destFolderSN, senders, senderCountUpdater, convCountUpdater)
                .setOnTaskResultListener(new MailTask.OnTaskResultListener<Integer>() {
                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode, Integer taskResultValue) {
                        if (taskResultCode.isSuccess()) {
                            NLog.d("MailSync", "[REQ-LOCAL-MOVE] : SUCCESS");
                            // A move reported as a delete passes the local count to onDeleteDone
                            // and drops destFolderSN.
                            if (deleteCallback) {
                                callback.onDeleteDone(taskId, senders, taskResultValue);
                            } else {
                                callback.onMoveDone(taskId, senders, destFolderSN, taskResultValue);
                            }
                        } else {
                            NLog.d("MailSync", "[REQ-LOCAL-MOVE] : FAILED : " + taskResultCode);
                            // Failure follows the same routing with a count of 0.
                            if (deleteCallback) {
                                callback.onDeleteFailed(taskId, taskResultCode, senders, 0);
                            } else {
                                callback.onMoveFailed(taskId, taskResultCode, senders, destFolderSN, 0);
                            }
                        }
                    }
                }).executeTask();
    }

    /**
     * 해당 발신자들이 보낸 메일들을 지정된 폴더로 서버에서 이동한다.
     * @param folderSN 폴더일련번호
     * @param senders 발신자그룹내 발신자목록
     * @param destFolderSN 목적한 폴더
     * @param callback 발신자목록처리에 대한 Callback
     */
    private void moveRemoteSenders(final int folderSN, @NonNull final Set<String> senders, final int destFolderSN, final SenderListServiceCallback callback) {

        NLog.d("MailSync", "[REQ-REMOTE-MOVE] : FolderSN : " + folderSN + " DestFolderSN : " + destFolderSN + " Sender count : " + senders.size());

        // The remote move task gets both folder stores and the account service, gated on network
        // only.
        new MoveRemoteSenderMailTask(senderListLocalStore, mailFolderRemoteStore, mailFolderLocalStore, folderSN, destFolderSN, senders, accountService)
                .addPrecondition(MailTaskPrecondition.PRECONDITION_NETWORK)
                .setOnTaskResultListener(new MailTask.OnTaskResultListener<Integer>() {
                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode, Integer taskResultValue) {
                        if (taskResultCode.isSuccess()) {
                            NLog.d("MailSync", "[REQ-REMOTE-MOVE] : SUCCESS");
                            // This count goes to moveAndSync, which ignores it in favour of the
                            // local task's count.
                            callback.onMoveDone(taskId, senders, destFolderSN, taskResultValue);
                        } else {
                            NLog.d("MailSync", "[REQ-REMOTE-MOVE] : FAILED : " + taskResultCode);
                            callback.onMoveFailed(taskId, taskResultCode, senders, destFolderSN, 0);
                        }
                    }
                }).executeTask();
    }
}
