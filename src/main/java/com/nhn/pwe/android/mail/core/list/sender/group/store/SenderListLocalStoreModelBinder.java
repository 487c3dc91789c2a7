/*
 * Turns the cursor from SenderListLocalStore.getSender into one SenderData, or null when no row
 * matches, and releases the cursor through closeSilently in a finally block. Each binder wraps one
 * store and holds no other state, so moveSenderData creates a new one for each lookup through of.
 */
package com.nhn.pwe.android.mail.core.list.sender.group.store;

import android.database.Cursor;

import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.list.sender.group.model.SenderData;

public class SenderListLocalStoreModelBinder {

    private SenderListLocalStore senderListLocalStore;

    private SenderListLocalStoreModelBinder(final SenderListLocalStore senderListLocalStore) {
        this.senderListLocalStore = senderListLocalStore;
    }

    public static SenderListLocalStoreModelBinder of(final SenderListLocalStore senderListLocalStore) {
        return new SenderListLocalStoreModelBinder(senderListLocalStore);
    }

    /**
     * Only the first matching row is read.
     */
    public SenderData getSender(final int folderSN, final String fromAddress) {

        Cursor cursor = null;
        try {
            cursor = senderListLocalStore.getSender(folderSN, fromAddress);

            if (!MailDBUtil.moveToFirst(cursor)) {
                return null;
            }

            return SenderData.ofCursor(cursor);
        } finally {
            MailDBUtil.closeSilently(cursor);
        }
    }
}
