/*
 * Loads, syncs and bulk-edits conversation lists by building MailTask objects, attaching result
 * listeners and running them with executeTask(), then forwarding each outcome to a caller-supplied
 * callback. The load-and-sync methods run a local load first, deliver that cursor, and only then
 * start a remote sync with the same SyncInfo. The caller therefore receives two list results on
 * success. Every sync task requires the network, storage and pending-commands preconditions; on
 * success it broadcasts ACTION_SYNCHRONIZED and sets a success runnable that retries all pending
 * outgoing mails. Read, flag and move changes run remotely first and touch the local store only
 * after the remote task succeeds, reusing the remote mail count for the local step. Sync mode
 * changes are posted around each phase through notifySyncModeChanged.
 */
package com.nhn.pwe.android.mail.core.list.conversation.group.service;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.nhn.pwe.android.core.mail.appwidget.front.MailAppWidgetConstant;
import com.nhn.pwe.android.mail.core.common.base.MailBaseService;
import com.nhn.pwe.android.mail.core.common.base.MailSyncStateManager;
import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.base.MailTaskPreconditionChecker.MailTaskPrecondition;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.service.login.AccountService;
import com.nhn.pwe.android.mail.core.common.service.send.MailSendService;
import com.nhn.pwe.android.mail.core.common.service.sync.MailCountUpdatable;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.folder.service.FolderSynchronizer;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderLocalStore;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderRemoteStore;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentLocalStore;
import com.nhn.pwe.android.mail.core.list.conversation.group.service.countupdater.ConversationCountUpdaterFactory;
import com.nhn.pwe.android.mail.core.list.conversation.group.store.ConversationLocalStore;
import com.nhn.pwe.android.mail.core.list.conversation.group.store.ConversationRemoteStore;
import com.nhn.pwe.android.mail.core.list.conversation.item.service.LoadLocalConversationMailListTask;
import com.nhn.pwe.android.mail.core.list.conversation.item.service.SyncConversationMailListTask;
import com.nhn.pwe.android.mail.core.list.conversation.item.store.ConversationItemLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListEvent;
import com.nhn.pwe.android.mail.core.list.mail.model.LocalLoadingResult;
import com.nhn.pwe.android.mail.core.list.mail.model.MailSyncCursorData;
import com.nhn.pwe.android.mail.core.list.mail.service.MailListServiceCallback;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import java.util.Set;

public class ConversationService extends MailBaseService {

    /**
     * Local store for conversation groups; used by the group load and sync tasks, every remote
     * state-change task and every local state-change task, and the count updater factory.
     */
    private ConversationLocalStore conversationLocalStore;
    /**
     * Local store for the mails inside a conversation; only the conversation mail list load and
     * sync tasks use it.
     */
    private ConversationItemLocalStore conversationItemLocalStore;
    private ConversationRemoteStore conversationRemoteStore;
    /**
     * Passed to the group load-free sync task and both conversation mail list load tasks, but not
     * to the conversation mail list sync task.
     */
    private AttachmentLocalStore mailAttachmentLocalStore;
    private MailFolderRemoteStore mailFolderRemoteStore;
    /**
     * Given to the remote read and flag tasks and the conversation mail list sync task, and also
     * wrapped by folderSynchronizer.
     */
    private MailFolderLocalStore mailFolderLocalStore;

    /**
     * Built once in the constructor and used only by the remote move task, which takes it
     * alongside the conversation stores.
     */
    private FolderSynchronizer folderSynchronizer;

    /**
     * The accountService argument is not kept in a field; it only reaches FolderSynchronizer, so
     * any later account lookups have to go through that object.
     */
    public ConversationService(ConversationLocalStore conversationLocalStore,
                               ConversationItemLocalStore conversationItemLocalStore,
                               ConversationRemoteStore conversationRemoteStore,
                               AttachmentLocalStore mailAttachmentLocalStore,
                               MailFolderRemoteStore mailFolderRemoteStore,
                               MailFolderLocalStore mailFolderLocalStore,
                               AccountService accountService) {
        this.conversationLocalStore = conversationLocalStore;
        this.conversationItemLocalStore = conversationItemLocalStore;
        this.conversationRemoteStore = conversationRemoteStore;
        this.mailAttachmentLocalStore = mailAttachmentLocalStore;
        this.mailFolderRemoteStore = mailFolderRemoteStore;
        this.mailFolderLocalStore = mailFolderLocalStore;

        folderSynchronizer = new FolderSynchronizer(mailFolderRemoteStore, mailFolderLocalStore, accountService);
    }

    /**
     * Mode sequence on success is LOCAL_LOADING, LOCAL_LOADING_DONE, then SYNCHRONIZING,
     * SYNCHRONIZING_DONE and NONE from the chained sync. On local failure it is LOCAL_LOADING,
     * LOCAL_LOADING_DONE, NONE, and no sync is started. On success the callback gets
     * onMailListLoaded twice: first with the local cursor and true as the fourth argument, then
     * with the synced cursor and false.
     */
    public void loadAndSyncConversationGroupList(@NonNull final SyncInfo syncInfo,
                                                 final boolean moveToNextRange,
                                                 final MailListServiceCallback callback) {
        notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_LOCAL_LOADING);

        final LoadLocalConversationGroupListTask loadLocalMailListTask =
                new LoadLocalConversationGroupListTask(conversationLocalStore, syncInfo, moveToNextRange);

        // The listener is set on the task before executeTask(), so the result is routed here
        // rather than being dropped.
        loadLocalMailListTask.setOnTaskResultListener(new MailTask.OnTaskResultListener<LocalLoadingResult>() {
            @Override
            public void onTaskResult(final int taskId, final MailResultCode taskResultCode,
                                     final LocalLoadingResult taskResult) {
                // Posted on both outcomes because the local phase has ended either way; what
                // follows depends on the result code.
                notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_LOCAL_LOADING_DONE);

                if (taskResultCode.isSuccess()) {
                    // The fourth argument is true here and false in every other list delivery in
                    // this class, marking this cursor as one that another result will follow.
                    callback.onMailListLoaded(taskResult.cursor, taskResult.syncInfo,
                            taskResult.unreadCount, true, moveToNextRange);

                    // The sync starts from the caller's syncInfo, not taskResult.syncInfo, and
                    // keeps the mode bracket open: MODE_NONE for this flow is posted only when
                    // that sync finishes.
                    syncConversationGroupList(syncInfo, moveToNextRange, callback);
                } else {
                    // Without MODE_NONE on this path, the mode would be left at LOCAL_LOADING_DONE
                    // because no sync will run to close it.
                    notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_NONE);

                    callback.onMailListLoadFailed(taskResultCode, syncInfo);
                }
            }
        }).executeTask();
    }

    /**
     * Local-only variant: it posts LOCAL_LOADING_DONE and NONE back to back before invoking the
     * callback, so observers see the load as finished even while the callback is still handling
     * the cursor.
     */
    public void loadConversationGroupList(@NonNull final SyncInfo syncInfo,
                                          final boolean moveToNextRange,
                                          final MailListServiceCallback callback) {
        notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_LOCAL_LOADING);

        final LoadLocalConversationGroupListTask loadLocalMailListTask =
                new LoadLocalConversationGroupListTask(conversationLocalStore, syncInfo, moveToNextRange);

        loadLocalMailListTask.setOnTaskResultListener(new MailTask.OnTaskResultListener<LocalLoadingResult>() {
            @Override
            public void onTaskResult(int taskId, MailResultCode taskResultCode, LocalLoadingResult taskResult) {
                notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_LOCAL_LOADING_DONE);
                notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_NONE);

                if (taskResultCode.isSuccess()) {
                    callback.onMailListLoaded(taskResult.cursor, taskResult.syncInfo,
                            taskResult.unreadCount, false, moveToNextRange);
                } else {
                    callback.onMailListLoadFailed(taskResultCode, syncInfo);
                }
            }
        }).executeTask();
    }

    /**
     * In-app entry point for a group sync; it keeps sync mode notifications on and reports the
     * result to the given callback.
     */
    public void syncConversationGroupList(@NonNull final SyncInfo syncInfo,
                                           final boolean moveToNextRange,
                                           final MailListServiceCallback callback) {
        syncConversationGroupListInternal(syncInfo, moveToNextRange, false, callback);
    }

    /**
     * Callers outside the list screen have no callback, so MailListServiceCallback.EMPTY is
     * passed. The result reaches the UI only through the widget broadcast and the
     * RefreshIfMatchedEvent posted on success.
     */
    public void syncConversationGroupListFromExternal(@NonNull final SyncInfo syncInfo,
                                                       final boolean moveToNextRange) {
        syncConversationGroupListInternal(syncInfo, moveToNextRange, true, MailListServiceCallback.EMPTY);
    }

    /**
     * Shared body of both group sync entry points. fromExternal controls two things: whether the
     * SYNCHRONIZING bracket is posted, and whether a refresh event is dispatched after a
     * successful sync.
     */
    public void syncConversationGroupListInternal(@NonNull final SyncInfo syncInfo,
                                                   final boolean moveToNextRange,
                                                   final boolean fromExternal,
                                                   final MailListServiceCallback callback) {
        // external syncs run silently: no sync mode notifications, the list is refreshed by event instead
        if (!fromExternal) {
            notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_SYNCHRONIZING);
        }

        // The group sync task gets the local, remote and attachment stores together with the
        // paging flag. The list that results comes back as a MailSyncCursorData carrying cursor,
        // syncInfo and unreadCount.
        final SyncConversationGroupListTask syncMailListTask =
                new SyncConversationGroupListTask(conversationLocalStore,
                        conversationRemoteStore, mailAttachmentLocalStore, syncInfo, moveToNextRange);

        // All three preconditions are attached before the listener and the success runnable; how
        // an unmet precondition is reported is decided inside MailTask.
        syncMailListTask.addPrecondition(MailTaskPrecondition.PRECONDITION_NETWORK)
                .addPrecondition(MailTaskPrecondition.PRECONDITION_STORAGE)
                .addPrecondition(MailTaskPrecondition.PRECONDITION_PENDING_COMMANDS)
                .setOnTaskResultListener(new MailTask.OnTaskResultListener<MailSyncCursorData>() {
                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode,
                                             MailSyncCursorData taskResult) {
                        // For in-app syncs, the bracket is closed on both success and failure, so
                        // the mode returns to NONE whatever the outcome.
                        if (!fromExternal) {
                            notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_SYNCHRONIZING_DONE);
                            notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_NONE);
                        }

                        if (taskResultCode.isSuccess()) {
                            // The synced cursor goes to the callback, which for the external path
                            // is EMPTY, so that cursor has no consumer here.
                            callback.onMailListLoaded(taskResult.cursor, taskResult.syncInfo,
                                    taskResult.unreadCount, false, moveToNextRange);

                            // Sent only after a successful sync, so the home screen widget is not
                            // told to refresh after a failure.
                            UIUtils.sendBroadcast(MailAppWidgetConstant.ACTION_SYNCHRONIZED);

                            // Only external syncs post this event, because in-app callers already
                            // received the cursor through the callback. It carries the folder SN
                            // so that only a list showing that folder refreshes, with false as its
                            // second argument.
                            if (fromExternal) {
                                UIEventDispatcher.getInstance().post(
                                        new MailListEvent.RefreshIfMatchedEvent(syncInfo.getFolderSN(), false));
                            }
                        } else {
                            callback.onMailListLoadFailed(taskResultCode, syncInfo);
                        }
                    }
                }).setSuccessRunnable(new Runnable() {
            @Override
            public void run() {
                MailSendService.retryAllPendingMails(ContextProvider.getApplication());
            }
        }).executeTask();
    }

    /**
     * Re-fetches the most recent range. reset() and setRemotelySynced(true) are applied to the
     * object returned by copy(), and the sync is run with moveToNextRange true. The refreshed list
     * is then read back from the local store.
     */
    public void resyncRecentConversationGroupList(@NonNull final SyncInfo syncInfo, final MailListServiceCallback callback) {
        final SyncInfo copiedSyncInfo = syncInfo.copy();
        copiedSyncInfo.reset();
        copiedSyncInfo.setRemotelySynced(true);

        // the synced cursor is discarded; the caller gets a fresh local load instead
        syncConversationGroupList(copiedSyncInfo, true, new MailListServiceCallback() {
            // This anonymous callback overrides only onMailListLoaded, so a sync failure never
            // reaches the outer callback through this code; only a successful sync leads to the
            // reload.
            @Override
            public void onMailListLoaded(final Cursor mailDataList, final SyncInfo syncInfo, final int unreadCount,
                                         final boolean hasMoreTransaction, final boolean moveToNextRange) {
                // The cursor from the sync is not handed on, so it is closed here; otherwise it
                // would stay open with no owner.
                MailDBUtil.closeSilently(mailDataList);

                // The syncInfo parameter here is the one returned by the sync, which shadows the
                // outer argument. The reload uses moveToNextRange false and calls the local-only
                // variant, so the caller gets a single result with false as the fourth argument.
                loadConversationGroupList(syncInfo, false, callback);
            }
        });
    }

    /**
     * Same two-phase flow as loadAndSyncConversationGroupList, but for the mails inside a
     * conversation. It uses the item store and reports through onConversationMailListLoaded and
     * onConversationMailListLoadFailed instead of the group list callbacks.
     */
    public void loadAndSyncConversationMailList(@NonNull final SyncInfo syncInfo,
                                                final boolean moveToNextRange,
                                                final MailListServiceCallback callback) {
        notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_LOCAL_LOADING);

        final LoadLocalConversationMailListTask loadLocalMailListTask =
                new LoadLocalConversationMailListTask(conversationItemLocalStore, mailAttachmentLocalStore, syncInfo, moveToNextRange);

        loadLocalMailListTask.setOnTaskResultListener(new MailTask.OnTaskResultListener<LocalLoadingResult>() {
            @Override
            public void onTaskResult(int taskId, MailResultCode taskResultCode, LocalLoadingResult taskResult) {
                // Posted for both outcomes; on success MODE_NONE is left to the chained
                // syncConversationMailList call.
                notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_LOCAL_LOADING_DONE);

                if (taskResultCode.isSuccess()) {
                    callback.onConversationMailListLoaded(taskResult.cursor, taskResult.syncInfo,
                            taskResult.unreadCount, true, moveToNextRange);

                    // Chains the remote sync with the original syncInfo, so the callback receives
                    // a second onConversationMailListLoaded with false as the fourth argument.
                    syncConversationMailList(syncInfo, moveToNextRange, callback);
                } else {
                    // On failure no sync follows, so the mode is closed here to avoid leaving it
                    // at LOCAL_LOADING_DONE.
                    notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_NONE);

                    callback.onConversationMailListLoadFailed(taskResultCode, syncInfo);
                }
            }
        }).executeTask();
    }

    /**
     * Local-only variant for conversation mails; both mode changes are posted before the callback
     * runs.
     */
    public void loadConversationMailList(@NonNull final SyncInfo syncInfo,
                                          final boolean moveToNextRange,
                                          final MailListServiceCallback callback) {
        notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_LOCAL_LOADING);

        final LoadLocalConversationMailListTask loadLocalMailListTask =
                new LoadLocalConversationMailListTask(conversationItemLocalStore, mailAttachmentLocalStore, syncInfo, moveToNextRange);

        loadLocalMailListTask.setOnTaskResultListener(new MailTask.OnTaskResultListener<LocalLoadingResult>() {
            @Override
            public void onTaskResult(int taskId, MailResultCode taskResultCode, LocalLoadingResult taskResult) {
                notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_LOCAL_LOADING_DONE);
                notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_NONE);

                if (taskResultCode.isSuccess()) {
                    callback.onConversationMailListLoaded(taskResult.cursor, taskResult.syncInfo,
                            taskResult.unreadCount, false, moveToNextRange);
                } else {
                    callback.onConversationMailListLoadFailed(taskResultCode, syncInfo);
                }
            }
        }).executeTask();
    }

    /**
     * Unlike the group sync, there is no external entry point here, so the SYNCHRONIZING bracket
     * is always posted and no refresh event is dispatched. The task takes the folder local store
     * where the group sync takes the attachment store.
     */
    public void syncConversationMailList(@NonNull final SyncInfo syncInfo,
                                          final boolean moveToNextRange,
                                          final MailListServiceCallback callback) {
        notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_SYNCHRONIZING);

        final SyncConversationMailListTask syncMailListTask =
                new SyncConversationMailListTask(conversationItemLocalStore,
                        conversationRemoteStore, mailFolderLocalStore, syncInfo, moveToNextRange);

        syncMailListTask.addPrecondition(MailTaskPrecondition.PRECONDITION_NETWORK)
                .addPrecondition(MailTaskPrecondition.PRECONDITION_STORAGE)
                .addPrecondition(MailTaskPrecondition.PRECONDITION_PENDING_COMMANDS)
                .setOnTaskResultListener(new MailTask.OnTaskResultListener<MailSyncCursorData>() {
                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode, MailSyncCursorData taskResult) {
                        // Both modes are posted before the result branch, so the bracket closes
                        // even on failure.
                        notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_SYNCHRONIZING_DONE);
                        notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_NONE);

                        if (taskResultCode.isSuccess()) {
                            callback.onConversationMailListLoaded(taskResult.cursor, taskResult.syncInfo,
                                    taskResult.unreadCount, false, moveToNextRange);

                            // Widget broadcast on success only, as in the group sync.
                            UIUtils.sendBroadcast(MailAppWidgetConstant.ACTION_SYNCHRONIZED);
                        } else {
                            callback.onConversationMailListLoadFailed(taskResultCode, syncInfo);
                        }
                    }
                }).setSuccessRunnable(new Runnable() {
            @Override
            public void run() {
                MailSendService.retryAllPendingMails(ContextProvider.getApplication());
            }
        }).executeTask();
    }

    /**
     * Conversation mail counterpart of resyncRecentConversationGroupList. It syncs a reset copy
     * with moveToNextRange true, discards the synced cursor, and reloads locally.
     */
    public void resyncRecentConversationMailList(@NonNull final SyncInfo syncInfo, final MailListServiceCallback callback) {
        final SyncInfo copiedSyncInfo = syncInfo.copy();
        copiedSyncInfo.reset();
        copiedSyncInfo.setRemotelySynced(true);

        // Only the success method is overridden, so a failed sync produces no call on the caller's
        // callback.
        syncConversationMailList(copiedSyncInfo, true, new MailListServiceCallback() {
            @Override
            public void onConversationMailListLoaded(final Cursor mailDataList, final SyncInfo syncInfo, final int unreadCount,
                                                     final boolean hasMoreTransaction, final boolean moveToNextRange) {
                // Closing is required because this cursor is replaced by the local reload rather
                // than passed to the caller.
                MailDBUtil.closeSilently(mailDataList);

                // Reloads with the syncInfo returned by the sync and moveToNextRange false.
                loadConversationMailList(syncInfo, false, callback);
            }
        });
    }

    /**
     * Two-step change: the remote task runs first, and only its success triggers the local update.
     * On full success the caller's onConversationSetReadStatusDone fires twice, once after each
     * step. If the local step fails, the caller sees Done followed by Failed. A remote failure
     * reports Failed once and leaves the local store unchanged.
     */
    public void setConversationGroupReadStatusAndSync(@NonNull final Set<String> threadIdSet,
                                                 final boolean changedToRead,
                                                 final ConversationServiceCallback callback) {
        setRemoteConversationGroupReadStatus(threadIdSet, changedToRead, new ConversationServiceCallback() {
            @Override
            public void onConversationSetReadStatusDone(final int taskId, final Set<String> threadIdSet,
                                                 final boolean changeToRead, final int mailCount) {
                // The caller is told about the remote result before the local task starts, so UI
                // can react without waiting for the database write.
                callback.onConversationSetReadStatusDone(taskId, threadIdSet, changedToRead, mailCount);
                // The mail count reported by the remote task is carried into the local step, which
                // reports it back unchanged instead of counting again.
                setLocalConversationGroupReadStatus(threadIdSet, changedToRead, mailCount, callback);
            }

            @Override
            public void onConversationSetReadStatusFailed(final int taskId, final MailResultCode resultCode,
                                                   final Set<String> threadIdSet, final boolean changeToRead,
                                                   final int mailCount) {
                callback.onConversationSetReadStatusFailed(taskId, resultCode, threadIdSet, changedToRead, mailCount);
            }
        });
    }

    /**
     * Only the network precondition applies here; storage and pending commands are not checked for
     * this remote change.
     */
    private void setRemoteConversationGroupReadStatus(@NonNull final Set<String> threadIdSet,
                                               final boolean changedToRead,
                                               final ConversationServiceCallback callback) {
        NLog.d("MailSync",
                "[REQ-REMOTE-SETREAD-C] : Read : " + changedToRead + " ThreadIdCount : " + threadIdSet.size());

        // Besides the remote store, the task receives both local stores, and its Integer result is
        // treated as the total number of mails affected.
        final SyncConversationGroupReadStatusTask syncReadStatusTask =
                new SyncConversationGroupReadStatusTask(conversationRemoteStore, conversationLocalStore,
                        mailFolderLocalStore, threadIdSet, changedToRead);

        syncReadStatusTask.addPrecondition(MailTaskPrecondition.PRECONDITION_NETWORK)
                .setOnTaskResultListener(new MailTask.OnTaskResultListener<Integer>() {
                    @Override
                    public void onTaskResult(final int taskId, final MailResultCode taskResultCode, final Integer totalMailCount) {
                        if (taskResultCode.isSuccess()) {
                            NLog.d("MailSync", "[RES-REMOTE-SETREAD-C] : SUCCESS");
                            // Utils.safePrimitiveValue turns the boxed count into the int the
                            // callback expects; the same conversion is used on the failure path so
                            // both report a count.
                            callback.onConversationSetReadStatusDone(taskId, threadIdSet, changedToRead, Utils.safePrimitiveValue(totalMailCount));
                        } else {
                            NLog.d("MailSync", "[RES-REMOTE-SETREAD-C] : FAILED : " + taskResultCode);
                            callback.onConversationSetReadStatusFailed(taskId, taskResultCode, threadIdSet, changedToRead, Utils.safePrimitiveValue(totalMailCount));
                        }
                    }
                }).executeTask();
    }

    /**
     * Applies the read change to the local store. Mail count adjustments go through a
     * MailCountUpdatable built for the same thread IDs, and the result is reported through the
     * same callback as the remote step.
     */
    private void setLocalConversationGroupReadStatus(@NonNull final Set<String> threadIdSet,
                                              final boolean changedToRead,
                                              final int totalMailCount,
                                              final ConversationServiceCallback callback) {
        NLog.d("MailSync",
                "[REQ-LOCAL-SETREAD-C] : Read : " + changedToRead + " ThreadIdCount : " + threadIdSet.size());

        // The updater is created from the thread ID set and the group store before the task runs,
        // and is handed to the task so counts change together with the read flags.
        MailCountUpdatable convUpdater = ConversationCountUpdaterFactory.getUpdaterForGroups(threadIdSet, conversationLocalStore);
        ChangeConversationGroupReadStatusTask changeReadStatusTask =
                new ChangeConversationGroupReadStatusTask(conversationLocalStore, threadIdSet, changedToRead, convUpdater);

        changeReadStatusTask.setOnTaskResultListener(new MailTask.OnTaskResultListener<Boolean>() {
            @Override
            public void onTaskResult(final int taskId, final MailResultCode taskResultCode, final Boolean taskResultValue) {
                if(taskResultCode.isSuccess()) {
                    NLog.d("MailSync", "[RES-LOCAL-SETREAD-C] : SUCCESS");

                    // totalMailCount is the remote figure passed in; the Boolean task result is
                    // not consulted, only the result code.
                    callback.onConversationSetReadStatusDone(taskId, threadIdSet, changedToRead, totalMailCount);
                } else {
                    NLog.d("MailSync", "[RES-LOCAL-SETREAD-C] : FAILED : " + taskResultCode);

                    callback.onConversationSetReadStatusFailed(taskId, taskResultCode, threadIdSet, changedToRead, totalMailCount);
                }
            }
        }).executeTask();
    }

    /**
     * Same remote-then-local pattern as the read status change: two Done calls on full success,
     * and no local change when the remote step fails.
     */
    public void setConversationGroupFlaggedStatusAndSync(@NonNull final Set<String> threadIdSet,
                                                  final boolean changeToFlagged,
                                                  final ConversationServiceCallback callback) {
        setRemoteConversationGroupFlaggedStatus(threadIdSet, changeToFlagged, new ConversationServiceCallback() {
            @Override
            public void onConversationSetFlaggedStatusDone(final int taskId, final Set<String> threadIdSet,
                                                    final boolean changeToFlagged, final int mailCount) {
                // The remote outcome is reported first, and then the local flag update starts with
                // the remote mail count.
                callback.onConversationSetFlaggedStatusDone(taskId, threadIdSet, changeToFlagged, mailCount);
                setLocalConversationGroupFlaggedStatus(threadIdSet, changeToFlagged, mailCount, callback);
            }

            @Override
            public void onConversationSetFlaggedStatusFailed(final int taskId, final MailResultCode resultCode,
                                                      final Set<String> threadIdSet, final boolean changeToFlagged,
                                                      final int mailCount) {
                callback.onConversationSetFlaggedStatusFailed(taskId, resultCode, threadIdSet, changeToFlagged, mailCount);
            }
        });
    }

    /**
     * Network is the only precondition; the task receives the remote store, both local stores, the
     * thread IDs and the target flag state.
     */
    private void setRemoteConversationGroupFlaggedStatus(@NonNull final Set<String> threadIdSet,
                                                  final boolean changeToFlagged,
                                                  final ConversationServiceCallback callback) {
        NLog.d("MailSync",
                "[REQ-REMOTE-SETFLAG-C] : Flagged : " + changeToFlagged + " ThreadIdCount : " + threadIdSet.size());

        final SyncConversationGroupFlagStatusTask syncFlagStatusTask =
                new SyncConversationGroupFlagStatusTask(conversationRemoteStore, conversationLocalStore, mailFolderLocalStore,
                        threadIdSet, changeToFlagged);

        syncFlagStatusTask.addPrecondition(MailTaskPrecondition.PRECONDITION_NETWORK)
                .setOnTaskResultListener(new MailTask.OnTaskResultListener<Integer>() {
                    @Override
                    public void onTaskResult(final int taskId, final MailResultCode taskResultCode, final Integer totalMailCount) {
                        if (taskResultCode.isSuccess()) {
                            NLog.d("MailSync", "[RES-REMOTE-SETFLAG-C] : SUCCESS");

                            // The boxed Integer count is converted with safePrimitiveValue before
                            // reaching the callback, on both paths.
                            callback.onConversationSetFlaggedStatusDone(taskId, threadIdSet, changeToFlagged,
                                    Utils.safePrimitiveValue(totalMailCount));
                        } else {
                            NLog.d("MailSync", "[RES-REMOTE-SETFLAG-C] : FAILED : " + taskResultCode);
                            callback.onConversationSetFlaggedStatusFailed(taskId, taskResultCode, threadIdSet,
                                    changeToFlagged, Utils.safePrimitiveValue(totalMailCount));
                        }
                    }
                }).executeTask();
    }

    /**
     * Unlike the local read and move steps, no MailCountUpdatable is created for the flag change;
     * the task gets only the group store, the thread IDs and the flag state.
     */
    private void setLocalConversationGroupFlaggedStatus(@NonNull final Set<String> threadIdSet,
                                                 final boolean changeToFlagged,
                                                 final int totalMailCount,
                                                 final ConversationServiceCallback callback) {
        NLog.d("MailSync",
                "[REQ-LOCAL-SETFLAG-C] : Flagged : " + changeToFlagged + " ThreadIdCount : " + threadIdSet.size());

        ChangeConversationGroupFlaggedStatusTask changeFlagStatusTask =
                new ChangeConversationGroupFlaggedStatusTask(conversationLocalStore, threadIdSet, changeToFlagged);

        changeFlagStatusTask.setOnTaskResultListener(new MailTask.OnTaskResultListener<Boolean>() {
            @Override
            public void onTaskResult(final int taskId, final MailResultCode taskResultCode, final Boolean taskResultValue) {
                if(taskResultCode.isSuccess()) {
                    NLog.d("MailSync", "[RES-LOCAL-SETFLAG-C] : SUCCESS");

                    // Reports the count received from the remote step; the Boolean task result is
                    // ignored.
                    callback.onConversationSetFlaggedStatusDone(taskId, threadIdSet,
                            changeToFlagged, totalMailCount);
                } else {
                    NLog.d("MailSync", "[RES-LOCAL-SETFLAG-C] : FAILED : " + taskResultCode);

                    callback.onConversationSetFlaggedStatusFailed(taskId, taskResultCode, threadIdSet,
                            changeToFlagged, totalMailCount);
                }
            }
        }).executeTask();
    }

    /**
     * Moves conversations remotely and then locally. When deleteCallback is true, every outcome is
     * reported through the delete callbacks instead of the move ones, so one flow can serve both
     * moves and deletes. Example: remote success followed by local success with deleteCallback
     * true gives onConversationDeletedDone twice with the remote count.
     */
    public void moveConversationGroupAndSync(@NonNull final Set<String> threadIdSet,
                                             final int destFolder, final boolean continually,
                                             final boolean deleteCallback,
                                             final ConversationServiceCallback callback) {
        moveRemoteConversationGroup(threadIdSet, destFolder, continually, new ConversationServiceCallback() {
            @Override
            public void onConversationMoveDone(final int taskId, final Set<String> threadIdSet,
                                        final int destFolder, final int mailCount) {
                // Chooses which callback family reports the remote result; the same choice is made
                // again in the local step.
                if (deleteCallback) {
                    callback.onConversationDeletedDone(taskId, threadIdSet, mailCount);
                } else {
                    callback.onConversationMoveDone(taskId, threadIdSet, destFolder, mailCount);
                }

                // The local move starts only after the remote move has succeeded and receives the
                // remote mail count and the deleteCallback choice.
                moveLocalConversationGroup(threadIdSet, destFolder, mailCount, deleteCallback, callback);
            }

            @Override
            public void onConversationMoveFailed(final int taskId, final MailResultCode resultCode,
                                          final Set<String> threadIdSet, final int destFolder) {
                if (deleteCallback) {
                    // The move failure callback carries no mail count, so the delete failure is
                    // reported with 0.
                    callback.onConversationDeleteFailed(taskId, resultCode, threadIdSet, 0);
                } else {
                    callback.onConversationMoveFailed(taskId, resultCode, threadIdSet, destFolder);
                }
            }
        });
    }

    /**
     * The continually flag is only logged here and passed to the remote task, which alone decides
     * its effect.
     */
    private void moveRemoteConversationGroup(@NonNull final Set<String> threadIdSet,
                                      final int destFolder, final boolean continually,
                                      final ConversationServiceCallback callback) {
        NLog.d("MailSync",
                "[REQ-REMOTE-MOVE-C] : DestFolderSN : " + destFolder + " ThreadIdCount : " + threadIdSet.size() +
                        " continually : " + continually);

        // The remote move task is the only task given folderSynchronizer, alongside the remote and
        // group local stores.
        final SyncConversationGroupMoveTask syncMoveTask =
                new SyncConversationGroupMoveTask(conversationRemoteStore, conversationLocalStore,
                        folderSynchronizer, threadIdSet, destFolder, continually);

        syncMoveTask.addPrecondition(MailTaskPrecondition.PRECONDITION_NETWORK)
                .setOnTaskResultListener(new MailTask.OnTaskResultListener<Integer>() {
                    @Override
                    public void onTaskResult(final int taskId, final MailResultCode taskResultCode,
                                             final Integer totalMailCount) {
                        if (taskResultCode.isSuccess()) {
                            NLog.d("MailSync", "[REQ-REMOTE-MOVE-C] : SUCCESS");
                            callback.onConversationMoveDone(taskId, threadIdSet, destFolder, Utils.safePrimitiveValue(totalMailCount));
                        } else {
                            NLog.d("MailSync", "[REQ-REMOTE-MOVE-C] : FAILED : " + taskResultCode);
                            // A failed remote move reports no count, matching the failure callback
                            // signature, which takes the destination folder instead.
                            callback.onConversationMoveFailed(taskId, taskResultCode, threadIdSet, destFolder);
                        }
                    }
                }).executeTask();
    }

    /**
     * Local step of the move. As in the local read change, it builds a MailCountUpdatable for the
     * thread IDs so folder counts can be adjusted during the move, and it reports the count
     * received from the remote step.
     */
    private void moveLocalConversationGroup(@NonNull final Set<String> threadIdSet,
                                     final int destFolder, final int totalMailCount,
                                     final boolean deleteCallback,
                                     final ConversationServiceCallback callback) {
        NLog.d("MailSync",
                "[REQ-LOCAL-MOVE-C] : DestFolderSN : " + destFolder + " ThreadIdCount : " + threadIdSet.size());

        MailCountUpdatable convUpdater = ConversationCountUpdaterFactory.getUpdaterForGroups(threadIdSet, conversationLocalStore);
        MoveConversationGroupMailTask localMoveTask =
                new MoveConversationGroupMailTask(conversationLocalStore, threadIdSet, destFolder, convUpdater);

        localMoveTask.setOnTaskResultListener(new MailTask.OnTaskResultListener<Boolean>() {
            @Override
            public void onTaskResult(final int taskId, final MailResultCode taskResultCode,
                                     final Boolean taskResultValue) {
                if(taskResultCode.isSuccess()) {
                    NLog.d("MailSync", "[REQ-LOCAL-MOVE-C] : SUCCESS");

                    // Success is routed by deleteCallback in the same way as the remote step, so
                    // the caller receives a second Done from the same callback family.
                    if (deleteCallback) {
                        callback.onConversationDeletedDone(taskId, threadIdSet, totalMailCount);
                    } else {
                        callback.onConversationMoveDone(taskId, threadIdSet, destFolder, totalMailCount);
                    }
                } else {
                    NLog.d("MailSync", "[REQ-LOCAL-MOVE-C] : FAILED : " + taskResultCode);
                    if (deleteCallback) {
                        // As in the remote failure path, a delete failure carries 0 as its count
                        // because none is available there.
                        callback.onConversationDeleteFailed(taskId, taskResultCode, threadIdSet, 0);
                    } else {
                        callback.onConversationMoveFailed(taskId, taskResultCode, threadIdSet, destFolder);
                    }
                }
            }
        }).executeTask();
    }
}
