/*
 * Drives a sender-grouped mail list for one folder by holding the active folder and its sender
 * SyncInfo, asking SenderListService to load or sync that list, and passing the results to the
 * attached SenderListContainerInterface. Otto @Subscribe handlers turn UI events into service
 * calls for loading more, refreshing, and read, flag, move, delete and spam actions. Completed
 * local changes schedule refreshSenderListTask, which reloads the list with the current cursor. A
 * sync-state callback is registered at most once through a flag and removed on detach. The
 * container must be attached before onViewReady, which calls it at once.
 */
package com.nhn.pwe.android.mail.core.list.sender.group.front;

import android.os.Bundle;
import android.widget.Toast;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.common.base.BasePresenter;
import com.nhn.pwe.android.mail.core.common.base.MailSyncStateCallback;
import com.nhn.pwe.android.mail.core.common.base.MailSyncStateManager;
import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.front.CallbackToastUtils;
import com.nhn.pwe.android.mail.core.common.front.MailEvent;
import com.nhn.pwe.android.mail.core.common.service.mail.FolderLoadTask;
import com.nhn.pwe.android.mail.core.common.service.mail.MailService;
import com.nhn.pwe.android.mail.core.common.service.mail.MailServiceCallback;
import com.nhn.pwe.android.mail.core.common.service.stats.StatsService;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.folder.front.MailFolderEvent;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.folder.service.MailFolderServiceCallback;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListEvent;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.list.mail.model.MailSyncSenderData;
import com.nhn.pwe.android.mail.core.list.mail.model.SpamReportViewType;
import com.nhn.pwe.android.mail.core.list.sender.group.service.SenderListService;
import com.nhn.pwe.android.mail.core.list.sender.group.service.SenderListServiceCallback;
import com.nhn.pwe.android.mail.core.provider.store.MailServiceProvider;
import com.nhn.pwe.android.mail.core.read.front.MailReadPageEvent;
import com.nhn.pwe.log.PWELog;
import com.squareup.otto.Subscribe;

import java.util.Set;

public class SenderListPresenter extends BasePresenter {

    /**
     * Keys under which onSaveState stores the folder and the sync cursor; onRecoverState applies
     * them only when both keys are present.
     */
    private static final String BUNDLE_KEY_ACTIVE_FOLDER = "activeFolder";
    private static final String BUNDLE_KEY_ACTIVE_SYNC_INFO = "activeSyncInfo";

    private static final String MANAGED_CURSOR_KEY_SENDERLIST = "cursorKeySenderList";

    /**
     * Set from the constructor's folder and replaced only when syncFolderListComplete reloads a
     * temp folder with the same SN.
     */
    private Folder activeFolder;
    /**
     * Sync cursor for this folder's sender list: created from the folder SN, reset before full
     * reloads, and overwritten by the syncInfo carried back in every onSenderListLoaded.
     */
    private SyncInfo activeSyncInfo;
    /**
     * Keeps syncStateCallbackHandler registered on the shared sender-list service at most once;
     * register and unregister both check and flip it.
     */
    private boolean syncStateCallbackRegistered = false;
    private StatsService statsService;

    private SenderListService senderListService;
    private MailService mailService;
    /**
     * Set by attachContainerInterface; detach swaps in SenderListContainerInterface.EMPTY, so
     * calls made after detach reach that instance and not a null field.
     */
    private SenderListContainerInterface containerInterface;

    /**
     * The folder must be non-null, because its SN is read here to build the initial sender
     * SyncInfo.
     */
    public SenderListPresenter(Folder folder,
            SenderListService senderListService, MailService mailService,
            StatsService statsService) {
        this.activeFolder = folder;
        this.activeSyncInfo = SyncInfo
                .createSenderSyncInfo(folder.getFolderSN());
        this.senderListService = senderListService;
        this.mailService = mailService;
        this.statsService = statsService;
    }

    @Override
    public void onViewReady(boolean recovered) {
        super.onViewReady(recovered);
        containerInterface.onFolderChanged(activeFolder);
        registerSyncStateCallbackIfNeed();
        // A recovered view reloads with the restored cursor through loadSenderList. A fresh view
        // calls loadAndSyncSenderList instead, so it loads and also syncs.
        if (recovered) {
            senderListService.loadSenderList(activeSyncInfo, false, senderListCallbackHandler);
        } else {
            senderListService.loadAndSyncSenderList(activeSyncInfo, true,
                    senderListCallbackHandler);
        }
    }

    @Override
    public void onViewBroughtToForeground() {
        super.onViewBroughtToForeground();
        // Re-registers in case a detach removed the callback, then asks the service to resync
        // recent senders with the current cursor.
        registerSyncStateCallbackIfNeed();
        senderListService.resyncRecentSenderList(activeSyncInfo, senderListCallbackHandler);
    }

    @Override
    public void onViewDestroying() {
    }

    @Override
    protected void onSaveState(Bundle outState) {
        outState.putParcelable(BUNDLE_KEY_ACTIVE_FOLDER, activeFolder);
        outState.putParcelable(BUNDLE_KEY_ACTIVE_SYNC_INFO, activeSyncInfo);
        // Both values are written before the base class adds its own state.
        super.onSaveState(outState);
    }

    @Override
    protected void onRecoverState(Bundle savedState) {
        super.onRecoverState(savedState);
        // If either key is missing, the folder and SyncInfo built in the constructor are kept.
        if (savedState.containsKey(BUNDLE_KEY_ACTIVE_FOLDER)
                && savedState.containsKey(BUNDLE_KEY_ACTIVE_SYNC_INFO)) {
            activeFolder = savedState.getParcelable(BUNDLE_KEY_ACTIVE_FOLDER);
            activeSyncInfo = savedState.getParcelable(BUNDLE_KEY_ACTIVE_SYNC_INFO);
        }
    }

    @Override
    public void attachContainerInterface(Object containerInterface) {
        // Accepts only a SenderListContainerInterface; any other object, null included, fails the
        // instanceof test and throws IllegalArgumentException.
        if (!(containerInterface instanceof SenderListContainerInterface)) {
            throw new IllegalArgumentException(SenderListPresenter.class.getCanonicalName()
                    + " does not support the interface : " + containerInterface);
        }
        this.containerInterface = (SenderListContainerInterface) containerInterface;
    }

    @Override
    public void detachContainerInterface() {
        // The sync callback is dropped before the EMPTY container is set, so mode changes stop
        // being forwarded once detached.
        unregisterSyncStateCallbackIfNeed();
        this.containerInterface = SenderListContainerInterface.EMPTY;
    }

    @Subscribe
    public void refreshSenderList(SenderListEvent.RefreshSenderListEvent event) {
        resyncSenderList();
    }

    @Subscribe
    public void refreshMailListIfMatched(MailListEvent.RefreshIfMatchedEvent event) {
        // For a matching folder the cursor is reset first. needResync then picks a full reload and
        // sync, otherwise a reload scheduled through refreshSenderListTask.
        if (event.isMatched(activeFolder.getFolderSN())) {
            activeSyncInfo.reset();
            if (event.needResync) {
                resyncSenderList();
            }
            else {
                scheduleTask(refreshSenderListTask);
            }
        }
    }

    @Subscribe
    public void folderDataChanged(FragmentsEvent.FolderDataChangedEvent event) {
        // Virtual folders refresh on every folder data change; other folders refresh only when the
        // event contains their SN.
        if (FolderUtils.isVirtualFolder(activeFolder.getFolderSN()) || event.contains(activeFolder.getFolderSN())) {
            scheduleTask(refreshSenderListTask);
        }
    }

    @Subscribe
    public void syncFolderListComplete(MailFolderEvent.SyncFolderListCompleteEvent event) {
        // Only a temp folder is fetched again after the folder list syncs. The loaded Folder
        // replaces activeFolder only on success and when its SN still equals the active one, and
        // ActiveFolderDataChanged is then posted.
        if (activeFolder.isTempFolder()) {
            FolderLoadTask task = new FolderLoadTask(activeFolder.getFolderSN());
            task.setOnTaskResultListener(new MailTask.OnTaskResultListener<Folder>() {
                @Override
                public void onTaskResult(int taskId, MailResultCode taskResultCode,
                        Folder taskResultValue) {
                    if (taskResultCode.isSuccess() && activeFolder.getFolderSN() == taskResultValue.getFolderSN()) {
                        activeFolder = taskResultValue;
                        postEvent(new FragmentsEvent.ActiveFolderDataChanged(activeFolder));
                    }
                }
            });
            task.executeTask();
        }
    }

    @Subscribe
    public void loadMoreSenderList(SenderListEvent.LoadMoreSenderListEvent event) {
        // The sync callback is registered before paging, so mode changes caused by this sync reach
        // the container.
        if (activeFolder != null) {
            registerSyncStateCallbackIfNeed();
            senderListService.loadAndSyncSenderList(activeSyncInfo, true,
                    senderListCallbackHandler);
        }
    }

    @Subscribe
    public void setReadStatus(MailEvent.ChangeReadStatusEvent event) {
        mailService.setReadStatusAndSync(event.checkedIdSet, event.changeToRead, true, false,
                mailServiceCallbackhandler);
    }

    @Subscribe
    public void moveMails(MailEvent.MoveMailListEvent event) {
        // continually chooses moveMailAndSyncContinually; otherwise moveMailAndSync runs with
        // fixed flags.
        if (event.continually) {
            mailService.moveMailAndSyncContinually(event.checkedMailSet, event.destFolder,
                    mailServiceCallbackhandler);
        }
        else {
            mailService.moveMailAndSync(event.checkedMailSet, event.destFolder, true, false, false,
                    false,
                    mailServiceCallbackhandler);
        }
    }

    @Subscribe
    public void deleteMails(MailEvent.DeleteMailListEvent event) {
        // In a permanent-deletion folder the mails are deleted for good. Anywhere else they are
        // moved, and the event's reversible flag is passed through.
        if (FolderUtils.isPermanentDeletionFolder(activeFolder.getFolderSN())) {
            mailService.deleteMailAndSync(event.checkedMailSet, activeFolder.getFolderSN(),
                    mailServiceCallbackhandler);
        }
        else {
            // 4 is the trash folder
            mailService.moveMailAndSync(event.checkedMailSet, 4, true,
                    event.reversible, false, true, mailServiceCallbackhandler);
        }
    }

    @Subscribe
    public void setFlaggedStatus(MailEvent.FlaggedMailListEvent event) {
        mailService.setFlaggedStatusAndSync(event.checkedIdSet, event.changeToFlagged, true,
                mailServiceCallbackhandler);
        // The stats click is sent right after the flag request, whatever its outcome.
        statsService.sendNclicks("lsm.star");
    }

    @Subscribe
    public void spamReport(MailEvent.SpamReportEvent event) {
        mailService.reportSpamAndSync(event.checkedIDSet, SpamReportViewType.TYPE_LIST,
                event.changeToSpammed, true, false, mailServiceCallbackhandler);
    }

    @Subscribe
    public void selectLandscapeMail(MailReadPageEvent.MailReadPageSelectedEvent event) {
        // Passes the selected page's mailSN to the container so it can mark the landscape read as
        // done.
        containerInterface.onLandscapeMailReadDone(event.mailSN);
    }

    @Subscribe
    public void selectLandscapeMailLoaded(MailReadPageEvent.MailReadLandscapeMailLoadedEvent event) {
        scheduleTask(refreshSenderListTask);
    }

    /**
     * Sync the sender list of current Folder
     */
    public void resyncSenderList() {
        if (activeFolder != null) {
            // Same steps as refreshMailListIfMatched with needResync: register the callback, reset
            // the cursor, then load and sync.
            registerSyncStateCallbackIfNeed();
            activeSyncInfo.reset();
            senderListService.loadAndSyncSenderList(activeSyncInfo, true, senderListCallbackHandler);
        }
    }

    private void registerSyncStateCallbackIfNeed() {
        if (!syncStateCallbackRegistered) {
            // Registration goes through MailServiceProvider, not the injected senderListService
            // field; unregister uses the same provider, so both act on one service.
            MailServiceProvider.getSenderListService().registerSyncStateCallback(
                    syncStateCallbackHandler);
            syncStateCallbackRegistered = true;
        }
    }

    private void unregisterSyncStateCallbackIfNeed() {
        if (syncStateCallbackRegistered) {
            MailServiceProvider.getSenderListService().unregisterSyncStateCallback(
                    syncStateCallbackHandler);
            syncStateCallbackRegistered = false;
        }
    }

    /**
     * Reload with the current cursor, skipped while there is no active folder. Handlers queue it
     * through scheduleTask after each completed change.
     */
    private Runnable refreshSenderListTask = new Runnable() {
        @Override
        public void run() {
            if (activeFolder != null) {
                senderListService.loadSenderList(activeSyncInfo, false,
                        senderListCallbackHandler);
            }
        }
    };

    /**
     * SenderList 데이터 로딩 및 SenderList 데이터 변경 이벤트에 대한 콜백 핸들러
     */
    private SenderListServiceCallback senderListCallbackHandler = new SenderListServiceCallback() {
        @Override
        public void onSenderListLoaded(MailSyncSenderData senderDataList,
                boolean hasMoreTransaction) {
            // The returned syncInfo becomes the new cursor, so later loads, resets and the
            // onSyncModeChanged equality check all use the latest state.
            activeSyncInfo = senderDataList.syncInfo;
            PWELog.debug("SJS", "syncInfo = {}", activeSyncInfo.dump().toString());
            containerInterface.onSenderListLoaded(senderDataList.senderUnreadData,
                    activeFolder.getFolderName(),
                    senderDataList.unreadCount, hasMoreTransaction);
            // The "no mails" toast shows only when there are no more transactions, nothing is left
            // to sync and the cursor is remotely synced. If any one of these is false, for example
            // hasMoreTransaction true, no toast is shown.
            if (!hasMoreTransaction && activeSyncInfo.hasNoMailToSync()
                    && activeSyncInfo.isRemotelySynced()) {
                showToast(R.string.maillist_load_no_mails, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onSenderListLoadingFailed(MailResultCode resultCode) {
            containerInterface.onSenderListLoadingFailed(resultCode);
        }

        @Override
        public void onSetReadStatusDone(int taskId, Set<String> senders, boolean read) {
            // The container is told at once, and the queued reload then fetches fresh data.
            containerInterface.onSetReadStatusDone(senders, read);
            scheduleTask(refreshSenderListTask);
        }

        @Override
        public void onSetReadStatusFailed(int taskId, MailResultCode resultCode,
                Set<String> senders, boolean read) {

        }

        @Override
        public void onDeleteDone(int taskId, Set<String> senders, int totalMailCount) {
            containerInterface.onDeleteDone(senders, totalMailCount);
            scheduleTask(refreshSenderListTask);
        }

        @Override
        public void onDeleteFailed(int taskId, MailResultCode resultCode, Set<String> senders,
                int totalMailCount) {

        }

        @Override
        public void onMoveDone(int taskId, Set<String> senders, int destFolderSN,
                int totalMailCount) {

            // A move into the trash is reported as a delete, to match deleteMails, which moves
            // mails to folder 4 instead of deleting them.
            if (FolderUtils.isTrashFolder(destFolderSN)) {
                containerInterface.onDeleteDone(senders, totalMailCount);
            }
            else {
                containerInterface.onMoveDone(senders, totalMailCount);
            }
            // Every move result, to the trash or elsewhere, is followed by a queued reload.
            scheduleTask(refreshSenderListTask);
        }

        @Override
        public void onMoveFailed(int taskId, MailResultCode resultCode, Set<String> senders,
                int destFolderSN, int totalMailCount) {

        }

        @Override
        public void onReportSpamDone(int taskId, Set<String> senders, int totalMailCount) {
            containerInterface.onReportSpamDone(senders, totalMailCount);
            scheduleTask(refreshSenderListTask);
        }

        @Override
        public void onReportSpamFailed(int taskId, MailResultCode resultCode, Set<String> senders,
                int totalMailCount) {

        }
    };

    /**
     * 메일 액션 실행에 대한 콜백 핸들러(로컬 로딩 완료 후, 로컬 변경 후)
     */
    private MailServiceCallback mailServiceCallbackhandler = new MailServiceCallback() {
        @Override
        public void onLocalSetReadDone(int taskId, Set<MailID> changedIdSet, boolean changeToRead) {

            // The read change is broadcast through UIEventDispatcher, so an open read page can
            // update the same MailIDs before the list reloads.
            UIEventDispatcher.getInstance().post(
                    new MailReadPageEvent.MailStatusLocalChangedEvent(changedIdSet,
                            MailReadPageEvent.MailUpdateField.READ_FIELD,
                            changeToRead));
            scheduleTask(refreshSenderListTask);
        }

        @Override
        public void onLocalDeletedDone(int taskId, Set<MailID> changedMailSet) {
            // The delete is broadcast, a reload is queued, and a toast shows the number of mails
            // removed. For example, three deleted IDs give a count of 3.
            UIEventDispatcher.getInstance().post(new MailReadPageEvent.MailLocalDeletedEvent(changedMailSet));
            scheduleTask(refreshSenderListTask);
            CallbackToastUtils.showDeleteDoneToast(getBoundActivity(), taskId,
                    activeFolder.getFolderSN(), changedMailSet.size());
        }

        @Override
        public void onLocalMoveDone(int taskId, Set<MailID> changedIdSet, int destFolderSN) {
            // The move is broadcast with its destination SN, and the toast gets the moved count
            // and that destination.
            UIEventDispatcher.getInstance().post(
                    new MailReadPageEvent.MailLocalMovedEvent(changedIdSet, destFolderSN));
            scheduleTask(refreshSenderListTask);
            CallbackToastUtils.showMoveDoneToast(getBoundActivity(), taskId, changedIdSet.size(),
                    destFolderSN);
        }

        @Override
        public void onLocalSpamReportedDone(int taskId, Set<MailID> changedMailSet,
                Set<MailID> execludeMailIds) {
            // Spam report and cancel post no read-page event; they only queue a reload and show a
            // toast with the changed count, leaving out execludeMailIds.
            scheduleTask(refreshSenderListTask);
            CallbackToastUtils.showReportSpamDoneToast(getBoundActivity(), taskId,
                    changedMailSet.size());
        }

        @Override
        public void onLocalSpamCanceledDone(int taskId, Set<MailID> changedMailSet,
                Set<MailID> execludeMailIds) {
            scheduleTask(refreshSenderListTask);
            CallbackToastUtils.showCancelSpamDoneToast(getBoundActivity(), taskId,
                    changedMailSet.size());
        }

    };

    private MailFolderServiceCallback folderCallbackHandler = new MailFolderServiceCallback() {

        @Override
        public void onUpdateLocalFolder(int folderSN) {

        }

        @Override
        public void onUpdateLocalFolderFailed(MailResultCode taskResultCode) {

        }
    };

    private MailSyncStateCallback syncStateCallbackHandler = new MailSyncStateCallback() {
        @Override
        public void onSyncModeChanged(SyncInfo syncInfo, MailSyncStateManager.SyncMode syncMode) {
            // Sync mode changes for any other SyncInfo are ignored, so only this folder's sender
            // sync updates the container.
            if (activeSyncInfo.equals(syncInfo)) {
                containerInterface.onSyncModeChanged(syncMode);
            }
        }
    };
}
