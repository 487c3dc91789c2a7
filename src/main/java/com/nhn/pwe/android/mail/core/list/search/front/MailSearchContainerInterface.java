/*
 * Defines the callbacks a search screen receives: sync mode changes, search results with name
 * cards and a mail cursor, search failures, history load and delete outcomes, and a landscape
 * read-done signal. EMPTY is a no-op implementation. A holder can use it in place of null, so
 * calls need no null checks. The calls are ignored while no real container is attached.
 */
package com.nhn.pwe.android.mail.core.list.search.front;

import android.database.Cursor;

import com.nhn.pwe.android.mail.core.common.base.MailSyncStateManager;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.list.search.model.NameCard;
import com.nhn.pwe.android.mail.core.list.search.model.SearchHistoryModel;

import java.util.List;

public interface MailSearchContainerInterface {

	/**
	 * Every method is empty, so calls made through this instance have no effect.
	 */
	MailSearchContainerInterface EMPTY = new MailSearchContainerInterface() {

		@Override
		public void onSyncModeChanged(MailSyncStateManager.SyncMode syncMode) {

		}

		@Override
		public void onSearchComplete(SearchHistoryModel.SearchHistoryDataElements searchHistoryData, List<NameCard> nameCardList,
				Cursor mailListCursor, boolean isRestoreQuery, boolean hasMoreTransaction, boolean moveToNextRange) {
		}

		@Override
		public void onSearchFailed(SearchHistoryModel.SearchHistoryDataElements searchHistoryData, MailResultCode resultCode) {
		}

		@Override
		public void onSearchHistoryComplete(List<SearchHistoryModel.SearchHistoryData> lSearchHistoryData) {
		}

		@Override
		public void onSearchHistoryFailed(MailResultCode resultCode) {
		}

		@Override
		public void onSearchHistoryDeleteComplete(int searchHistorySN) {
		}

		@Override
		public void onSearchHistoryDeleteFailed(MailResultCode resultCode) {
		}

		@Override
		public void onLandscapeMailReadDone(int mailSN) {
		}
	};

	void onSyncModeChanged(MailSyncStateManager.SyncMode syncMode);

	/**
	 * Carries both name cards and the mail cursor in one call. The flags tell whether this
	 * restores an earlier query, whether more results can be loaded and whether it came from
	 * moving to the next range.
	 */
	void onSearchComplete(SearchHistoryModel.SearchHistoryDataElements searchHistoryData, List<NameCard> nameCardList,
			Cursor mailListCursor, boolean isRestoreQuery, boolean hasMoreTransaction, boolean moveToNextRange);

	void onSearchFailed(SearchHistoryModel.SearchHistoryDataElements searchHistoryData, MailResultCode resultCode);

	void onSearchHistoryComplete(List<SearchHistoryModel.SearchHistoryData> lSearchHistoryData);

	void onSearchHistoryFailed(MailResultCode resultCode);

	void onSearchHistoryDeleteComplete(int searchHistorySN);

	void onSearchHistoryDeleteFailed(MailResultCode resultCode);

	void onLandscapeMailReadDone(int mailSN);

}
