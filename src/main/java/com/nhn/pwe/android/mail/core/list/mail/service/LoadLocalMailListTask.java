/*
 * Loads one page of the mail list from the local database in the background and returns it as an
 * open cursor, the folder's unread count and an adjusted copy of the SyncInfo. A query helper is
 * built from the folder SN and list filter. The SyncInfo copy may be moved to the next range, then
 * the helper's where clause is added to it. The cursor comes from the same helper, and the unread
 * count is read by the copy's folder SN. The caller's SyncInfo is only read, never changed.
 */
package com.nhn.pwe.android.mail.core.list.mail.service;

import android.database.Cursor;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.common.utils.LoggingUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderLocalStore;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentLocalStore;
import com.nhn.pwe.android.mail.core.list.common.MailQueryHelper;
import com.nhn.pwe.android.mail.core.list.mail.model.LocalLoadingResult;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;
import com.nhn.pwe.android.mail.core.provider.store.MailLocalStoreProvider;

public class LoadLocalMailListTask extends MailTask<Void, Void, LocalLoadingResult> {

    private SyncInfo syncInfo;
    /**
     * When true, the copied SyncInfo is moved one range forward before the query runs, so the
     * result covers the next page rather than the current one.
     */
    private boolean moveToNextRange;

    private MailListLocalStore mailListLocalStore;
    private AttachmentLocalStore mailAttachmentLocalStore;
    private MailFolderLocalStore mailFolderLocalStore;

    /**
     * 메일 리스트 로컬 데이터 로딩
     * 
     * @param mailListLocalStore
     *            Auditorium코어 메일리스트 데이터 로컬 스토어
     * @param mailAttachmentLocalStore
     *            Auditorium코어 메일의 첨부파일정보 로컬 스토어
     * @param syncInfo
     *            메일리스트 로딩정보
     * @param moveToNextRange
     *            다음 리스트 요청시인지 여부
     */
    public LoadLocalMailListTask(MailListLocalStore mailListLocalStore,
            AttachmentLocalStore mailAttachmentLocalStore, SyncInfo syncInfo,
            boolean moveToNextRange) {
        this.mailListLocalStore = mailListLocalStore;
        this.mailAttachmentLocalStore = mailAttachmentLocalStore;
        // Unlike the other two stores, the folder store is not passed in; it is taken from the
        // provider each time a task is built.
        this.mailFolderLocalStore = MailLocalStoreProvider.getMailFolderLocalStore();
        this.syncInfo = syncInfo;
        this.moveToNextRange = moveToNextRange;
    }

    @Override
    protected LocalLoadingResult doTaskInBackground(Void... args) throws MailException {

        // The helper is created first because three later steps use it: the range move, the
        // selection appended to the SyncInfo, and the query itself.
        MailQueryHelper mailQueryHelper = mailListLocalStore.getMailBasicDataListQueryHelper(
                syncInfo.getFolderSN(), syncInfo.getListFilter());

        // 복사본을 만들어 원격 동기화 플래그 변경
        SyncInfo newSyncInfo = syncInfo.copy();
        // False marks the returned info as coming from local data only, not from a server sync.
        newSyncInfo.setRemotelySynced(false);

        if (moveToNextRange) {
            // The range move needs the database and this same helper, so it must come before the
            // selection is appended and before the query is run.
            newSyncInfo.moveToNextRange(mailListLocalStore.getDatabase(), mailQueryHelper);
        }

        // 최신 mailQueryHelper의 조건을 동기화 정보에 반영한다.
        newSyncInfo.appendFullSelection(mailQueryHelper.getWhere());

        NLog.d("MailSync", "[REQ][LOCAL-LOAD] : TID: %1$d, RANGE: %2$s", new Object[] {getTaskId(),
                        newSyncInfo.dump().toString() });
        NLog.d("MailSync", "[REQ][LOCAL-LOAD] : QUERY: %1$s ", new Object[] {
                        mailQueryHelper.dump()});

        // The cursor stays open and goes out inside the result; whoever receives it must close it,
        // as resyncRecentMailList does with closeSilently.
        Cursor mailListCursor = mailQueryHelper.query(mailListLocalStore.getDatabase());

        // totalCount is only logged; only unreadCount goes into the result.
        MailFolderLocalStore.FolderMailCount mailCount = mailFolderLocalStore
                .getfolderMailCount(newSyncInfo.getFolderSN());

        NLog.d("MailSync",
                "[RES][LOCAL-LOAD] : TID: %1$d, CursorDataCount: %2$d FolderTotalCount: %3$d FolderUnreadCount: %4$d",
                new Object[] {getTaskId(), MailDBUtil.getCount(mailListCursor),
                        mailCount.totalCount, mailCount.unreadCount });
        LoggingUtils.logMailSNList("MailSync", mailListCursor);
        // The result carries the copy, not the original, so the receiver sees the range and flag
        // changes made above.
        return new LocalLoadingResult(mailListCursor, mailCount.unreadCount, newSyncInfo);
    }
}
