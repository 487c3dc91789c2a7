/*
 * Presents the mails of one conversation thread inside a folder and turns the user's list actions
 * into service calls. Otto @Subscribe handlers receive UI events and call MailService (for chosen
 * mails) or ConversationService (for the whole thread). The service callbacks update the attached
 * container, post read-page events, show toasts and schedule refreshMailListTask. The list is
 * loaded, synced or resynced through ConversationService using the active thread SyncInfo. Results
 * that no longer match that SyncInfo are dropped. The sync-state callback is registered on the
 * first load and removed on detach.
 */
package com.nhn.pwe.android.mail.core.list.conversation.item.front;

import android.database.Cursor;
import android.widget.Toast;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.common.base.MailSyncStateCallback;
import com.nhn.pwe.android.mail.core.common.base.MailSyncStateManager;
import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.front.CallbackToastUtils;
import com.nhn.pwe.android.mail.core.common.front.MailEvent;
import com.nhn.pwe.android.mail.core.common.service.mail.FolderLoadTask;
import com.nhn.pwe.android.mail.core.common.service.mail.MailService;
import com.nhn.pwe.android.mail.core.common.service.mail.MailServiceCallback;
import com.nhn.pwe.android.mail.core.common.service.send.MailSendService;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.folder.front.MailFolderEvent;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.folder.service.MailFolderService;
import com.nhn.pwe.android.mail.core.list.conversation.group.service.ConversationService;
import com.nhn.pwe.android.mail.core.list.conversation.group.service.ConversationServiceCallback;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListBasePresenter;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListContainerInterface;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListEvent;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.list.mail.model.SpamReportViewType;
import com.nhn.pwe.android.mail.core.list.mail.service.MailListService;
import com.nhn.pwe.android.mail.core.list.mail.service.MailListServiceCallback;
import com.nhn.pwe.android.mail.core.read.front.MailReadPageEvent;
import com.squareup.otto.Subscribe;

import java.util.HashSet;
import java.util.Set;

public class ConversationItemListPresenter extends MailListBasePresenter {
    /**
     * Key under which the latest loaded list cursor is handed to manageCursor.
     */
    private static final String MANAGED_CURSOR_KEY_LIST = "cursorKeyConversationItemMailList";

    private ConversationService conversationService;

    private MailListService mailListService;

    private MailService mailService;

    private MailFolderService folderService;

    /**
     * Kept apart from the SyncInfo because every conversation-level action builds a one-element
     * thread id set from it.
     */
    private String threadId;

    /**
     * Guards against registering mailSyncStateCallback twice; reset on detach so the next load
     * registers it again.
     */
    private boolean syncStateCallbackRegistered = false;

    /**
     * Handles completion of per-mail local changes: each handler updates the container, shows or
     * posts results, and ends by scheduling a local list refresh.
     */
    private MailServiceCallback mailServiceCallbackhandler = new MailServiceCallback() {
        @Override
        public void onLocalSetReadDone(int taskId, Set<MailID> changedIdSet, boolean changeToRead) {
            containerInterface.onChangeReadStatusDone(changedIdSet, changeToRead);

            // The read page is told about the change so an open mail view can reflect the new read
            // state for the same ids.
            UIEventDispatcher.getInstance().post(
                    new MailReadPageEvent.MailStatusLocalChangedEvent(changedIdSet,
                            MailReadPageEvent.MailUpdateField.READ_FIELD, changeToRead));

            scheduleTask(refreshMailListTask);
        }

        @Override
        public void onLocalFlagedDone(int taskId, Set<MailID> changedIdSet, boolean changeToFlagged) {
            containerInterface.onFlagedDone(changedIdSet, changeToFlagged);

            UIEventDispatcher.getInstance().post(
                    new MailReadPageEvent.MailStatusLocalChangedEvent(changedIdSet,
                            MailReadPageEvent.MailUpdateField.STAR_FIELD, changeToFlagged));

            scheduleTask(refreshMailListTask);
        }

        @Override
        public void onLocalMoveDone(int taskId, Set<MailID> changedIdSet, int destFolderSN) {
            containerInterface.onMoveDone(changedIdSet, destFolderSN);

            UIEventDispatcher.getInstance().post(
                    new MailReadPageEvent.MailLocalMovedEvent(changedIdSet, destFolderSN));

            // The toast count is the number of changed ids, e.g. moving three selected mails
            // reports 3.
            CallbackToastUtils.showMoveDoneToast(getBoundActivity(), taskId, changedIdSet.size(), destFolderSN);

            scheduleTask(refreshMailListTask);
        }

        @Override
        public void onLocalDeletedDone(int taskId, Set<MailID> changedMailSet) {
            containerInterface.onDeletedDone(changedMailSet);

            UIEventDispatcher.getInstance().post(
                    new MailReadPageEvent.MailLocalDeletedEvent(changedMailSet));

            CallbackToastUtils.showDeleteDoneToast(getBoundActivity(),
                    taskId, getActiveFolderSN(), changedMailSet.size());

            scheduleTask(refreshMailListTask);
        }

        // Unlike the read, flag, move and delete handlers, the spam handlers post no read-page
        // event; they only update the container, toast and refresh.
        @Override
        public void onLocalSpamReportedDone(int taskId, Set<MailID> changedMailSet, Set<MailID> execludeMailIds) {
            containerInterface.onReportSpamDone(changedMailSet);

            CallbackToastUtils.showReportSpamDoneToast(getBoundActivity(), taskId, changedMailSet.size());

            scheduleTask(refreshMailListTask);
        }

        @Override
        public void onLocalSpamCanceledDone(int taskId, Set<MailID> changedMailSet, Set<MailID> execludeMailIds) {
            containerInterface.onCancelSpamDone(changedMailSet);

            CallbackToastUtils.showCancelSpamDoneToast(getBoundActivity(), taskId, changedMailSet.size());

            scheduleTask(refreshMailListTask);
        }

    };

    private MailListServiceCallback mailListServiceCallbackHandler = new MailListServiceCallback() {
        @Override
        public void onConversationMailListLoaded(Cursor mailDataList, SyncInfo syncInfo,
                int unreadCount, boolean hasMoreTransaction, boolean moveToNextRange) {

            // A result is stale when the active SyncInfo has changed since the request, for
            // example after a reset or folder switch; its cursor is closed here because it is
            // never given to the container or to manageCursor.
            if (getActiveSyncInfo().notEquals(syncInfo)) {
                NLog.i("MailSync", "Ignore mail loaded callback. current active folder is " + getActiveFolderSN()
                        + " callback folder is " + syncInfo.getFolderSN());
                MailDBUtil.closeSilently(mailDataList);
                return;
            }

            // Adopts the callback's SyncInfo, which has just passed the equality check, so later
            // requests carry whatever state the service stored in it.
            setActiveSyncInfo(syncInfo);

            containerInterface.onMailListLoaded(
                    mailDataList,
                    syncInfo,
                    getActiveFolderName(),
                    unreadCount,
                    hasMoreTransaction,
                    moveToNextRange);

            manageCursor(MANAGED_CURSOR_KEY_LIST, mailDataList);

            // The empty-list toast needs all three conditions, so a local-only load that may still
            // be followed by remote results does not show it.
            if (!hasMoreTransaction
                    && syncInfo.hasNoMailToSync()
                    && syncInfo.isRemotelySynced()) {
                showToast(R.string.maillist_load_no_mails, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onConversationMailListLoadFailed(MailResultCode taskResultCode, SyncInfo syncInfo) {
            // Only a stale failure is logged; a failure for the active SyncInfo has no handling
            // here.
            if (getActiveSyncInfo().notEquals(syncInfo)) {
                NLog.i("MailSync", "Ignore mail loaded callback. current active folder is " + getActiveFolderSN()
                        + " callback folder is " + syncInfo.getFolderSN());
            }
        }
    };

    /**
     * Thread-level completions only refresh the list and, for move, delete and spam, toast; the
     * container is not told about individual ids.
     */
    private ConversationServiceCallback conversationServiceCallback = new ConversationServiceCallback() {

        @Override
        public void onConversationSetReadStatusDone(int taskId, Set<String> threadIdSet, boolean changeToRead, int totalMailCount) {
            scheduleTask(refreshMailListTask);
        }

        @Override
        public void onConversationSetFlaggedStatusDone(int taskId, Set<String> threadIdSet, boolean changeToFlagged, int totalMailCount) {
            scheduleTask(refreshMailListTask);
        }

        @Override
        public void onConversationMoveDone(int taskId, Set<String> threadIdSet, int destFolder, int totalMailCount) {
            scheduleTask(refreshMailListTask);

            // totalMailCount is used instead of threadIdSet.size() because the set holds thread
            // ids, e.g. one thread of five mails toasts 5.
            CallbackToastUtils.showMoveDoneToast(getBoundActivity(), taskId, totalMailCount, destFolder);
        }

        @Override
        public void onConversationDeletedDone(int taskId, Set<String> threadIdSet, int totalMailCount) {
            scheduleTask(refreshMailListTask);

            CallbackToastUtils.showDeleteDoneToast(getBoundActivity(),
                    taskId, getActiveFolderSN(), totalMailCount);
        }

        @Override
        public void onConversationReportSpamDone(int taskId, Set<String> threadIdSet, int totalMailCount) {
            scheduleTask(refreshMailListTask);

            CallbackToastUtils.showReportSpamDoneToast(getBoundActivity(), taskId, totalMailCount);
        }
    };

    /**
     * Shared refresh step: reloads from local storage without advancing the range, so repeated
     * scheduling never pages further.
     */
    private Runnable refreshMailListTask = new Runnable() {
        @Override
        public void run() {
            loadMailList(false);
        }
    };

    private MailSyncStateCallback mailSyncStateCallback = new MailSyncStateCallback() {
        @Override
        public void onSyncModeChanged(SyncInfo syncInfo, MailSyncStateManager.SyncMode syncMode) {
            // Only sync-mode changes for the thread currently shown reach the container.
            if (getActiveSyncInfo().equals(syncInfo)) {
                containerInterface.onSyncModeChanged(syncMode);
            }
        }
    };

    /**
     * Constructor of the presenter.
     */
    public ConversationItemListPresenter(
            Folder activeFolder,
            int threadSN,
            String threadId,
            ConversationService conversationService,
            MailListService mailListService,
            MailService mailService,
            MailFolderService folderService) {
        // The SyncInfo is scoped to this thread by folder SN, thread SN and thread id; every load,
        // sync and stale-result check uses it.
        super(activeFolder, SyncInfo.createThreadSyncInfo(activeFolder.getFolderSN(), threadSN, threadId));

        this.conversationService = conversationService;
        this.mailListService = mailListService;
        this.mailService = mailService;
        this.folderService = folderService;
        this.threadId = threadId;
    }

    @Override
    public void attachContainerInterface(Object containerInterface) {
        // Rejects anything that is not a MailListContainerInterface, including null, since
        // instanceof is false for null.
        if (!(containerInterface instanceof MailListContainerInterface)) {
            throw new IllegalArgumentException(MailListBasePresenter.class.getCanonicalName()
                    + " does not support the interface : " + containerInterface);
        }

        this.containerInterface = (MailListContainerInterface) containerInterface;
    }

    @Override
    public void detachContainerInterface() {
        unregisterSyncStateCallbackIfNeed();
        // Swapped for EMPTY rather than null so service callbacks that still arrive after detach
        // can call the container without a null check.
        containerInterface = MailListContainerInterface.EMPTY;
    }

    @Override
    public void onViewReady(boolean recovered) {
        super.onViewReady(recovered);

        // The container learns the folder and filter before any list data arrives.
        containerInterface.onFolderChanged(getActiveFolder(), getActiveListFilter());

        // A recovered view only reloads local data at the current range; a fresh view loads, syncs
        // and moves to the next range.
        if (recovered) {
            loadMailList(false);
        } else {
            loadAndSyncMailList(true);
        }

    }

    @Override
    public void onViewBroughtToForeground() {
        super.onViewBroughtToForeground();

        // Returning to the foreground resyncs only the recent range instead of reloading
        // everything.
        resyncRecentMailList();
    }

    @Subscribe
    public void refreshMailList(MailListEvent.RefreshMailListEvent event) {
        scheduleTask(refreshMailListTask);
    }

    @Subscribe
    public void refreshMailListIfMatched(MailListEvent.RefreshIfMatchedEvent event) {
        if (event.isMatched(getActiveFolderSN())) {
            // The SyncInfo is reset before either branch, so the resync or local refresh starts
            // from a fresh sync state.
            getActiveSyncInfo().reset();

            if (event.needResync) {
                resyncRecentMailList();
            } else {
                scheduleTask(refreshMailListTask);
            }
        }
    }

    @Subscribe
    public void folderDataChanged(FragmentsEvent.FolderDataChangedEvent event) {
        // Virtual folders refresh on every folder data change because the event's folder list
        // cannot be matched against them.
        if (FolderUtils.isVirtualFolder(getActiveFolderSN())
                || event.contains(getActiveFolderSN())) {

            scheduleTask(refreshMailListTask);
        }
    }

    @Subscribe
    public void syncFolderListComplete(MailFolderEvent.SyncFolderListCompleteEvent event) {
        // Only a temporary folder is reloaded by SN; it replaces the active folder only on success
        // and when replaceActiveFolderIfEqual accepts it, and only then is the change posted.
        if (getActiveFolder().isTempFolder()) {
            new FolderLoadTask(getActiveFolderSN())
                    .setOnTaskResultListener(new MailTask.OnTaskResultListener<Folder>() {
                        @Override
                        public void onTaskResult(int taskId, MailResultCode taskResultCode,
                                Folder taskResultValue) {
                            if (taskResultCode.isSuccess()
                                    && replaceActiveFolderIfEqual(taskResultValue)) {

                                postEvent(new FragmentsEvent.ActiveFolderDataChanged(getActiveFolder()));
                            }
                        }
                    }).executeTask();
        }
    }

    @Subscribe
    public void syncMailList(MailListEvent.SyncMailListEvent event) {
        // An explicit sync resets the SyncInfo first, whereas loadMoreMailList keeps it and
        // continues from the current range.
        getActiveSyncInfo().reset();
        loadAndSyncMailList(true);
    }

    @Subscribe
    public void loadMoreMailList(MailListEvent.LoadMoreMailListEvent event) {
        loadAndSyncMailList(true);
    }

    @Subscribe
    public void setReadStatus(MailEvent.ChangeReadStatusEvent event) {
        mailService.setReadStatusAndSync(
                event.checkedIdSet,
                event.changeToRead,
                true,
                true,
                mailServiceCallbackhandler);
    }

    @Subscribe
    public void setConversationReadStatus(ConversationItemEvent.ChangeThreadReadStatusEvent event) {
        // Thread-level actions always act on this presenter's single thread, not on the event's
        // selection.
        Set<String> threadIdSet = new HashSet<>();
        threadIdSet.add(threadId);
        conversationService.setConversationGroupReadStatusAndSync(threadIdSet, event.changeToRead, conversationServiceCallback);
    }

    @Subscribe
    public void setFlaggedStatus(MailEvent.FlaggedMailListEvent event) {
        mailService.setFlaggedStatusAndSync(
                event.checkedIdSet,
                event.changeToFlagged,
                true,
                mailServiceCallbackhandler);
    }

    @Subscribe
    public void moveMails(MailEvent.MoveMailListEvent event) {
        // The continually flag picks between two MailService move entry points; both report
        // through mailServiceCallbackhandler.
        if (event.continually) {
            mailService.moveMailAndSyncContinually(
                    event.checkedMailSet,
                    event.destFolder,
                    mailServiceCallbackhandler
            );
        } else {
            mailService.moveMailAndSync(
                    event.checkedMailSet,
                    event.destFolder,
                    true,
                    false,
                    true,
                    false,
                    mailServiceCallbackhandler);
        }
    }

    @Subscribe
    public void moveConversation(ConversationItemEvent.MoveThreadEvent event) {
        Set<String> threadIdSet = new HashSet<>();
        threadIdSet.add(threadId);
        conversationService.moveConversationGroupAndSync(threadIdSet, event.destFolder, false, false, conversationServiceCallback);
    }

    @Subscribe
    public void deleteMails(MailEvent.DeleteMailListEvent event) {
        // In a permanent-deletion folder the mails are deleted where they are; elsewhere delete
        // becomes a move, and event.reversible is passed through.
        if (FolderUtils.isPermanentDeletionFolder(getActiveFolderSN())) {
            mailService.deleteMailAndSync(
                    event.checkedMailSet,
                    getActiveFolderSN(),
                    mailServiceCallbackhandler);
        } else {
            // move to the trash folder (SN 4)
            mailService.moveMailAndSync(
                    event.checkedMailSet,
                    4,
                    true,
                    event.reversible,
                    true,
                    true,
                    mailServiceCallbackhandler);
        }
    }

    @Subscribe
    public void deleteConversation(ConversationItemEvent.DeleteThreadEvent event) {
        Set<String> threadIdSet = new HashSet<>();
        threadIdSet.add(threadId);
        // Deleting the thread moves it to the same folder SN 4 that deleteMails targets; only the
        // last boolean differs from moveConversation, which passes false.
        conversationService.moveConversationGroupAndSync(threadIdSet, 4, false, true, conversationServiceCallback);
    }

    @Subscribe
    public void reportSpam(MailEvent.SpamReportEvent event) {
        // Reports are tagged TYPE_LIST because they come from the list, not from a read page.
        mailService.reportSpamAndSync(
                event.checkedIDSet,
                SpamReportViewType.TYPE_LIST,
                event.changeToSpammed,
                true,
                true,
                mailServiceCallbackhandler);
    }

    @Subscribe
    public void resendPendingMails(MailListEvent.ResendingMailEvent event) {
        MailSendService.sendMail(getApplicationContext(), event.mailSN);
    }

    @Subscribe
    public void selectLandscapeMail(MailReadPageEvent.MailReadPageSelectedEvent event) {
        // In landscape the list is told which mail the read pane selected, by its mail SN.
        containerInterface.onLandscapeMailReadDone(event.mailSN);
    }

    @Subscribe
    public void selectLandscapeMailLoaded(MailReadPageEvent.MailReadLandscapeMailLoadedEvent event) {
        // Once the landscape read pane has loaded a mail, the list is refreshed so status changes
        // from opening it are shown.
        scheduleTask(refreshMailListTask);
    }

    /**
     * Each loader registers the sync-state callback first, so mode changes during the request
     * reach the container.
     */
    protected void loadAndSyncMailList(boolean moveToNextRange) {
        registerSyncStateCallbackIfNeed();

        conversationService.loadAndSyncConversationMailList(
                getActiveSyncInfo(),
                moveToNextRange,
                mailListServiceCallbackHandler
        );
    }

    /**
     * Local-only counterpart of loadAndSyncMailList, used by refreshMailListTask and by recovered
     * views.
     */
    protected void loadMailList(boolean moveToNextRange) {
        registerSyncStateCallbackIfNeed();

        conversationService.loadConversationMailList(
                getActiveSyncInfo(),
                moveToNextRange,
                mailListServiceCallbackHandler
        );
    }

    /**
     * Resyncs only the recent part of the thread's list; the result arrives through the same
     * stale-checked callback as normal loads.
     */
    protected void resyncRecentMailList() {
        registerSyncStateCallbackIfNeed();

        conversationService.resyncRecentConversationMailList(
                getActiveSyncInfo(),
                mailListServiceCallbackHandler
        );
    }

    /**
     * Idempotent: repeated loads register the callback once until
     * unregisterSyncStateCallbackIfNeed clears the flag.
     */
    private void registerSyncStateCallbackIfNeed() {
        if (!syncStateCallbackRegistered) {
            conversationService.registerSyncStateCallback(mailSyncStateCallback);

            syncStateCallbackRegistered = true;
        }
    }

    /**
     * Called from detachContainerInterface; does nothing when nothing was registered, so detaching
     * twice is harmless.
     */
    private void unregisterSyncStateCallbackIfNeed() {
        if (syncStateCallbackRegistered) {
            conversationService.unregisterSyncStateCallback(mailSyncStateCallback);

            syncStateCallbackRegistered = false;
        }
    }
}
