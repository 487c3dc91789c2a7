/*
 * Runs mail searches and recent-search-term operations by building tasks, attaching result
 * listeners that report to a MailSearchServiceCallback, and executing them. A full search queries
 * the local store first. Only when that succeeds does it report the local result and chain a
 * remote search, so the caller sees local results before server results. Around each step it
 * reports sync-mode changes for the given SyncInfo, going from local loading to synchronizing and
 * back to none. Each history method runs a single remote task behind a network precondition and
 * maps the result code to a complete or a failed callback.
 */
package com.nhn.pwe.android.mail.core.list.search.service;

import android.util.Pair;

import com.nhn.pwe.android.mail.core.common.base.MailBaseService;
import com.nhn.pwe.android.mail.core.common.base.MailSyncStateManager;
import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.base.MailTaskPreconditionChecker;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.common.service.send.MailSendService;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.list.mail.model.MailSyncCursorData;
import com.nhn.pwe.android.mail.core.list.search.model.NameCard;
import com.nhn.pwe.android.mail.core.list.search.model.SearchHistoryModel;
import com.nhn.pwe.android.mail.core.list.search.store.MailSearchLocalStore;
import com.nhn.pwe.android.mail.core.list.search.store.MailSearchRemoteStore;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import java.util.List;

/**
 * 검색
 * <pre>
 *     검색 로컬/서버 쿼리를 실행한다.
 * </pre>
 */
public class MailSearchService extends MailBaseService {

    /**
     * Local store used by every local search task and also passed to the remote search task.
     */
    private MailSearchLocalStore searchLocalStore;
    /**
     * Remote store used by the remote search task and by all three history tasks.
     */
    private MailSearchRemoteStore searchRemoteStore;

    public MailSearchService(MailSearchLocalStore searchLocalStore, MailSearchRemoteStore searchRemoteStore) {
        this.searchLocalStore = searchLocalStore;
        this.searchRemoteStore = searchRemoteStore;
    }

    /**
     * Runs a local search and, only if it succeeds, a remote search for the same criteria.
     * moveToNextRange goes unchanged to both tasks, while isListRestoreQuery reaches only the
     * local callback.
     */
    public void searchMails(final SearchHistoryModel.SearchHistoryDataElements searchData,
                            final SyncInfo syncInfo, final boolean moveToNextRange,
                            final boolean isListRestoreQuery, final MailSearchServiceCallback callback) {
        // The matching LOCAL_LOADING_DONE is sent from the listener on both success and failure,
        // so every start is paired with an end.
        notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_LOCAL_LOADING);

        // 로컬
        SearchLocalMailsTask searchLocalMailTask =
                new SearchLocalMailsTask(searchLocalStore, searchData, syncInfo, moveToNextRange);
        searchLocalMailTask.setOnTaskResultListener(
                new MailTask.OnTaskResultListener<Pair<List<NameCard>, MailSyncCursorData>>() {
                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode,
                                             Pair<List<NameCard>, MailSyncCursorData> taskResultValue) {
                        // Reported before branching, so the done state is sent whatever the result
                        // code is.
                        notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_LOCAL_LOADING_DONE);
                        if (taskResultCode.isSuccess()) {
                            // hasMoreTransaction is passed as true because a remote search is
                            // started right after this call.
                            callback.onLocalSearchComplete(searchData, taskResultValue.first, taskResultValue.second,
                                    isListRestoreQuery, true, moveToNextRange);
                            // 서버 호출은 로컬 메일 조회 성공시에만 해당
                            searchRemoteMails(searchData, syncInfo, moveToNextRange, callback);
                        } else {
                            // No remote search starts on failure, so the mode is reset to none
                            // here. On success that reset is left to the remote listener.
                            notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_NONE);
                            callback.onLocalSearchFailed(searchData, taskResultCode, syncInfo);
                        }
                    }
                });
        // Nothing runs until this call, so the listener must be set before it.
        searchLocalMailTask.executeTask();
    }

    // 서버 검색 없이 로컬 메일만 검색
    public void searchLocalMails(final SearchHistoryModel.SearchHistoryDataElements searchData,
                            final SyncInfo syncInfo, final boolean moveToNextRange,
                            final boolean isListRestoreQuery, final MailSearchServiceCallback callback) {
        // Follows the same local flow as searchMails, but nothing comes after it, so its listener
        // closes the sync cycle itself.
        notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_LOCAL_LOADING);

        SearchLocalMailsTask searchLocalMailTask =
                new SearchLocalMailsTask(searchLocalStore, searchData, syncInfo, moveToNextRange);
        searchLocalMailTask.setOnTaskResultListener(
                new MailTask.OnTaskResultListener<Pair<List<NameCard>, MailSyncCursorData>>() {
                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode,
                                             Pair<List<NameCard>, MailSyncCursorData> taskResultValue) {
                        notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_LOCAL_LOADING_DONE);
                        // No remote step follows, so the mode drops to none right after local
                        // loading done, in both outcomes.
                        notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_NONE);
                        if (taskResultCode.isSuccess()) {
                            // hasMoreTransaction is false here because no remote search follows;
                            // this is the only difference from the searchMails callback.
                            callback.onLocalSearchComplete(searchData, taskResultValue.first, taskResultValue.second,
                                    isListRestoreQuery, false, moveToNextRange);
                        } else {
                            callback.onLocalSearchFailed(searchData, taskResultCode, syncInfo);
                        }
                    }
                });
        searchLocalMailTask.executeTask();
    }

    /**
     * Called only from the success branch of searchMails, so local results are always reported
     * before remote ones for the same search.
     */
    private void searchRemoteMails(final SearchHistoryModel.SearchHistoryDataElements searchData,
                                   final SyncInfo syncInfo, final boolean moveToNextRange,
                                   final MailSearchServiceCallback callback) {
        // Opens the synchronizing phase. The listener below closes it with SYNCHRONIZING_DONE and
        // then NONE.
        notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_SYNCHRONIZING);

        SearchRemoteMailsTask searchRemoteMailsTask =
                new SearchRemoteMailsTask(searchLocalStore, searchRemoteStore, searchData, syncInfo, moveToNextRange);
        // Adds a network precondition, then chains the listener, the success runnable and
        // execution on the same task.
        searchRemoteMailsTask.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK)
                .setOnTaskResultListener(new MailTask.OnTaskResultListener<Pair<List<NameCard>, MailSyncCursorData>>() {
                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode,
                                             Pair<List<NameCard>, MailSyncCursorData> taskResultValue) {
                        // Both modes are reported before branching, which ends the sync cycle
                        // started in searchMails regardless of the result.
                        notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_SYNCHRONIZING_DONE);
                        notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_NONE);
                        if (taskResultCode.isSuccess()) {
                            // hasMoreTransaction is false because the remote search is the last
                            // step of the chain.
                            callback.onRemoteSearchComplete(searchData, taskResultValue.first, taskResultValue.second,
                                    false, moveToNextRange);
                        } else {
                            callback.onRemoteSearchFailed(searchData, taskResultCode, syncInfo);
                        }
                    }
                })
                // 서버 검색 성공 후 대기 중인 메일 재전송
                .setSuccessRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Registered with setSuccessRunnable, so pending outgoing mails are
                        // retried only after a successful remote search. It uses the application
                        // context from ContextProvider.
                        MailSendService.retryAllPendingMails(ContextProvider.getApplication());
                    }
                })
                .executeTask();
    }

    // 최근검색어 목록 검색
    public void searchHistory(final MailSearchServiceCallback callback) {
        // Fetches the recent-search-term list from the remote store only; no sync mode is reported
        // for history calls.
        SearchRemoteHistoryTask searchRemoteHistoryTask = new SearchRemoteHistoryTask(searchRemoteStore);
        searchRemoteHistoryTask.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK)
                .setOnTaskResultListener(new MailTask.OnTaskResultListener<List<SearchHistoryModel.SearchHistoryData>>() {
                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode,
                                             List<SearchHistoryModel.SearchHistoryData> taskResultValue) {
                        // A success result passes the list through to the callback unchanged; a
                        // failure passes only the result code.
                        if (taskResultCode.isSuccess()) {
                            callback.onRemoteSearchHistoryComplete(taskResultValue);
                        } else {
                            callback.onRemoteSearchHistoryFailed(taskResultCode);
                        }
                    }
                }).executeTask();
    }

    // 최근검색어 추가
    public void addHistory(final String searchString, final MailSearchServiceCallback callback) {
        // Sends the search string to the remote store as a new recent-search entry. The Result
        // value is not forwarded; the callback receives only success or the code.
        SearchRemoteAddHistoryTask searchRemoteAddHistoryTask
                = new SearchRemoteAddHistoryTask(searchRemoteStore, searchString);
        searchRemoteAddHistoryTask.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK)
                .setOnTaskResultListener(new MailTask.OnTaskResultListener<Result>() {
                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode, Result taskResultValue) {
                        if (taskResultCode.isSuccess()) {
                            callback.onRemoteAddSearchHistoryComplete();
                        } else {
                            callback.onRemoteAddSearchHistoryFailed(taskResultCode);
                        }
                    }
                }).executeTask();

    }

    // 최근검색어 삭제
    public void deleteHistory(final int historySN, final MailSearchServiceCallback callback) {
        // Deletes a remote recent-search entry by its serial number.
        SearchRemoteDeleteHistoryTask searchRemoteDeleteHistoryTask
                = new SearchRemoteDeleteHistoryTask(searchRemoteStore, historySN);
        searchRemoteDeleteHistoryTask.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK)
                .setOnTaskResultListener(new MailTask.OnTaskResultListener<Result>() {
                    @Override
                    public void onTaskResult(int taskId, MailResultCode taskResultCode, Result taskResultValue) {
                        if (taskResultCode.isSuccess()) {
                            // historySN is echoed back so the callback knows which entry was
                            // deleted.
                            callback.onRemoteDeleteSearchHistoryComplete(historySN);
                        } else {
                            callback.onRemoteDeleteSearchHistoryFailed(taskResultCode);
                        }
                    }
                }).executeTask();
    }
}
