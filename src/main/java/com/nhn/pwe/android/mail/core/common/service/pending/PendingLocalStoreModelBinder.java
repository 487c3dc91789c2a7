/*
 * Adapts PendingLocalStore to model objects. It forwards pending-flag changes to
 * updatePendingListStatus and turns the open cursor from queryPendingMails into a list of
 * MailBasicData, closing it afterwards. Instances come only from the static factory, since the
 * constructor is private.
 */
package com.nhn.pwe.android.mail.core.common.service.pending;

import android.database.Cursor;

import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 
 * store 바인딩용 class
 * 
 */
public class PendingLocalStoreModelBinder {

	private PendingLocalStore pendingLocalStore;

	private PendingLocalStoreModelBinder(PendingLocalStore pendingLocalStore) {
		this.pendingLocalStore = pendingLocalStore;
	}

	public static PendingLocalStoreModelBinder of(PendingLocalStore pendingLocalStore) {
		return new PendingLocalStoreModelBinder(pendingLocalStore);
	}

	/**
	 * setAsPending true sets the given pendingStatus bits on each mail and false clears them. The
	 * store's changed-row count is dropped.
	 */
	public void updatePendingStatus(Set<MailID> mailIDs, int pendingStatus, boolean setAsPending) {
		pendingLocalStore.updatePendingListStatus(mailIDs, pendingStatus, setAsPending);
	}

	/**
	 * Returns an empty list, never null, when no mail has a pending flag. The finally block closes
	 * the cursor on the early return and on an exception.
	 */
	public List<MailBasicData> getPendingMails() {
		Cursor cursor = null;
		List<MailBasicData> pendingMails = new ArrayList<>();
		try {
			cursor = pendingLocalStore.queryPendingMails();
			if (MailDBUtil.getCount(cursor) == 0) {
				return pendingMails;
			}

			while (cursor.moveToNext()) {
				// Each row is built from the cursor's current position, which holds the
				// PROJECTION_BASIC_DATA columns selected by queryPendingMails.
				pendingMails.add(MailBasicData.ofCursor(cursor));
			}
		} finally {
			MailDBUtil.closeSilently(cursor);
		}

		return pendingMails;
	}

}
