/*
 * Runs one remote-to-local mail list sync step in the background and returns a local cursor for
 * the synced range. It copies the sync range, optionally advances it, asks the remote store for
 * the time-view list with options chosen from the folder and list filter, then writes the server
 * counts to the folder table and hands the mail list to the factory's time synchronizer.
 * Afterwards the local folder and filter query, joined with the range's full selection, is run on
 * the database, and the cursor, the folder's unread count and the updated range come back
 * together.
 */
package com.nhn.pwe.android.mail.core.list.mail.service;

import android.database.Cursor;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.exception.ServerException;
import com.nhn.pwe.android.mail.core.common.service.sync.MailSynchronizerFactory;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.common.service.sync.Synchronizable;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.LoggingUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderLocalStore;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentLocalStore;
import com.nhn.pwe.android.mail.core.list.common.MailQueryHelper;
import com.nhn.pwe.android.mail.core.list.mail.model.MailListModel;
import com.nhn.pwe.android.mail.core.list.mail.model.MailListType;
import com.nhn.pwe.android.mail.core.list.mail.model.MailSyncCursorData;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListRemoteStore;
import com.nhn.pwe.android.mail.core.provider.store.MailLocalStoreProvider;

/**
 * 메일 리스트에 동기화 하는 작업 통합본.
 */
public class SyncMailListTask extends MailTask<Void, Void, MailSyncCursorData> {

    private MailListLocalStore mailListLocalStore;
    private MailListRemoteStore mailListRemoteStore;
    private AttachmentLocalStore mailAttachmentLocalStore;
    private MailFolderLocalStore mailFolderLocalStore;
    private SyncInfo syncInfo;
    private boolean moveToNextRange;
    private Synchronizable mailSynchronizer;

    public SyncMailListTask(MailListLocalStore mailListLocalStore,
            MailListRemoteStore mailListRemoteStore,
            AttachmentLocalStore mailAttachmentLocalStore,
            SyncInfo syncInfo, boolean moveToNextRange) {
        this.mailListLocalStore = mailListLocalStore;
        this.mailListRemoteStore = mailListRemoteStore;
        this.mailAttachmentLocalStore = mailAttachmentLocalStore;
        // The folder store is taken from the provider rather than passed in, so callers cannot
        // swap it.
        this.mailFolderLocalStore = MailLocalStoreProvider.getMailFolderLocalStore();
        this.syncInfo = syncInfo;
        this.moveToNextRange = moveToNextRange;

        // The synchronizer also comes from the factory, not the constructor, so every instance
        // syncs by time whatever stores were passed in.
        this.mailSynchronizer = MailSynchronizerFactory.getTimeSynchronizer();
    }

    @Override
    protected MailSyncCursorData doTaskInBackground(Void... params) throws MailException {
        // All range changes below are made on newSyncInfo, which is the object returned in the
        // result; the syncInfo field is not touched again here.
        SyncInfo newSyncInfo = syncInfo.copy();
        newSyncInfo.setRemotelySynced(true);
        // Advancing happens before the remote request so that the request asks for the next range,
        // not the one the caller held.
        if (moveToNextRange) {
            newSyncInfo.moveToNextRange();
        }

        // The local query is built before the remote load but only gets the range selection at the
        // append below, after the synchronizer has written the new mails.
        MailQueryHelper mailQueryHelper =
                mailListLocalStore.getMailBasicDataListQueryHelper(newSyncInfo.getFolderSN(),
                        newSyncInfo.getListFilter());
        NLog.d("MailSync",
                "[REQ][REMOTE-LOAD] : TID: %1$d, Range: %2$s", getTaskId(),
                newSyncInfo.toString());

        MailListModel remoteMailListModel = getRemoteMailList(MailListRemoteStore.ListViewMode.VIEW_MODE_TIME, newSyncInfo);
        // A null model stops the task with a ServerException, so no folder counts are written and
        // no mails are synced.
        if (remoteMailListModel == null) {
            throw new ServerException("Result mail data list is null");
        }
        NLog.d("MailSync",
                "[RES][REMOTE-LOAD] : TID: %1$d, Result: %2$s, ServerTotalCount: %3$d ServerUnreadCount: %4$d",
                getTaskId(), remoteMailListModel.getResult(), remoteMailListModel.getTotalCount(),
                remoteMailListModel.getUnreadCount());
        LoggingUtils.logMailSNList("MailSync", remoteMailListModel.getMailDataList());

        // The range is updated from the server result before synchronize() runs, so the
        // synchronizer and the later local query both work on the new range.
        newSyncInfo.applyResultToRange(remoteMailListModel);
        newSyncInfo.setHasNoMailToSync(Utils.isEmpty(remoteMailListModel.getMailDataList()));

        // The server counts are long and are narrowed to int by these casts. Folder counts are
        // written before the mails are synced.
        updateFolderMailCountIfNeed(newSyncInfo, (int)remoteMailListModel.getTotalCount(),
                (int)remoteMailListModel.getUnreadCount());
        NLog.d("MailSync",
                "[SYNC][FolderCount] : TID: %1$d, FolderSN: %2$d, FolderTotalCount: %3$d FolderUnreadCount: %4$d",
                getTaskId(), newSyncInfo.getFolderSN(), remoteMailListModel.getTotalCount(),
                remoteMailListModel.getUnreadCount());

        NLog.d("MailSync",
                "[SYNC][Mail] START : TID: %1$d, FolderSN: %2$d, Synchronizer : %3$s", getTaskId(),
                newSyncInfo.getFolderSN(), mailSynchronizer.getClass().getSimpleName());

        mailSynchronizer
                .synchronize(newSyncInfo, remoteMailListModel.getTotalCount(),
                        remoteMailListModel.getMailDataList());

        NLog.d("MailSync", "[SYNC][Mail] DONE : TID: %1$d",
                getTaskId());

        NLog.d("MailSync", "[REQ][LOCAL-LOAD] : TID: %1$d, RANGE: %2$s", getTaskId(),
                newSyncInfo.dump().toString());
        // The range's full selection is combined with the folder and filter where clause, so the
        // cursor holds only mails of this folder, filter and range.
        newSyncInfo.appendFullSelection(mailQueryHelper.getWhere());
        NLog.d("MailSync", "[RES][LOCAL-LOAD] : QUERY : "
                + mailQueryHelper.dump());
        // The cursor is not closed here; it is handed to the caller inside the result.
        Cursor cursor = mailQueryHelper.query(mailListLocalStore.getDatabase());
        NLog.d("MailSync",
                "[RES][LOCAL-LOAD] : TID: %1$d, CursorDataCount: %2$d ", getTaskId(),
                MailDBUtil.getCount(cursor));
        LoggingUtils.logMailSNList("MailSync", cursor);

        // The folder is read after the count update above, and a missing folder gives an unread
        // count of 0.
        Folder folder = mailFolderLocalStore.getFolder(newSyncInfo.getFolderSN());

        int orgUnreadCount = (folder != null ? folder.getUnreadCount() : 0);
        return new MailSyncCursorData(cursor, orgUnreadCount, newSyncInfo);
    }

    /**
     * The view mode comes from the caller, while the preview mode is always body plus attachments
     * and the options come from getOptionParams.
     */
    private MailListModel getRemoteMailList(MailListRemoteStore.ListViewMode viewMode, SyncInfo newSyncInfo)
            throws MailException {
        MailListRemoteStore.OptionParams optParam = getOptionParams(newSyncInfo);

        MailListModel remoteMailListModel = mailListRemoteStore.requestRemoteMailList(
                newSyncInfo.getFolderSN(),
                viewMode,
                MailListRemoteStore.ListPreviewMode.PREVIEW_MODE_BODY_ATTACH,
                newSyncInfo,
                optParam
        );

        return remoteMailListModel;
    }

    /**
     * The folder switch sets the defaults first, and then the filter switch may override listType.
     * FILTER_UNREAD keeps the folder's listType and only adds unread. For example, folder -1001
     * (FOLDER_MY_NAME_DOMAIN) with FILTER_UNREAD requests ALL with domain and unread set.
     */
    private MailListRemoteStore.OptionParams getOptionParams(SyncInfo newSyncInfo) {
        MailListRemoteStore.OptionParams optParam = new MailListRemoteStore.OptionParams();

        // 폴더에서 기본 OptionParams 세팅
        switch (newSyncInfo.getFolderSN()) {
            // listType stays at whatever a fresh OptionParams holds.
            case FolderUtils.FOLDER_DRAFT:
                // 이 폴더는 리스트 타입을 지정하지 않음
                break;
            case FolderUtils.FOLDER_MY_NAME_DOMAIN:
                optParam.listType = MailListType.ALL;
                optParam.domain = true;
                break;
            case FolderUtils.FOLDER_FLAGGED:
                optParam.listType = MailListType.MARK;
                break;
            case FolderUtils.FOLDER_SENT_TO_ME:
                optParam.listType = MailListType.SENT_TO_ME;
                break;
            case FolderUtils.FOLDER_UNREAD:
                optParam.unread = true;
                optParam.listType = MailListType.ALL;
                break;
            case FolderUtils.FOLDER_ATTCHMENT:
                optParam.listType = MailListType.ATTACH;
                break;
            case FolderUtils.FOLDER_VIP:
                optParam.listType = MailListType.VIP;
                break;
            default:
                optParam.listType = MailListType.ALL;
                break;
        }
        // 리스트 타입 필터에 따른 OptionParams 처리
        switch (newSyncInfo.getListFilter()) {
            case FILTER_UNREAD:
                // 안읽음은 ListType 과는 상관없이 조회
                optParam.unread = true;
                break;
            case FILTER_ATTACHMENT:
                // The filter replaces the folder's listType here. For example, FOLDER_FLAGGED sets
                // MARK, and FILTER_ATTACHMENT then turns it into ATTACH; only the domain folder
                // also gets the attachment sort field.
                optParam.listType = MailListType.ATTACH;
                // 도메인 플래그가 있으면 정렬 필드를 지정하고 도메인 플래그는 유지
                if (optParam.domain) {
                    optParam.sortField = MailListRemoteStore.OptionParams.SORT_TYPE_ATTACH;
                }
                break;
            case FILTER_VIP:
                // As with the attachment filter, the folder's listType is replaced, so
                // FOLDER_SENT_TO_ME with FILTER_VIP requests VIP.
                optParam.listType = MailListType.VIP;
                break;
            case FILTER_MARK:
                optParam.listType = MailListType.MARK;
                break;

            // FILTER_NONE and any other filter leave the options exactly as the folder switch set
            // them.
            case FILTER_NONE:
            default:
                // 폴더에서 지정한 것 사용.
        }
        return optParam;
    }

    /**
     * 폴더 메일 카운트 업데이트
     */
    private void updateFolderMailCountIfNeed(SyncInfo syncInfo, int serverTotalMailCount,
            int serverUnreadMailCount) {
        // Virtual folders get their counts only when no filter is set, because the server counts
        // then describe the whole folder. Real folders are updated for every filter except
        // FILTER_VIP. For example, a virtual folder with FILTER_UNREAD writes nothing, while a
        // real folder with FILTER_UNREAD writes both counts.
        if (FolderUtils.isVirtualFolder(syncInfo.getFolderSN())) {
            switch (syncInfo.getListFilter()) {
                case FILTER_NONE:
                    updateFolderMailCountInternal(syncInfo.getFolderSN(), serverTotalMailCount,
                            serverUnreadMailCount);
                    break;
                case FILTER_UNREAD:
                case FILTER_ATTACHMENT:
                case FILTER_MARK:
                default:
                    break;
            }
        } else {
            switch (syncInfo.getListFilter()) {
                case FILTER_VIP: // VIP 필터는 카운트를 업데이트 하지 않음.
                    break;
                default:
                    updateFolderMailCountInternal(syncInfo.getFolderSN(), serverTotalMailCount,
                            serverUnreadMailCount);
                    break;
            }
        }
    }

    private void updateFolderMailCountInternal(int folderSN, int serverTotalMailCount,
            int serverUnreadMailCount) {
        // Total and unread counts are written together, and the store's boolean result is only
        // logged, so a failed update does not stop the sync.
        boolean updated = mailFolderLocalStore.updateFolderMailCount(new MailFolderLocalStore.FolderMailCount(folderSN,
                serverTotalMailCount, serverUnreadMailCount));
        NLog.d("MailSync", "[RESULT-FOLDER-UPDATE] : FolderSN : " + folderSN
                + " TotalCount : " + serverTotalMailCount + " UnreadCount : " + serverUnreadMailCount
                + " Updated : " + updated);
    }

    private void updateFolderMailCountInternal(int folderSN, int serverUnreadMailCount) {
        boolean updated =
                mailFolderLocalStore.updateFolderUnreadMailCount(new MailFolderLocalStore.FolderMailCount(folderSN,
                        0, serverUnreadMailCount));
        NLog.d("MailSync", "[RESULT-FOLDER-UPDATE] : FolderSN : " + folderSN
                + " UnreadCount : " + serverUnreadMailCount + " Updated : " + updated);
    }

}
