/*
 * Runs one read-receipt sync step in the background and returns a local cursor together with the
 * updated sync state. It works on a copy of the sync info and may advance that copy's range. It
 * fetches a page of mails and a page of read-receipt counts, then merges the counts into the mails
 * by mailSN. The merged list goes to a ReadStatusSynchronizer that writes it to the local store.
 * The task then queries the local database with the copy's selection applied.
 */
package com.nhn.pwe.android.mail.core.list.receipt.item.service;

import android.database.Cursor;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.exception.ServerException;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.common.service.sync.Synchronizable;
import com.nhn.pwe.android.mail.core.common.utils.LoggingUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentLocalStore;
import com.nhn.pwe.android.mail.core.list.common.MailQueryHelper;
import com.nhn.pwe.android.mail.core.list.mail.model.MailHeaderRawData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailListModel;
import com.nhn.pwe.android.mail.core.list.mail.model.MailListType;
import com.nhn.pwe.android.mail.core.list.mail.model.MailRawData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailSyncCursorData;
import com.nhn.pwe.android.mail.core.list.mail.service.ReadStatusSynchronizer;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListRemoteStore;
import com.nhn.pwe.android.mail.core.list.receipt.item.store.ReadStatusListData;
import com.nhn.pwe.android.mail.core.list.receipt.item.store.ReadStatusListModel;
import com.nhn.pwe.android.mail.core.list.receipt.item.store.ReadStatusRemoteStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncReadStatusListTask extends MailTask<Void, Void, MailSyncCursorData> {
	/**
	 * Never modified here; each run derives its working state from copy().
	 */
	private SyncInfo syncInfo;
	/**
	 * When true, the copied range is advanced before the remote request, so a run fetches the
	 * following range instead of reloading the current one.
	 */
	private boolean moveToNextRange;

	private MailListLocalStore mailListLocalStore;
	private MailListRemoteStore mailListRemoteStore;
	private ReadStatusRemoteStore readStatusRemoteStore;

	private Synchronizable synchronizer;

	public SyncReadStatusListTask(SyncInfo syncInfo, boolean moveToNextRange, MailListLocalStore mailListLocalStore,
	                              MailListRemoteStore mailListRemoteStore, ReadStatusRemoteStore readStatusRemoteStore, AttachmentLocalStore attachmentLocalStore) {

		this.syncInfo = syncInfo;
		this.moveToNextRange = moveToNextRange;
		this.mailListLocalStore = mailListLocalStore;
		this.mailListRemoteStore = mailListRemoteStore;
		this.readStatusRemoteStore = readStatusRemoteStore;
		// The synchronizer writes to the same local store the final query reads, which is why that
		// query runs only after synchronize() returns.
		this.synchronizer = new ReadStatusSynchronizer(mailListLocalStore, attachmentLocalStore);
	}

	@Override
	protected MailSyncCursorData doTaskInBackground(Void... params) throws MailException {
		// Every later change to range, result and selection goes to cloneSyncInfo, and that object
		// is what the returned MailSyncCursorData carries.
		SyncInfo cloneSyncInfo = syncInfo.copy();
		cloneSyncInfo.setRemotelySynced(true);

		if (moveToNextRange) {
			cloneSyncInfo.moveToNextRange();
		}

		// The helper is built here, but its where clause is merged into the sync info only after
		// synchronization, so the local query sees the rows just written.
		MailQueryHelper queryHelper = this.mailListLocalStore.getMailBasicDataListQueryHelper(
				1, cloneSyncInfo.getListFilter());

		NLog.d("MailSync", "[REQ][REMOTE-LOAD] : TID: %1$d, Range: %2$s", getTaskId(), cloneSyncInfo
				.dump().toString());

		MailListModel remoteListModel = loadRemoteReadStatusList(cloneSyncInfo);

		NLog.d("MailSync",
				"[RES][REMOTE-LOAD] : TID: %1$d, Result: %2$s, ServerTotalCount: %3$d ServerUnreadCount: %4$d",
				getTaskId(),
				remoteListModel.getResult(),
				remoteListModel.getTotalCount(),
				remoteListModel.getUnreadCount());

		if (remoteListModel == null) {
			throw new ServerException("Result mail data list is null");
		}

		LoggingUtils.logMailSNList("MailSync", remoteListModel.getMailDataList());

		// The range is updated from the server result before synchronizing, because the
		// synchronizer receives this same cloneSyncInfo.
		cloneSyncInfo.applyResultToRange(remoteListModel);
		// Flags that there is nothing more to sync when the remote page came back with no mails.
		cloneSyncInfo.setHasNoMailToSync(Utils.isEmpty(remoteListModel.getMailDataList()));

		NLog.d("MailSync", "[SYNC][Mail] START : TID: %1$d, FolderSN: %2$d, Synchronizer : %3$s",
				getTaskId(), cloneSyncInfo.getFolderSN(), this.synchronizer.getClass().getSimpleName());

		this.synchronizer.synchronize(cloneSyncInfo, remoteListModel.getTotalCount(), remoteListModel.getMailDataList());

		NLog.d("MailSync", "[SYNC][Mail] DONE : TID: %1$d", getTaskId());

		NLog.d("MailSync", "[REQ][LOCAL-LOAD] : TID: %1$d, RANGE: %2$s", getTaskId(), cloneSyncInfo
				.dump().toString());

		// Adds the local query's where clause to the sync info's full selection, so the returned
		// state matches the cursor's filter.
		cloneSyncInfo.appendFullSelection(queryHelper.getWhere());

		NLog.d("MailSync", "[RES][LOCAL-LOAD] : QUERY : " + queryHelper.dump());
		// The cursor is not closed here; it is handed on through MailSyncCursorData, and the
		// receiver must close it.
		Cursor cursor = queryHelper.query(this.mailListLocalStore.getDatabase());
		NLog.d("MailSync", "[RES][LOCAL-LOAD] : TID: %1$d, CursorDataCount: %2$d ",
				getTaskId(), MailDBUtil.getCount(cursor));
		LoggingUtils.logMailSNList("MailSync", cursor);

		return new MailSyncCursorData(cursor, 0, cloneSyncInfo);
	}

	/**
	 * Requests page 1 of the mail list, sorted by time with body and attachment previews. It then
	 * requests page 1 of read receipts with the same request params, indexes the receipts by
	 * mailSN and copies receiver count, read count and total status into each matching mail. For
	 * example, a receipt for mailSN 10 with receiverCount 3 and readCount 2 sets those counts on
	 * mail 10, while mail 11, which has no receipt, keeps its own values.
	 */
	private MailListModel loadRemoteReadStatusList(SyncInfo newSyncInfo) throws MailException {
		MailListRemoteStore.OptionParams optionParams = getOptionParams();
		MailListModel sentModel =
				this.mailListRemoteStore.requestRemoteMailList(1, MailListRemoteStore.ListViewMode.VIEW_MODE_TIME,
						MailListRemoteStore.ListPreviewMode.PREVIEW_MODE_BODY_ATTACH, newSyncInfo, optionParams);
		ReadStatusListModel readStatusListModel =
				this.readStatusRemoteStore.getReadStatusList(1, 1, 0, newSyncInfo.getRequestParams());

		// With duplicate mailSNs, the later entry overwrites the earlier one.
		Map<Integer, ReadStatusListData> mailReadStatusDataMap = new HashMap<Integer, ReadStatusListData>();

		// Convert list to Map
		List<ReadStatusListData> dataList = readStatusListModel.getReadStatusDataList();
		// When the response has no mailData list, the map stays empty and no mail gets counts.
		if (dataList != null) {
			for (ReadStatusListData data : dataList) {
				mailReadStatusDataMap.put(data.getMailSN(), data);
			}
		}

		// Set ReadCount from Map
		List<MailHeaderRawData> mailDataList = sentModel.getMailDataList();
		for (MailHeaderRawData headerData : mailDataList) {
			// The cast requires every entry in the list to be a MailRawData; any other type throws
			// ClassCastException.
			MailRawData data = (MailRawData) headerData;
			if (mailReadStatusDataMap.containsKey(data.getMailSN())) {
				data.setReceiverCount(mailReadStatusDataMap.get(data.getMailSN()).getReceiverCount());
				data.setReadCount(mailReadStatusDataMap.get(data.getMailSN()).getReadCount());
				data.setTotalReadStatus(mailReadStatusDataMap.get(data.getMailSN()).getTotalStatus());
			}
		}
		return sentModel;
	}

	/**
	 * Builds a new options object on each call: every list type, not limited to unread, and the
	 * fixed sort values 1 and 0.
	 */
	private MailListRemoteStore.OptionParams getOptionParams() {
		MailListRemoteStore.OptionParams optionParams = new MailListRemoteStore.OptionParams();
		optionParams.sortField = 1;
		optionParams.sortType = 0;
		optionParams.listType = MailListType.ALL;
		optionParams.unread = false;
		return optionParams;
	}

}
