/*
 * Presents a mail list grouped into conversations for one active folder. Otto @Subscribe methods
 * receive UI and bus events and forward them to ConversationService or MailService, passing one of
 * the anonymous callback handlers below. Most completion callbacks schedule refreshMailListTask,
 * which reloads the list from local data. The load callback hands the cursor to the attached
 * MailListContainerInterface, but only when the result belongs to the folder that is still active.
 * The sync-state callback is registered lazily by the first load or sync call. It is removed on
 * detach, and syncStateCallbackRegistered tracks whether it is registered.
 */
package com.nhn.pwe.android.mail.core.list.conversation.group.front;

import android.database.Cursor;
import android.widget.Toast;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.activity.ListFilter;
import com.nhn.pwe.android.mail.core.activity.ListType;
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
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.folder.front.MailFolderEvent;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.list.conversation.group.service.ConversationService;
import com.nhn.pwe.android.mail.core.list.conversation.group.service.ConversationServiceCallback;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListBasePresenter;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListContainerInterface;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListEvent;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.list.mail.model.SpamReportViewType;
import com.nhn.pwe.android.mail.core.list.mail.service.MailListServiceCallback;
import com.nhn.pwe.android.mail.core.read.front.MailReadPageEvent;
import com.squareup.otto.Subscribe;

import java.util.Set;

/**
 * Keeps the active folder and its SyncInfo in MailListBasePresenter and reads them back through
 * getActiveFolderSN and getActiveSyncInfo. An event can replace the active folder, so every async
 * result is checked against the folder that is current when it arrives.
 */
public class ConversationGroupListPresenter extends MailListBasePresenter {

    /**
     * Key under which the latest list cursor is kept by manageCursor, so a newly loaded cursor is
     * stored under the same slot.
     */
    private static final String MANAGED_CURSOR_KEY_LIST = "cursorKeyConversationGroupMailList";

    /**
     * True between a register call and the matching unregister, so the service never gets the same
     * callback twice.
     */
    private boolean syncStateCallbackRegistered = false;

    private ConversationService conversationService;

    private MailService mailService;

    /**
     * Receives conversation-level results from ConversationService. Each outcome, failure
     * included, schedules a local reload so the list matches the database.
     */
    private ConversationServiceCallback conversationServiceCallbackhandler = new ConversationServiceCallback() {
        @Override
        public void onConversationSetReadStatusDone(int taskId, Set<String> threadIdSet,
                boolean changeToRead, int totalMailCount) {

            scheduleTask(refreshMailListTask);
        }

        @Override
        public void onConversationSetFlaggedStatusDone(int taskId, Set<String> threadIdSet,
                boolean changeToFlagged, int totalMailCount) {

            scheduleTask(refreshMailListTask);
        }

        @Override
        public void onConversationMoveDone(int taskId, Set<String> threadIdSet, int destFolder,
                int totalMailCount) {

            scheduleTask(refreshMailListTask);

            // totalMailCount counts mails, not threads, so the toast reports how many messages
            // moved.
            CallbackToastUtils.showMoveDoneToast(getBoundActivity(), taskId, totalMailCount, destFolder);
        }

        @Override
        public void onConversationMoveFailed(int taskId, MailResultCode resultCode,
                Set<String> threadIdSet, int destFolder) {

            // The list is reloaded on failure too, since local rows may already have changed
            // before the server step failed.
            scheduleTask(refreshMailListTask);

            CallbackToastUtils.showMoveFailedToast(getBoundActivity());
        }

        @Override
        public void onConversationDeletedDone(int taskId, Set<String> threadIdSet, int totalMailCount) {

            scheduleTask(refreshMailListTask);

            // The folder passed is the one active when the callback runs, not the one the delete
            // started from.
            CallbackToastUtils.showDeleteDoneToast(getBoundActivity(), taskId, getActiveFolderSN(), totalMailCount);
        }
    };

    /**
     * Receives list load results. A result for a folder that is no longer active is dropped.
     */
    private MailListServiceCallback mailListServiceCallbackHandler = new MailListServiceCallback() {
        @Override
        public void onMailListLoaded(Cursor mailDataCursor, SyncInfo syncInfo, int unreadCount,
                boolean hasMoreTransaction, boolean moveToNextRange) {

            // A slow load for a previous folder can finish after the user switched folders.
            // Without this check, stale rows would replace the current list.
            if (isNotActiveFolder(syncInfo.getFolderSN())) {
                NLog.i("MailSync", "Ignore mail loaded callback. "
                        + "current active folder is " + getActiveFolderSN() +
                        " callback folder is " + syncInfo.getFolderSN());
                // The cursor is not handed to the container or manageCursor here, so it is closed
                // at this point.
                MailDBUtil.closeSilently(mailDataCursor);
                return;
            }

            // Stores the returned SyncInfo before notifying the container, so getActiveSyncInfo
            // already holds this state when the view reacts.
            setActiveSyncInfo(syncInfo);

            containerInterface.onMailListLoaded(mailDataCursor, syncInfo, getActiveFolderName(), unreadCount,
                    hasMoreTransaction, moveToNextRange);

            // Registers the cursor under the shared key after the container has received it.
            manageCursor(MANAGED_CURSOR_KEY_LIST, mailDataCursor);

            // The empty-list toast shows only when all three hold: no more transactions pending,
            // nothing left to sync, and the folder was synced with the server. A local-only empty
            // result stays silent.
            if (!hasMoreTransaction && syncInfo.hasNoMailToSync() && syncInfo.isRemotelySynced()) {
                showToast(R.string.maillist_load_no_mails, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onMailListLoadFailed(MailResultCode taskResultCode, SyncInfo syncInfo) {
            // Same active-folder filter as the success path. No cursor exists here, so nothing is
            // closed.
            if (isNotActiveFolder(syncInfo.getFolderSN())) {
                NLog.i("MailSync", "Ignore mail loaded callback. "
                        + "current active folder is " + getActiveFolderSN() +
                        " callback folder is " + syncInfo.getFolderSN());
                return;
            }

            containerInterface.onMailListLoadFailed(taskResultCode, syncInfo);
        }

    };

    /**
     * Receives per-mail results. The read and flag handlers post a MailReadPageEvent first, so an
     * open read page can show the same change, and then reload the list.
     */
    private MailServiceCallback mailServiceCallback = new MailServiceCallback() {
        @Override
        public void onLocalSetReadDone(int taskId, Set<MailID> changedIdSet,
                boolean changeToRead) {

            UIEventDispatcher.getInstance().post(
                    new MailReadPageEvent.MailStatusLocalChangedEvent(changedIdSet,
                            MailReadPageEvent.MailUpdateField.READ_FIELD, changeToRead));

            scheduleTask(refreshMailListTask);
        }

        @Override
        public void onLocalFlagedDone(int taskId, Set<MailID> changedIdSet,
                boolean changeToFlagged) {

            UIEventDispatcher.getInstance().post(
                    new MailReadPageEvent.MailStatusLocalChangedEvent(changedIdSet,
                            MailReadPageEvent.MailUpdateField.STAR_FIELD, changeToFlagged));

            scheduleTask(refreshMailListTask);
        }

        @Override
        public void onLocalDeletedDone(int taskId, Set<MailID> changedMailSet) {

            UIEventDispatcher.getInstance().post(
                    new MailReadPageEvent.MailLocalDeletedEvent(changedMailSet));

            scheduleTask(refreshMailListTask);

            // The toast count is the size of changedMailSet. For example, deleting 3 selected
            // mails shows a count of 3.
            CallbackToastUtils.showDeleteDoneToast(getBoundActivity(), taskId, getActiveFolderSN(), changedMailSet.size());
        }

        @Override
        public void onLocalSpamReportedDone(int taskId, Set<MailID> changedMailSet, Set<MailID> execludeMailIDs) {

            // execludeMailIDs is not used. Only changedMailSet sets the toast count.
            scheduleTask(refreshMailListTask);

            CallbackToastUtils.showReportSpamDoneToast(getBoundActivity(), taskId, changedMailSet.size());
        }
    };

    /**
     * Forwards sync mode changes for the active SyncInfo to the view. Changes for any other
     * SyncInfo are ignored.
     */
    private MailSyncStateCallback mailSyncStateCallback = new MailSyncStateCallback() {
        @Override
        public void onSyncModeChanged(SyncInfo syncInfo, MailSyncStateManager.SyncMode syncMode) {
            // The comparison uses equals against the current active SyncInfo, so it follows the
            // folder the presenter shows now.
            if (getActiveSyncInfo().equals(syncInfo)) {
                containerInterface.onSyncModeChanged(syncMode);
            }
        }
    };

    /**
     * A local reload only (no server sync), with moveToNextRange false so the current range is
     * kept. Many handlers share this one instance through scheduleTask.
     */
    private Runnable refreshMailListTask = new Runnable() {
        @Override
        public void run() {
            loadMailList(false);
        }
    };

    /**
     * The initial SyncInfo is built from the folder's SN in conversation mode, so a folder is
     * required. A null activeFolder fails on getFolderSN.
     */
    public ConversationGroupListPresenter(final Folder activeFolder,
            final ConversationService conversationService,
            final MailService mailService) {
        super(activeFolder, SyncInfo.createConversationSyncInfo(activeFolder.getFolderSN()));

        this.conversationService = conversationService;
        this.mailService = mailService;
    }

    /**
     * Rejects any object that is not a MailListContainerInterface, null included, with
     * IllegalArgumentException.
     */
    @Override
    public void attachContainerInterface(Object containerInterface) {
        if (containerInterface instanceof MailListContainerInterface == false) {
            throw new IllegalArgumentException(MailListBasePresenter.class.getCanonicalName()
                    + " does not support the interface : " + containerInterface);
        }

        this.containerInterface = (MailListContainerInterface) containerInterface;
    }

    /**
     * Unregisters the sync callback before swapping the container. The EMPTY container then takes
     * any list callbacks that still arrive.
     */
    @Override
    public void detachContainerInterface() {
        unregisterSyncStateCallbackIfNeed();

        containerInterface = MailListContainerInterface.EMPTY;
    }

    @Override
    public void onViewReady(final boolean recovered) {
        super.onViewReady(recovered);

        // Folders that do not use conversation view are handed off through
        // NotAppropriateFolderEvent, and nothing is loaded here.
        if (FolderUtils.needConversationView(getActiveFolderSN()) == false) {
            postEvent(new FragmentsEvent.NotAppropriateFolderEvent(getActiveFolder()));
        } else {
            containerInterface.onFolderChanged(getActiveFolder(), getActiveListFilter());

            // a recovered view only reloads local data; a fresh one also syncs
            if (recovered) {
                loadMailList(false);
            } else {
                loadAndSyncMailList(true);
            }
        }
    }

    @Override
    public void onViewBroughtToForeground() {
        super.onViewBroughtToForeground();

        // Each return to the foreground asks the service to resync the most recent part of the
        // list.
        resyncRecentMailList();
    }

    @Subscribe
    public void changeDisplayOption(FragmentsEvent.DisplayOptionChangedEvent event) {
        // Computed before changeActiveInfo, because afterwards the active SN and filter already
        // equal the event's. For example, the same folder SN with the same filter gives false.
        boolean isNewFolder =
                event.folder.getFolderSN() != getActiveFolderSN()
                        || event.listFilter != getActiveListFilter();
        if (!FolderUtils.needConversationView(event.folder.getFolderSN())) {

            postEvent(new FragmentsEvent.NotAppropriateFolderEvent(event.folder));

        } else {
            // The active info is replaced even when isNewFolder is false, but a reload only
            // follows a real change.
            changeActiveInfo(event.folder,
                    SyncInfo.createMailSyncInfo(event.folder.getFolderSN(), ListType.MODE_CONVERSATION,
                            ListFilter.FILTER_NONE));

            // reload only when the folder or filter actually changed
            if (isNewFolder) {
                containerInterface.onFolderChanged(getActiveFolder(), getActiveListFilter());

                loadAndSyncMailList(true);
            }
        }
    }

    @Subscribe
    public void refreshMailList(MailListEvent.RefreshMailListEvent refreshMailListEvent) {
        scheduleTask(refreshMailListTask);
    }

    /**
     * Only matching folders react. Their SyncInfo is reset first, so the following load or resync
     * starts from a cleared sync state.
     */
    @Subscribe
    public void refreshMailListIfMatched(MailListEvent.RefreshIfMatchedEvent event) {
        if (event.isMatched(getActiveFolderSN())) {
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
        // Virtual folders refresh on any folder data change, whatever folders the event lists.
        // Other folders refresh only when the event contains the active SN.
        if (FolderUtils.isVirtualFolder(getActiveFolderSN()) || event.contains(getActiveFolderSN())) {
            scheduleTask(refreshMailListTask);
        }
    }

    @Subscribe
    public void syncFolderListComplete(MailFolderEvent.SyncFolderListCompleteEvent event) {
        // Only a temp active folder is reloaded after the folder list sync, so it can be replaced
        // by its stored data.
        if (getActiveFolder().isTempFolder()) {
            new FolderLoadTask(getActiveFolderSN()).setOnTaskResultListener(new MailTask.OnTaskResultListener<Folder>() {
                @Override
                public void onTaskResult(int taskId, MailResultCode taskResultCode, Folder taskResultValue) {
                    // The event is posted only when the load succeeded and
                    // replaceActiveFolderIfEqual accepted the loaded folder.
                    if (taskResultCode.isSuccess() && replaceActiveFolderIfEqual(taskResultValue)) {
                        postEvent(new FragmentsEvent.ActiveFolderDataChanged(getActiveFolder()));
                    }
                }
            }).executeTask();
        }
    }

    @Subscribe
    public void syncMailList(MailListEvent.SyncMailListEvent syncMailListEvent) {
        // A manual sync clears the sync state before loading and syncing again.
        getActiveSyncInfo().reset();

        loadAndSyncMailList(true);
    }

    @Subscribe
    public void loadMoreMailList(MailListEvent.LoadMoreMailListEvent loadMoreMailListEvent) {
        // The event variant loads and syncs with moveToNextRange true. It does not call the
        // protected loadMoreMailList(boolean) below.
        loadAndSyncMailList(true);
    }

    @Subscribe
    public void setConvresationReadStatus(
            ConversationGroupEvent.ChangeConversationReadStatusEvent event) {
        // Works on whole conversation threads. The result arrives in
        // conversationServiceCallbackhandler.
        conversationService.setConversationGroupReadStatusAndSync(event.checkedIdSet,
                event.changeToRead, conversationServiceCallbackhandler);
    }

    @Subscribe
    public void setConversationFlagged(
            ConversationGroupEvent.FlagConversationListEvent flagConversationListEvent) {
        conversationService.setConversationGroupFlaggedStatusAndSync(flagConversationListEvent.checkedIdSet,
                flagConversationListEvent.changeToFlagged, conversationServiceCallbackhandler);
    }

    @Subscribe
    public void moveConversation(
            ConversationGroupEvent.MoveConversationListEvent moveMailListEvent) {

        // The fourth argument is false here, while deleteConversation passes true. The continually
        // flag comes from the event.
        conversationService.moveConversationGroupAndSync(moveMailListEvent.checkedMailSet,
                moveMailListEvent.destFolder, moveMailListEvent.continually,
                false,
                conversationServiceCallbackhandler);

    }

    @Subscribe
    public void deleteConversation(
            ConversationGroupEvent.DeleteConversationListEvent deleteMailListEvent) {
        // A delete is a move to folder number 4, with continually false and the fourth flag true.
        conversationService.moveConversationGroupAndSync(deleteMailListEvent.checkedMailSet, 4,
                false, true, conversationServiceCallbackhandler);
    }

    @Subscribe
    public void reportConversationSpam(
            ConversationGroupEvent.SpamReportConversationEvent spamReportConversationEvent) {
        // Spam reports go through MailService with per-mail IDs, so the result arrives in
        // mailServiceCallback and not in the conversation handler.
        mailService.reportSpamAndSync(spamReportConversationEvent.checkedIDSet,
                SpamReportViewType.TYPE_LIST, true, true, false, mailServiceCallback);
    }

    @Subscribe
    public void setMailReadStatus(MailEvent.ChangeReadStatusEvent changeReadStatusEvent) {
        // Per-mail events in the conversation list use MailService, so the read page is also told
        // of the change through mailServiceCallback.
        mailService.setReadStatusAndSync(changeReadStatusEvent.checkedIdSet,
                changeReadStatusEvent.changeToRead, true, true, mailServiceCallback);
    }

    @Subscribe
    public void setMailFlaggedStatus(MailEvent.FlaggedMailListEvent flagMailListEvent) {
        mailService.setFlaggedStatusAndSync(flagMailListEvent.checkedIdSet,
                flagMailListEvent.changeToFlagged, true, mailServiceCallback);
    }

    @Subscribe
    public void deleteMail(MailEvent.DeleteMailListEvent deleteMailListEvent) {
        // The delete's reversible flag comes from the event, and the destination is folder number
        // 4 as in deleteConversation.
        mailService.moveMailAndSync(deleteMailListEvent.checkedMailSet, 4,
                true, deleteMailListEvent.reversible, true, true, mailServiceCallback);
    }

    @Subscribe
    public void selectLandscapeMail(MailReadPageEvent.MailReadPageSelectedEvent event) {
        // In landscape layout, the list is told which mail the read page now shows, so it can
        // reflect that selection.
        containerInterface.onLandscapeMailReadDone(event.mailSN);
    }

    @Subscribe
    public void selectLandscapeMailLoaded(MailReadPageEvent.MailReadLandscapeMailLoadedEvent event) {
        // A landscape read may change a mail's state, so the list reloads after the read page
        // loads a mail.
        scheduleTask(refreshMailListTask);
    }

    /**************************mail load and sync*******************************/
    protected void loadAndSyncMailList(boolean moveToNextRange) {
        registerSyncStateCallbackIfNeed();
        conversationService.loadAndSyncConversationGroupList(getActiveSyncInfo(), moveToNextRange, mailListServiceCallbackHandler);
    }

    protected void syncMailList(boolean moveToNextRange) {
        registerSyncStateCallbackIfNeed();
        conversationService.syncConversationGroupList(getActiveSyncInfo(), moveToNextRange, mailListServiceCallbackHandler);
    }

    protected void loadMailList(boolean moveToNextRange) {
        registerSyncStateCallbackIfNeed();
        conversationService.loadConversationGroupList(getActiveSyncInfo(), moveToNextRange, mailListServiceCallbackHandler);
    }

    protected void loadMoreMailList(boolean moveToNextRange) {
        registerSyncStateCallbackIfNeed();
        // Calls the same service method as syncMailList(boolean).
        conversationService.syncConversationGroupList(getActiveSyncInfo(), moveToNextRange, mailListServiceCallbackHandler);
    }

    protected void resyncRecentMailList() {
        registerSyncStateCallbackIfNeed();
        conversationService.resyncRecentConversationGroupList(getActiveSyncInfo(), mailListServiceCallbackHandler);
    }

    /**************************sync state callback*******************************/

    private void registerSyncStateCallbackIfNeed() {
        // Repeated loads keep a single registration. The flag is cleared only by
        // unregisterSyncStateCallbackIfNeed.
        if (syncStateCallbackRegistered == false) {
            conversationService.registerSyncStateCallback(mailSyncStateCallback);
            syncStateCallbackRegistered = true;
        }
    }

    private void unregisterSyncStateCallbackIfNeed() {
        // Safe to call when nothing is registered. Detach can then run before any load without
        // calling the service.
        if (syncStateCallbackRegistered) {
            conversationService.unregisterSyncStateCallback(mailSyncStateCallback);
            syncStateCallbackRegistered = false;
        }
    }
}
