/*
 * Callbacks through which the presenter pushes sync-mode changes, loaded cursors, load failures
 * and flag results into a view. EMPTY does nothing for every call; the presenter holds it before
 * attach and after detach, so results arriving then are dropped instead of reaching a null
 * reference.
 */
package com.nhn.pwe.android.mail.core.list.receipt.group.front;

import android.database.Cursor;

import com.nhn.pwe.android.mail.core.common.base.MailSyncStateManager;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;

import java.util.Set;

public interface ReadStatusListContainerInterface {
    public void onSyncModeChanged(MailSyncStateManager.SyncMode syncMode);

    /**
     * A null cursor is passed on view teardown so the view drops its current rows.
     */
    public void onReadStatusListLoaded(Cursor readStatusList, boolean hasMoreTransaction);

    public void onReadStatusListLoadingFailed(MailResultCode resultCode);
    public void onFlagedDone(Set<MailID> changedIdSet, boolean changToFlagged);

    public static ReadStatusListContainerInterface EMPTY = new ReadStatusListContainerInterface() {

        @Override
        public void onSyncModeChanged(MailSyncStateManager.SyncMode syncMode) {

        }

        @Override
        public void onReadStatusListLoaded(Cursor readStatusList, boolean hasMoreTransaction) {
        }

        @Override
        public void onReadStatusListLoadingFailed(MailResultCode resultCode) {
        }

        @Override
        public void onFlagedDone(Set<MailID> changedIdSet, boolean changToFlagged) {
        }
    };
}
