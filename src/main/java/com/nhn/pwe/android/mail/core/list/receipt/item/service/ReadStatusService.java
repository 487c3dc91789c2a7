package com.nhn.pwe.android.mail.core.list.receipt.item.service;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.nhn.pwe.android.mail.core.common.base.MailBaseService;
import com.nhn.pwe.android.mail.core.common.base.MailSyncStateManager;
import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.base.MailTaskPreconditionChecker;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.common.service.send.MailSendService;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.model.MailSyncCursorData;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListRemoteStore;
import com.nhn.pwe.android.mail.core.list.receipt.group.service.LoadReadStatusDetailTask;
import com.nhn.pwe.android.mail.core.list.receipt.group.service.RetrieveMailFromRecipientTask;
import com.nhn.pwe.android.mail.core.list.receipt.group.service.RetrieveMailTask;
import com.nhn.pwe.android.mail.core.list.receipt.group.store.ReadStatusDetailData;
import com.nhn.pwe.android.mail.core.list.receipt.group.store.ReadStatusDetailModel;
import com.nhn.pwe.android.mail.core.list.receipt.item.store.ReadStatusRemoteStore;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import java.util.Collections;
import java.util.List;

/**
 * A service for reading status list. It includes local load, sync, and event invoke.
 */
public class ReadStatusService extends MailBaseService {

	private MailListLocalStore listLocalStore;
	private MailListRemoteStore listRemoteStore;
	private ReadStatusRemoteStore readStatusRemoteStore;
	private AttachmentLocalStore attachmentLocalStore;

	public ReadStatusService(MailListLocalStore listLocalStore, MailListRemoteStore listRemoteStore,
							 ReadStatusRemoteStore readStatusRemoteStore, AttachmentLocalStore attachmentLocalStore) {
		this.listLocalStore = listLocalStore;
		this.listRemoteStore = listRemoteStore;
		this.readStatusRemoteStore = readStatusRemoteStore;
		this.attachmentLocalStore = attachmentLocalStore;
	}

	/**
	 * Before sync, load from local store and call back {@link ReadStatusServiceCallback#onReadStatusListLoaded(Cursor,
	 *                                                                                                         SyncInfo,
	 *                                                                                                         boolean)}
	 * When sync success, {@link ReadStatusServiceCallback#onReadStatusListLoaded(Cursor, SyncInfo, boolean)} callback is
	 * called again.
	 * Otherwise, both {@link ReadStatusServiceCallback#onReadStatusListLoaded(Cursor, SyncInfo, boolean)} and {@link ReadStatusServiceCallback#onReadStatusListLoadFailed(MailResultCode,
	 * SyncInfo)} are called.
	 * Therefore, user MUST close first passing cursor to prevent memory leak.
	 *
	 * @param syncInfo          syncInfo what to sync
	 * @param moveToNextRange   true if it's a LOAD MORE request, otherwise is a RELOAD request
	 * @param callback          call back when event dealt
	 */
	public void loadAndSyncReadStatusList(@NonNull final SyncInfo syncInfo, final boolean moveToNextRange, final
	ReadStatusServiceCallback callback) {
		// On success the modes run LOCAL_LOADING, LOCAL_LOADING_DONE, then the sync's
		// SYNCHRONIZING, SYNCHRONIZING_DONE and NONE. On a local failure they end
		// LOCAL_LOADING_DONE then NONE, and no sync starts.
		notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_LOCAL_LOADING);
		LoadReadStatusListTask localLoadtask = new LoadReadStatusListTask(syncInfo, moveToNextRange, listLocalStore);
		localLoadtask.setOnTaskResultListener(new MailTask.OnTaskResultListener<MailSyncCursorData>() {
			@Override
			public void onTaskResult(int taskId, MailResultCode taskResultCode, MailSyncCursorData taskResultValue) {
				notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_LOCAL_LOADING_DONE);
				if (taskResultCode.isSuccess()) {
					// The local cursor is delivered with hasMoreTransaction true because a sync
					// follows. The same callback later gets a second cursor or a failure, so the
					// receiver must close this first cursor itself.
					callback.onReadStatusListLoaded(taskResultValue.cursor, taskResultValue.syncInfo, true);
					// Passes the caller's syncInfo and flag, not the SyncInfo returned by the
					// local load. The sync therefore gets the same range request as the local load
					// did.
					syncReadStatusList(syncInfo, moveToNextRange, callback);
				} else {
					notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_NONE);
					callback.onReadStatusListLoadFailed(taskResultCode, syncInfo);
				}
			}
		}).executeTask();
	}

	/**
	 * Load from local store and call back
	 * {@link ReadStatusServiceCallback#onReadStatusListLoaded(Cursor, SyncInfo, boolean)}
	 * User MUST close first passing cursor to prevent memory leak.
	 *
	 * @param syncInfo        syncInfo what to load
	 * @param moveToNextRange True if it's a LOAD MORE request, otherwise is a RELOAD request
	 * @param callback        call back when event completed
	 */
	public void loadReadStatusList(@NonNull final SyncInfo syncInfo, final boolean moveToNextRange, final
	ReadStatusServiceCallback callback) {
		notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_LOCAL_LOADING);
		LoadReadStatusListTask localLoadtask = new LoadReadStatusListTask(syncInfo, moveToNextRange, listLocalStore);
		localLoadtask.setOnTaskResultListener(new MailTask.OnTaskResultListener<MailSyncCursorData>() {
			@Override
			public void onTaskResult(int taskId, MailResultCode taskResultCode, MailSyncCursorData taskResultValue) {
				notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_LOCAL_LOADING_DONE);
				if (taskResultCode.isSuccess()) {
					// hasMoreTransaction is false because no sync follows this local load.
					callback.onReadStatusListLoaded(taskResultValue.cursor, taskResultValue.syncInfo, false);
				} else {
					notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_NONE);
					callback.onReadStatusListLoadFailed(taskResultCode, syncInfo);
				}
			}
		}).executeTask();
	}

	/**
	 * Sync recent mails from remote store and call back
	 * {@link ReadStatusServiceCallback#onReadStatusListLoaded(Cursor, SyncInfo, boolean)}
	 * User MUST close first passing cursor to prevent memory leak.
	 *
	 * @param syncInfo        syncInfo what to sync
	 * @param moveToNextRange True if it's a LOAD MORE request, otherwise is a RELOAD request
	 * @param callback        call back when event completed
	 */
	public void syncReadStatusList(@NonNull final SyncInfo syncInfo, final boolean moveToNextRange, final
	ReadStatusServiceCallback callback) {
		notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_SYNCHRONIZING);

		SyncReadStatusListTask task = new SyncReadStatusListTask(syncInfo, moveToNextRange, listLocalStore,
				listRemoteStore, readStatusRemoteStore, attachmentLocalStore);

		// Syncing requires the network, storage and pending-command preconditions; the local loads
		// above add none.
		task.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK)
				.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_STORAGE)
				.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_PENDING_COMMANDS)
				.setOnTaskResultListener(new MailTask.OnTaskResultListener<MailSyncCursorData>() {
					@Override
					public void onTaskResult(int taskId, MailResultCode taskResultCode, MailSyncCursorData
							taskResultValue) {

						// DONE and NONE are sent back to back on both success and failure, so the
						// mode always ends at MODE_NONE after a sync.
						notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_SYNCHRONIZING_DONE);
						notifySyncModeChanged(syncInfo, MailSyncStateManager.SyncMode.MODE_NONE);
						if (taskResultCode.isSuccess()) {
							callback.onReadStatusListLoaded(taskResultValue.cursor, taskResultValue.syncInfo, false);
						} else {
							callback.onReadStatusListLoadFailed(taskResultCode, syncInfo);
						}
					}
				})
				.setSuccessRunnable(new Runnable() {
					@Override
					public void run() {
						MailSendService.retryAllPendingMails(ContextProvider.getApplication());
					}
				})
				.executeTask();
	}

	/**
	 * RESET READ STATUS_LIST and load from remote
	 *
	 * @param originSyncInfo syncInfo
	 * @param callback       event call back handler
	 */
	public void resyncRecentReadStatusList(@NonNull final SyncInfo originSyncInfo, final ReadStatusServiceCallback
			callback) {
		// The reset and the remote flag are applied to a copy. originSyncInfo is used unchanged
		// below for the local reload.
		SyncInfo copiedSyncInfo = originSyncInfo.copy();
		copiedSyncInfo.reset();
		copiedSyncInfo.setRemotelySynced(true);
		syncReadStatusList(copiedSyncInfo, true, new ReadStatusServiceCallback() {
			@Override
			public void onReadStatusListLoaded(Cursor readStatusList, SyncInfo syncInfo, boolean hasMoreTransaction) {
				// The sync cursor is closed without being used. The caller only receives the
				// cursor from the following local load of originSyncInfo, delivered with
				// hasMoreTransaction false.
				MailDBUtil.closeSilently(readStatusList);

				loadReadStatusList(originSyncInfo, false, callback);
			}

			@Override
			public void onReadStatusListLoadFailed(MailResultCode taskResultCode, SyncInfo syncInfo) {
				callback.onReadStatusListLoadFailed(taskResultCode, syncInfo);
			}
		});
	}

	/**
	 * Load remote read status detail data and call back
	 * {@link ReadStatusServiceCallback#onReadStatusDetailLoaded(int, MailBasicData, List)}
	 * When the fetch failed {@link ReadStatusServiceCallback#onReadStatusDetailLoadFailed(MailResultCode, int)}
	 */
	public void loadRemoteReadStatusDetail(int mailSN, ReadStatusServiceCallback callback) {
		LoadReadStatusDetailTask task = new LoadReadStatusDetailTask(mailSN, listLocalStore, readStatusRemoteStore);

		task.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK)
				.setOnTaskResultListener(new MailTask.OnTaskResultListener<ReadStatusDetailModel>() {
					@Override
					public void onTaskResult(int taskId, MailResultCode taskResultCode, ReadStatusDetailModel
							taskResultValue) {
						if (taskResultCode.isSuccess()) {
							// The mailSN passed on comes from the returned model. The presenter
							// compares it with its current mail before showing the data.
							callback.onReadStatusDetailLoaded(
									taskResultValue.getMailSN(),
									taskResultValue.getMailBasicData(),
									taskResultValue.getRecipientList());
						} else {
							// On failure there is no model, so the requested mailSN is reported
							// instead.
							callback.onReadStatusDetailLoadFailed(taskResultCode, mailSN);
						}
					}
				}).executeTask();
	}

	/**
	 * Retrieve a mail message and call back
	 * {@link ReadStatusServiceCallback#onRetrieveMail(int, List)}
	 * When the fetch failed {@link ReadStatusServiceCallback#onRetrieveMailFailed(MailResultCode, int, List)}
	 */
	public void retrieveMail(int mailSN, ReadStatusServiceCallback callback) {
		RetrieveMailTask task = new RetrieveMailTask(mailSN, readStatusRemoteStore);

		task.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK)
				.setOnTaskResultListener(new MailTask.OnTaskResultListener<List<ReadStatusDetailData>>() {
					@Override
					public void onTaskResult(int taskId, MailResultCode taskResultCode, List<ReadStatusDetailData>
							taskResultValue) {
						// The callback always gets a non-null list on both success and failure; it
						// is empty when the task returned null.
						List<ReadStatusDetailData> refreshedStatusData = Collections.emptyList();
						if (taskResultValue != null) {
							refreshedStatusData = taskResultValue;
						}
						if (taskResultCode.isSuccess()) {
							callback.onRetrieveMail(mailSN, refreshedStatusData);
						} else {
							callback.onRetrieveMailFailed(taskResultCode, mailSN, refreshedStatusData);
						}
					}
				}).executeTask();
	}

	/**
	 * Retrieve a mail message and call back
	 * {@link ReadStatusServiceCallback#onRetrieveMailFromRecipient(int, String)}
	 * When the fetch failed {@link ReadStatusServiceCallback#onRetrieveMailFromRecipientFailed(MailResultCode, int,
	 * String)}
	 */
	public void retrieveMailFromRecipient(int mailSN, String messageId, String recipientAddress, ReadStatusServiceCallback callback) {
		RetrieveMailFromRecipientTask task = new RetrieveMailFromRecipientTask(mailSN, messageId, recipientAddress, readStatusRemoteStore);

		task.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK)
				.setOnTaskResultListener(new MailTask.OnTaskResultListener<Result>() {
					@Override
					public void onTaskResult(int taskId, MailResultCode taskResultCode, Result taskResultValue) {
						// Both outcomes echo the requested address, so the receiver can tell which
						// recipient the result belongs to.
						if (taskResultCode.isSuccess()) {
							callback.onRetrieveMailFromRecipient(mailSN, recipientAddress);
						} else {
							callback.onRetrieveMailFromRecipientFailed(taskResultCode, mailSN, recipientAddress);
						}
					}
				}).executeTask();
	}
}
