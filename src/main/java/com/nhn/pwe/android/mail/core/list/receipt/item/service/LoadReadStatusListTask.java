/*
 * Background task that builds the local SQLite query for a read status list and returns an open
 * cursor with the adjusted SyncInfo. It works on syncInfo.copy(), which is marked not remotely
 * synced because the rows come from the local store. When asked, it first advances the copy to the
 * next range. The receiver of the result owns the cursor and must close it.
 */
package com.nhn.pwe.android.mail.core.list.receipt.item.service;

import android.database.Cursor;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.list.common.MailQueryHelper;
import com.nhn.pwe.android.mail.core.list.mail.model.MailSyncCursorData;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;

/**
 * load Read Status List from Local Storage (SQLite)
 */
public class LoadReadStatusListTask extends MailTask<Void, Void, MailSyncCursorData> {
	private SyncInfo syncInfo;
	private boolean moveToNextRange;
	private MailListLocalStore mailListLocalStore;

	public LoadReadStatusListTask(SyncInfo syncInfo, boolean moveToNextRange, MailListLocalStore mailListLocalStore) {
		this.syncInfo = syncInfo;
		this.moveToNextRange = moveToNextRange;
		this.mailListLocalStore = mailListLocalStore;
	}

	@Override
	protected MailSyncCursorData doTaskInBackground(Void... values) throws MailException {
		MailQueryHelper mailQueryHelper = mailListLocalStore.getMailBasicDataListQueryHelper(
				1, syncInfo.getListFilter());

		SyncInfo newSyncInfo = syncInfo.copy();
		newSyncInfo.setRemotelySynced(false);

		// A load-more request advances the range using the database and the query helper; a reload
		// keeps the current range.
		if (moveToNextRange) {
			newSyncInfo.moveToNextRange(mailListLocalStore.getDatabase(), mailQueryHelper);
		}

		// The helper's where clause is appended after any range move, so the selection recorded in
		// the returned SyncInfo matches the query that runs.
		newSyncInfo.appendFullSelection(mailQueryHelper.getWhere());

		NLog.d("MailSync", "[REQ][LOCAL-LOAD] : TID: %1$d, RANGE: %2$s", getTaskId(), newSyncInfo.dump().toString());

		NLog.d("MailSync", "[REQ][LOCAL-LOAD] : QUERY: %1$s ", mailQueryHelper.dump());
		// The cursor stays open and is returned; the count below is only logged.
		Cursor mailListCursor = mailQueryHelper.query(mailListLocalStore.getDatabase());

		NLog.d(
				"MailSync", "[RES][LOCAL-LOAD] : TID: %1$d, CursorDataCount: %2$d",
				getTaskId(),
				MailDBUtil.getCount(mailListCursor)
		);
		return new MailSyncCursorData(mailListCursor, 0, newSyncInfo);
	}
}
