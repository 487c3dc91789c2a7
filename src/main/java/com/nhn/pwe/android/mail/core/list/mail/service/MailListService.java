/*
 * Runs the mail-list background tasks and passes each result to a MailListServiceCallback. Along
 * the way it reports sync-mode changes through notifySyncModeChanged. Local loads use
 * LoadLocalMailListTask, and loadAndSyncMailList chains a successful load into syncMailList.
 * Server syncs use SyncMailListTask behind preconditions. On success they broadcast to the widget
 * and may retry pending outgoing mail. resyncRecentMailList syncs a reset copy of the SyncInfo and
 * then reloads from the local database. An interactive load goes LOCAL_LOADING, then
 * LOCAL_LOADING_DONE, then either SYNCHRONIZING or NONE.
 */
package com.nhn.pwe.android.mail.core.list.mail.service;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.nhn.pwe.android.core.mail.appwidget.front.MailAppWidgetConstant;
import com.nhn.pwe.android.mail.core.common.base.MailBaseService;
import com.nhn.pwe.android.mail.core.common.base.MailSyncStateManager;
import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.base.MailTaskPreconditionChecker;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.service.send.MailSendService;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListEvent;
import com.nhn.pwe.android.mail.core.list.mail.model.LocalLoadingResult;
import com.nhn.pwe.android.mail.core.list.mail.model.MailSyncCursorData;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListRemoteStore;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

/**
 * 동기화를 포함한 Auditorium코어 메일 리스트와 관련된 작업을 총괄 관리하는 서비스를 제공한다.
 * 
 */
public class MailListService extends MailBaseService {

    /** Auditorium코어 메일리스트 메인 로컬 스토어 */
    private MailListLocalStore mailListLocalStore;

    /** Auditorium코어 메일리스트 리모트 스토어 */
    private MailListRemoteStore mailListRemoteStore;

    /** Auditorium코어 메일리스트 첨부파일 로컬 스토어 */
    private AttachmentLocalStore mailAttachmentLocalStore;

    /** 썸네일 요청 유형: 메일리스트 */
    public static final int MAILLIST_THUMBNAIL = 1;

    /** 썸네일 요청 유형: 메일 읽기 */
    public static final int READ_THUMBNAIL = 2;

    /** 썸네일 요청 유형: 첨부파일 목록 */
    public static final int ATTACHLIST_THUMBNAIL = 3;

    /**
     * 메일리스트 서비스를 초기화한다.
     * 
     * @param mailListLocalStore
     *            {@link MailListLocalStore}
     * @param mailListRemoteStore
     *            {@link MailListRemoteStore}
     * @param mailAttachmentLocalStore
     *            {@link AttachmentLocalStore}
     */
    public MailListService(MailListLocalStore mailListLocalStore,
            MailListRemoteStore mailListRemoteStore, AttachmentLocalStore mailAttachmentLocalStore) {
        this.mailListLocalStore = mailListLocalStore;
        this.mailListRemoteStore = mailListRemoteStore;
        this.mailAttachmentLocalStore = mailAttachmentLocalStore;
    }

    /**
     * 로컬 메일리스트를 로딩한 후 원격 동기화를 수행한다.
     * 
     * @param syncInfo
     *            현재 메일리스트 동기화 정보
     * @param moveToNextRange
     *            다음 페이지로 이동할 것인지 여부
     * @param callback
     *            동기화 결과 Callback
     */
    public void loadAndSyncMailList(@NonNull final SyncInfo syncInfo,
            final boolean moveToNextRange, final MailListServiceCallback callback) {

        // The mode is reported before the task starts, so listeners see the loading state for the
        // whole background run.
        notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_LOCAL_LOADING);

        final LoadLocalMailListTask loadLocalMailListTask = new LoadLocalMailListTask(mailListLocalStore,
                mailAttachmentLocalStore, syncInfo, moveToNextRange);
        loadLocalMailListTask.setOnTaskResultListener(new MailTask.OnTaskResultListener<LocalLoadingResult>() {
            @Override
            public void onTaskResult(int taskId, MailResultCode taskResultCode,
                    LocalLoadingResult localLoadingResult) {

                // DONE is sent on both success and failure. On success the mode then moves to
                // SYNCHRONIZING through syncMailList, not to NONE.
                notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_LOCAL_LOADING_DONE);

                if (taskResultCode.isSuccess()) {
                    // hasMoreTransaction is true because a server sync follows, so the callback
                    // can get this local cursor first and a second onMailListLoaded when the sync
                    // ends.
                    callback.onMailListLoaded(localLoadingResult.cursor, localLoadingResult.syncInfo,
                            localLoadingResult.unreadCount, true, moveToNextRange);

                    // The sync gets the caller's original syncInfo, not the copy in
                    // localLoadingResult, so the copy's range move does not carry into the sync.
                    syncMailList(syncInfo, moveToNextRange, callback);
                } else {

                    // On failure the mode is reset and no sync is attempted.
                    notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_NONE);

                    callback.onMailListLoadFailed(taskResultCode, syncInfo);
                }
            }
        });

        loadLocalMailListTask.executeTask();
    }

    /**
     * 로컬 메일리스트만 로딩한다.
     * 
     * @param syncInfo
     *            현재 메일리스트 동기화 정보
     * @param moveToNextRange
     *            다음 페이지로 이동할 것인지 여부
     * @param callback
     *            동기화 결과 Callback
     */
    public void loadMailList(@NonNull final SyncInfo syncInfo, final boolean moveToNextRange,
            final MailListServiceCallback callback) {
        notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_LOCAL_LOADING);
        final LoadLocalMailListTask loadLocalMailListTask = new LoadLocalMailListTask(mailListLocalStore,
                mailAttachmentLocalStore, syncInfo, moveToNextRange);
        loadLocalMailListTask.setOnTaskResultListener(new MailTask.OnTaskResultListener<LocalLoadingResult>() {
            @Override
            public void onTaskResult(int taskId, MailResultCode taskResultCode,
                    LocalLoadingResult localLoadingResult) {

                // Both DONE and NONE are sent together because no further step follows a plain
                // local load.
                notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_LOCAL_LOADING_DONE);
                notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_NONE);

                if (taskResultCode.isSuccess()) {
                    // hasMoreTransaction is false here, telling the callback that no sync result
                    // will follow.
                    callback.onMailListLoaded(localLoadingResult.cursor, localLoadingResult.syncInfo,
                            localLoadingResult.unreadCount, false, moveToNextRange);
                } else {
                    callback.onMailListLoadFailed(taskResultCode, syncInfo);
                }
            }
        });

        loadLocalMailListTask.executeTask();
    }

    /**
     * 메일리스트 동기화를 수행한다. 결과는 콜백으로 전달된다.
     * 
     * @param syncInfo
     *            현재 메일리스트 동기화 정보
     * @param moveToNextRange
     *            다음 페이지로 이동할 것인지 여부
     * @param callback
     *            동기화 결과 Callback
     */
    public void syncMailList(@NonNull final SyncInfo syncInfo, final boolean moveToNextRange,
            final MailListServiceCallback callback) {
        // Interactive path: sync-mode changes are reported and results go only to the given
        // callback, with no refresh event.
        syncMailListInternal(syncInfo, moveToNextRange, false, callback);
    }

    /**
     * 백그라운드 메일리스트 동기화에서 호출하는 메일리스트 동기화를 수행한다.
     * 
     * @param syncInfo
     *            현재 메일리스트 동기화 정보
     * @param moveToNextRange
     *            다음 페이지로 이동할 것인지 여부
     */
    public void syncMailListFromExternal(@NonNull final SyncInfo syncInfo, final boolean moveToNextRange) {
        // EMPTY's methods all have empty bodies, so for background syncs the result reaches others
        // only through the widget broadcast and the RefreshIfMatchedEvent posted in
        // syncMailListInternal.
        syncMailListInternal(syncInfo, moveToNextRange, true, MailListServiceCallback.EMPTY);
    }

    /**
     * 메일리스트 동기화를 수행한다. 결과는 콜백으로 Cursor 오브잭트와 SyncInfo 오브잭트가 전달된다.<br>
     * ※주의 fromExternal가 true일경우 Interactive가 아닌 백그라운드 메일리스트 동기화에서 호출한다.
     * 
     * @param syncInfo
     *            현재 메일리스트 동기화 정보
     * @param moveToNextRange
     *            다음 페이지로 이동할 것인지 여부
     * @param fromExternal
     *            외부(백그라운드 서비스)에서 요청되었는지 여부
     * @param callback
     *            동기화 결과 Callback
     */
    public void syncMailListInternal(@NonNull final SyncInfo syncInfo,
            final boolean moveToNextRange, final boolean fromExternal,
            final MailListServiceCallback callback) {
        // Background syncs leave the sync mode untouched, at both start and end.
        if (!fromExternal) {
            notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_SYNCHRONIZING);
        }
        SyncMailListTask syncMailListTask = new SyncMailListTask(mailListLocalStore, mailListRemoteStore,
                mailAttachmentLocalStore, syncInfo, moveToNextRange);
        // Network, storage and pending-command preconditions are added here;
        // resyncMailListWithoutPendingTask adds only the first two.
        syncMailListTask.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK)
                .addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_STORAGE)
                .addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_PENDING_COMMANDS)
                .setOnTaskResultListener(
                        new MailTask.OnTaskResultListener<MailSyncCursorData>() {
                            @Override
                            public void onTaskResult(int taskId, MailResultCode taskResultCode,
                                    MailSyncCursorData mailSyncCursorData) {

                                if (!fromExternal) {
                                    notifySyncModeChanged(syncInfo,
                                            MailSyncStateManager.SyncMode.MODE_SYNCHRONIZING_DONE);
                                    notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_NONE);
                                }

                                if (taskResultCode.isSuccess()) {
                                    callback.onMailListLoaded(mailSyncCursorData.cursor,
                                            mailSyncCursorData.syncInfo, mailSyncCursorData.unreadCount,
                                            false, moveToNextRange);

                                    // The widget broadcast is sent after every successful sync,
                                    // interactive or background.
                                    UIUtils.sendBroadcast(MailAppWidgetConstant.ACTION_SYNCHRONIZED);

                                    if (fromExternal) {
                                        // Built only for background syncs, with the folder SN and
                                        // false, and posted on the UI event dispatcher.
                                        final MailListEvent.RefreshIfMatchedEvent refreshEvent = new MailListEvent.RefreshIfMatchedEvent(
                                                syncInfo.getFolderSN(), false);
                                        UIEventDispatcher.getInstance().post(refreshEvent);
                                    }
                                } else {
                                    // Failure goes to the callback in both modes; with EMPTY it
                                    // has no effect.
                                    callback.onMailListLoadFailed(taskResultCode, syncInfo);
                                }
                            }
                        }).setSuccessRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // After a successful sync, all pending outgoing mails are retried;
                                // resyncMailListWithoutPendingTask sets no such runnable.
                                MailSendService.retryAllPendingMails(ContextProvider.getApplication());
                            }
                        });
        syncMailListTask.executeTask();
    }

    /**
     * 메일 목록을 재수신한다.
     * 
     * @param syncInfo
     *            동기화 정보
     * @param callback
     *            메일 목록 동기화 콜백
     */
    public void resyncRecentMailList(@NonNull final SyncInfo syncInfo,
            final MailListServiceCallback callback) {
        // The copy keeps the caller's SyncInfo unchanged; reset and setRemotelySynced(true) are
        // applied only to the copy, which is then synced with moveToNextRange true.
        final SyncInfo copiedSyncInfo = syncInfo.copy();
        copiedSyncInfo.reset();
        copiedSyncInfo.setRemotelySynced(true);
        // Only onMailListLoaded is overridden. If the sync fails, the inherited empty
        // onMailListLoadFailed runs and the caller's callback hears nothing.
        syncMailList(copiedSyncInfo, true, new MailListServiceCallback() {

            @Override
            public void onMailListLoaded(Cursor mailDataList, SyncInfo syncInfo,
                    int unreadCount, boolean hasMoreTransaction, boolean moveToNextRange) {

                // The sync's cursor is closed because the caller gets a fresh local load instead.
                MailDBUtil.closeSilently(mailDataList);

                // This syncInfo is the sync result's, shadowing the outer one. The reload does not
                // move range, so the caller gets onMailListLoaded with hasMoreTransaction false.
                loadMailList(syncInfo, false, callback);
            }
        });
    }

    /**
     * 대기 중인 명령 처리 조건 없이 메일 서버와 메일리스트 동기화를 수행한다.
     * 
     * @param syncInfo
     *            현재 메일리스트 동기화 정보
     * @param moveToNextRange
     *            다음 페이지로 이동할 것인지 여부
     * @param callback
     *            동기화 결과 Callback
     */
    public void resyncMailListWithoutPendingTask(@NonNull final SyncInfo syncInfo,
            final boolean moveToNextRange, final MailListServiceCallback callback) {
        // Unlike syncMailListInternal, no MODE_SYNCHRONIZING is sent before this task starts, yet
        // DONE and NONE are sent when it ends.
        SyncMailListTask syncMailListTask = new SyncMailListTask(mailListLocalStore, mailListRemoteStore,
                mailAttachmentLocalStore, syncInfo, moveToNextRange);
        syncMailListTask.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK)
                .addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_STORAGE)
                .setOnTaskResultListener(
                        new MailTask.OnTaskResultListener<MailSyncCursorData>() {
                            @Override
                            public void onTaskResult(int taskId, MailResultCode taskResultCode,
                                    MailSyncCursorData mailSyncCursorData) {

                                notifySyncModeChanged(syncInfo,
                                        MailSyncStateManager.SyncMode.MODE_SYNCHRONIZING_DONE);
                                notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_NONE);

                                if (taskResultCode.isSuccess()) {
                                    callback.onMailListLoaded(mailSyncCursorData.cursor,
                                            mailSyncCursorData.syncInfo, mailSyncCursorData.unreadCount,
                                            false, moveToNextRange);

                                    // The widget is notified, but no refresh event is posted and
                                    // no pending mails are retried on this path.
                                    UIUtils.sendBroadcast(MailAppWidgetConstant.ACTION_SYNCHRONIZED);
                                } else {
                                    callback.onMailListLoadFailed(taskResultCode, syncInfo);
                                }
                            }
                        });
        syncMailListTask.executeTask();
    }

    /**
     * 지정 주소에대한 VIP설정값을 로컬에 업데이트한다.
     * 
     * @param mailAddress
     *            설정할 이메일주소
     * @param isVip
     *            VIP설정플래그, true : VIP 설정, false : VIP설정해제
     * @param callback
     *            업데이트 결과 Callback
     */
    public void updateLocalVipProperty(@NonNull final String mailAddress, final boolean isVip,
            final MailListServiceCallback callback) {
        // The task updates the VIP flag for the address in the local store only.
        UpdateLocalVipTask updateLocalVipTask = new UpdateLocalVipTask(mailListLocalStore, mailAddress,
                isVip);
        updateLocalVipTask.setOnTaskResultListener(new MailTask.OnTaskResultListener<Void>() {
            @Override
            public void onTaskResult(int taskId, MailResultCode taskResultCode, Void taskResultValue) {
                // Only success reaches the callback; a failed update calls nothing.
                if (taskResultCode.isSuccess()) {
                    callback.onVipPropertyUpdated(mailAddress, isVip);
                }
            }
        });
        updateLocalVipTask.executeTask();
    }
}
