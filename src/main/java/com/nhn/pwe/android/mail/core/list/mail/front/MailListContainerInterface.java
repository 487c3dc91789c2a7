package com.nhn.pwe.android.mail.core.list.mail.front;

import android.database.Cursor;

import com.nhn.pwe.android.mail.core.activity.ListFilter;
import com.nhn.pwe.android.mail.core.common.base.MailSyncStateManager;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;

import java.util.Set;

/**
 * Callbacks the list screen receives when a load or a mail operation finishes.
 */
public interface MailListContainerInterface {
	/**
	 * No-op implementation, for use where no screen is attached, so callers need not check for
	 * null.
	 */
	MailListContainerInterface EMPTY = new MailListContainerInterface() {
		@Override
		public void onMailListLoaded(Cursor mailDataCursor, SyncInfo syncInfo,
				String displayName, int unreadCount, boolean hasMoreTransaction,
				boolean moveToNextRange) {
			
		}

		@Override
		public void onMailListLoadFailed(MailResultCode taskResultCode,
				SyncInfo syncInfo) {
			
		}

		@Override
		public void onAttachmentLoaded(int mailSN) {
			
		}

		@Override
		public void onFolderChanged(Folder folder, ListFilter listFilter) {
			
		}

		@Override
		public void onSyncModeChanged(MailSyncStateManager.SyncMode mode) {
			
		}

		@Override
		public void onSenderAddressChanged(String address, String shortName) {
			
		}

		@Override
		public void onChangeReadStatusDone(Set<MailID> changedIdList,
				boolean changeToRead) {
			
		}

		@Override
		public void onMoveDone(Set<MailID> changedIdList, int destFolderSN) {
			
		}

		@Override
		public void onFlagedDone(Set<MailID> changedIdSet, boolean changToFlagged) {
			
		}

		@Override
		public void onDeletedDone(Set<MailID> changedIdSet) {
			
		}

		@Override
		public void onReportSpamDone(Set<MailID> changedMailSet) {
			
		}

		@Override
		public void onCancelSpamDone(Set<MailID> changedMailSet) {
			
		}

		@Override
		public void onLandscapeMailReadDone(int mailSN) {
			
		}
		
	};

	/**
	 * hasMoreTransaction and moveToNextRange are passed through from the load unchanged.
	 */
	void onMailListLoaded(Cursor mailDataCursor, SyncInfo syncInfo,
			String displayName, int unreadCount, boolean hasMoreTransaction,
			boolean moveToNextRange);

	void onMailListLoadFailed(MailResultCode taskResultCode, SyncInfo syncInfo);

	void onAttachmentLoaded(int mailSN);

	void onFolderChanged(Folder folder, ListFilter listFilter);

	void onSyncModeChanged(MailSyncStateManager.SyncMode currentMode);

	void onSenderAddressChanged(String listFilterName,
			String accountAddress);

	void onChangeReadStatusDone(Set<MailID> changedIdList, boolean changeToRead);

	void onMoveDone(Set<MailID> changedIdList, int destFolderSN);

	void onFlagedDone(Set<MailID> changedIdSet, boolean changToFlagged);

	void onDeletedDone(Set<MailID> changedIdSet);

	void onReportSpamDone(Set<MailID> changedMailSet);

	void onCancelSpamDone(Set<MailID> changedMailSet);

	void onLandscapeMailReadDone(int mailSN);
}
