/*
 * Reads mail summary rows from MailListLocalStore cursors and turns each row into a MailBasicData.
 * Each cursor is closed in a finally block, so it is released on both normal return and exception.
 */
package com.nhn.pwe.android.mail.core.list.mail.store;

import android.database.Cursor;

import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MailListLocalStoreModelBinder {
    private MailListLocalStore mailListLocalStore;

    private MailListLocalStoreModelBinder(MailListLocalStore mailListLocalStore) {
        this.mailListLocalStore = mailListLocalStore;
    }

    public static MailListLocalStoreModelBinder of(MailListLocalStore mailListLocalStore) {
        return new MailListLocalStoreModelBinder(mailListLocalStore);
    }

    /**
     * Returns null when the query for mailSN has no first row. ofCursor runs before the finally
     * block closes the cursor, so the returned object must not read that cursor afterwards.
     */
    public MailBasicData getMailBasicData(int mailSN) {
        Cursor cursor = null;
        try {
            cursor = mailListLocalStore.queryMailBasicData(mailSN);
            if (!MailDBUtil.moveToFirst(cursor)) {
                return null;
            }
            return MailBasicData.ofCursor(cursor);
        } finally {
            MailDBUtil.closeSilently(cursor);
        }
    }

    public List<MailBasicData> getMailBasicDataListOfSender(int folderSN, String senderAddress) {
        Cursor cursor = null;
        try {
            cursor = mailListLocalStore.queryMailBasicDataListOfSender(folderSN, senderAddress);
            // A zero count returns the immutable Collections.emptyList(). Any other count returns
            // a new mutable ArrayList, so callers must not assume either kind.
            if (MailDBUtil.getCount(cursor) == 0) {
                return Collections.emptyList();
            }

            List<MailBasicData> mailBasicDataList = new ArrayList<>();
            // Each moveToNext step adds one row, in cursor order, until the cursor is exhausted.
            while (cursor.moveToNext()) {
                mailBasicDataList.add(MailBasicData.ofCursor(cursor));
            }
            return mailBasicDataList;
        } finally {
            MailDBUtil.closeSilently(cursor);
        }
    }
}
