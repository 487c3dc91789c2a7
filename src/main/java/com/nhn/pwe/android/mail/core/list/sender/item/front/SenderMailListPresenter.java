/*
 * Shows the mail list of one sender inside the active folder, either as a plain listing or from
 * search results, as chosen by fromSearch. Otto bus events (@Subscribe) turn user actions into
 * calls on the mail service or the sender service. Their callbacks update the container interface,
 * post read-page events, show toasts and schedule refreshMailListTask, which reloads local data
 * without moving the range. Loaded cursors for the active folder replace the active SyncInfo, go
 * to the container and are managed under one key; results for any other folder are dropped. Every
 * load or sync path first registers a sync-state callback once, and detaching unregisters it.
 */
package com.nhn.pwe.android.mail.core.list.sender.item.front;

import android.database.Cursor;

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
import com.nhn.pwe.android.mail.core.common.service.stats.StatsService;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.folder.front.MailFolderEvent;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListBasePresenter;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListContainerInterface;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListEvent;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.list.mail.model.SpamReportViewType;
import com.nhn.pwe.android.mail.core.list.mail.service.MailListService;
import com.nhn.pwe.android.mail.core.list.mail.service.MailListServiceCallback;
import com.nhn.pwe.android.mail.core.list.sender.group.service.SenderListService;
import com.nhn.pwe.android.mail.core.list.sender.group.service.SenderListServiceCallback;
import com.nhn.pwe.android.mail.core.read.front.MailReadPageEvent;
import com.squareup.otto.Subscribe;

import java.util.HashSet;
import java.util.Set;

public class SenderMailListPresenter extends MailListBasePresenter {
	/**
	 * Key passed to manageCursor for every loaded list cursor, so each load registers its cursor
	 * under the same key.
	 */
	private static final String MANAGED_CURSOR_KEY_LIST = "cursorKeySpecificMailList";
	
	/**
	 * When true, every load and sync path calls the search variants of the sender service instead
	 * of the folder-listing variants.
	 */
	private boolean fromSearch;
	
	/**
	 * Makes sure the sync-state callback is registered at most once between detaches. It is set by
	 * registerSyncStateCallbackIfNeed and cleared by unregisterSyncStateCallbackIfNeed.
	 */
	private boolean syncStateCallbackRegistered = false;
	
	/**
	 * Used as the list title when non-empty; otherwise senderAddress is shown instead (see
	 * onSenderMailListLoaded).
	 */
	private String senderName = "";
	
	/**
	 * The single sender that every load, sync and whole-sender action targets.
	 */
	private String senderAddress = "";
	
	private SenderListService senderListService;
	
	private MailListService mailListService;
	
	private MailService mailService;
	
	private StatsService statsService;
	
	public SenderMailListPresenter(
			Folder activeFolder,
			boolean fromSearch,
			String senderName, String senderAddress,
			SenderListService senderListService,
			MailListService mailListService,
			MailService mailService,
			StatsService statsService) {
		// The sync info is built from the folder SN, the sender address and the search flag, and
		// its folder SN is later compared against the active folder to accept or drop callbacks.
		super(activeFolder, SyncInfo.createSenderMailSyncInfo(activeFolder.getFolderSN(), senderAddress, fromSearch));
		
		this.fromSearch = fromSearch;
		this.senderName = senderName;
		this.senderAddress = senderAddress;
		this.senderListService = senderListService;
		this.mailListService = mailListService;
		this.mailService = mailService;
		this.statsService = statsService;
	}
	
	@Override
	public void attachContainerInterface(Object containerInterface) {
		// A null argument also fails the instanceof check, so it throws IllegalArgumentException
		// too.
		if(containerInterface instanceof MailListContainerInterface == false) 
			throw new IllegalArgumentException(MailListBasePresenter.class.getCanonicalName() + " does not support the interface : " + containerInterface);
		
		this.containerInterface = (MailListContainerInterface)containerInterface;
	}
	
	@Override
	public void detachContainerInterface() {
		// Unregistering first stops sync-mode changes from reaching the old container. Callbacks
		// arriving after this go to the EMPTY placeholder instead of the detached view.
		unregisterSyncStateCallbackIfNeed();
		containerInterface = MailListContainerInterface.EMPTY;
	}
	
	@Override
	public void onViewReady(boolean recovered) {
		super.onViewReady(recovered);
		
		containerInterface.onFolderChanged(getActiveFolder(), getActiveListFilter());
		
		// A recovered view only reloads local data without advancing the range, while a fresh view
		// loads, syncs and moves to the next range.
		if(recovered) {
			loadMailList(false);
		} else {
			loadAndSyncMailList(true);
		}
	}
	
	@Override
	public void onViewBroughtToForeground() {
		super.onViewBroughtToForeground();
		
		// Every return to the foreground resyncs the most recent mail for this sender.
		resyncRecentSenderMailList();
	}
	
	@Subscribe
	public void refreshMailList(MailListEvent.RefreshMailListEvent event) {
		// The refresh is queued through scheduleTask rather than run directly; the task ends in
		// loadMailList(false).
		scheduleTask(refreshMailListTask);
	}

	@Subscribe
	public void refreshMailListIfMatched(MailListEvent.RefreshIfMatchedEvent event) {
		// Only matching events act. The sync info is reset before either a recent resync or a
		// local reload, depending on needResync.
		if (event.isMatched(getActiveFolderSN())) {
			getActiveSyncInfo().reset();
			if (event.needResync) {
				resyncRecentSenderMailList();
			} else {
				scheduleTask(refreshMailListTask);
			}
		}
	}
	
	@Subscribe
	public void folderDataChanged(FragmentsEvent.FolderDataChangedEvent event) {
		// A virtual active folder refreshes on every folder data change; a real one only when the
		// event contains its SN.
		if(FolderUtils.isVirtualFolder(getActiveFolderSN()) || event.contains(getActiveFolderSN())) {
			scheduleTask(refreshMailListTask);
		}
	}
	
	@Subscribe
	public void syncFolderListComplete(MailFolderEvent.SyncFolderListCompleteEvent event) {
		// Only a temporary active folder is reloaded after the folder list syncs. The load runs as
		// a task and a failed result is ignored.
		if(getActiveFolder().isTempFolder()) {
			new FolderLoadTask(getActiveFolderSN())
				.setOnTaskResultListener(new MailTask.OnTaskResultListener<Folder>() {
			
					@Override
					public void onTaskResult(int taskId, MailResultCode taskResultCode, Folder taskResultValue) {
						if(taskResultCode.isSuccess() == false) 
							return;
						
						// The folder-changed event is posted only when replaceActiveFolderIfEqual
						// reports that the active folder was replaced.
						if(replaceActiveFolderIfEqual(taskResultValue)) {
							postEvent(new FragmentsEvent.ActiveFolderDataChanged(getActiveFolder()));
						}
					}
				})
				.executeTask();
		}
	}
	
	@Subscribe
	public void syncMailList(MailListEvent.SyncMailListEvent event) {
		syncMailList(true);
	}
	
	@Subscribe
	public void loadMoreMailList(MailListEvent.LoadMoreMailListEvent event) {
		loadMoreMailList(true);
	}
	
	@Subscribe
	public void setReadStatus(MailEvent.ChangeReadStatusEvent event) {
		// Per-mail actions report to mailServiceCallbackhandler, whose local-done callbacks update
		// the view and schedule a refresh.
		mailService.setReadStatusAndSync(event.checkedIdSet, event.changeToRead, true, false, mailServiceCallbackhandler);
	}

	@Subscribe
	public void setAllReadStatus(SenderMailListEvent.ChangeSenderReadStatusEvent event) {
		// Whole-sender actions wrap the one senderAddress in a set for the sender service. Results
		// go to senderListServiceCallbackHandler.
		Set<String> targetSenderSet = new HashSet<String>();
		targetSenderSet.add(senderAddress);
		
		// The boolean argument is fixed to true here, whatever the event carries.
		senderListService.setReadStatusAndSync(getActiveFolderSN(), targetSenderSet, true, senderListServiceCallbackHandler);
	}
	
	@Subscribe
	public void setFlaggedStatus(MailEvent.FlaggedMailListEvent event) {
		mailService.setFlaggedStatusAndSync(event.checkedIdSet, event.changeToFlagged, true, mailServiceCallbackhandler);
		// The stats string is sent right after the request is issued, not after it completes.
		statsService.sendNclicks("lsm.star");
	}
	
	@Subscribe
	public void moveMails(MailEvent.MoveMailListEvent event) {
		// The continually flag picks moveMailAndSyncContinually; otherwise moveMailAndSync runs
		// with fixed flag values.
		if(event.continually) {
			mailService.moveMailAndSyncContinually(event.checkedMailSet, event.destFolder, mailServiceCallbackhandler);
		} else {
			mailService.moveMailAndSync(event.checkedMailSet, event.destFolder, true, false, false, false, mailServiceCallbackhandler);
		}
	}
	
	@Subscribe
	public void moveAllMails(SenderMailListEvent.MoveSenderEvent event) {
		Set<String> targetSenderSet = new HashSet<String>();
		targetSenderSet.add(senderAddress);
		
		senderListService.moveAndSync(getActiveFolderSN(), targetSenderSet, event.destFolder, false, senderListServiceCallbackHandler);
	}
	
	@Subscribe
	public void deleteMails(MailEvent.DeleteMailListEvent event) {
		// In a permanent-deletion folder the mails are deleted outright. Anywhere else they are
		// moved to folder SN 4, passing the event's reversible flag.
		if(FolderUtils.isPermanentDeletionFolder(getActiveFolderSN())) {
			mailService.deleteMailAndSync(event.checkedMailSet, getActiveFolderSN(), mailServiceCallbackhandler);
		} else {
			mailService.moveMailAndSync(event.checkedMailSet, 4, true, event.reversible, false, true, mailServiceCallbackhandler);
		}
	}
	
	@Subscribe
	public void deleteAllMails(SenderMailListEvent.DeleteSenderEvent event) {
		Set<String> targetSenderSet = new HashSet<String>();
		targetSenderSet.add(senderAddress);
		
		// Same split as deleteMails, applied to every mail of this sender at once.
		if(FolderUtils.isPermanentDeletionFolder(getActiveFolderSN())) {
			senderListService.deleteAndSync(getActiveFolderSN(), targetSenderSet, senderListServiceCallbackHandler);
		} else {
			senderListService.moveAndSync(getActiveFolderSN(), targetSenderSet, 4, true, senderListServiceCallbackHandler);
		}
	}

	@Subscribe
	public void reportSpam(MailEvent.SpamReportEvent event) {
		mailService.reportSpamAndSync(event.checkedIDSet, SpamReportViewType.TYPE_LIST, event.changeToSpammed, true, false, mailServiceCallbackhandler);
	}

	@Subscribe
	public void resendPendingMails(MailListEvent.ResendingMailEvent event) {
		// Resending needs only the application context and the mail SN; no list refresh is
		// scheduled here.
		MailSendService.sendMail(getApplicationContext(), event.mailSN);
	}
	
	@Subscribe
	public void selectLandscapeMail(MailReadPageEvent.MailReadPageSelectedEvent event) {
		containerInterface.onLandscapeMailReadDone(event.mailSN);
	}
	
	@Subscribe
	public void selectLandscapeMailLoaded(MailReadPageEvent.MailReadLandscapeMailLoadedEvent event) {
		scheduleTask(refreshMailListTask);
	}

	/**
	 * Used for a fresh view: the container gets the sender name and address before the
	 * load-and-sync request starts.
	 */
	protected void loadAndSyncMailList(boolean moveToNextRange) {
		registerSyncStateCallbackIfNeed();
		
		containerInterface.onSenderAddressChanged(senderName, senderAddress);
		
		if (fromSearch) {
			senderListService.searchAndSyncSenderMailList(
					senderAddress, getActiveSyncInfo(), moveToNextRange, mailListServiceCallbackHandler);
		} else {
			senderListService.loadAndSyncSenderMailList(
					senderAddress, getActiveSyncInfo(), moveToNextRange, mailListServiceCallbackHandler);
		}
	}
	
	/**
	 * Resets the active sync info before syncing, unlike loadMoreMailList, which carries on with
	 * the current one.
	 */
	protected void syncMailList(boolean moveToNextRange) {
		registerSyncStateCallbackIfNeed();
		
		getActiveSyncInfo().reset();
		if (fromSearch) {
			senderListService.searchAndSyncSenderMailList(
					senderAddress, getActiveSyncInfo(), moveToNextRange, mailListServiceCallbackHandler);
		} else {
			senderListService.syncSenderMailList(
					senderAddress, getActiveSyncInfo(), moveToNextRange, mailListServiceCallbackHandler);
		}
	}
	
	/**
	 * Local-only load, used by refreshMailListTask and by recovered views; it also re-sends the
	 * sender to the container.
	 */
	protected void loadMailList(boolean moveToNextRange) {
		registerSyncStateCallbackIfNeed();

		containerInterface.onSenderAddressChanged(senderName, senderAddress);

		if (fromSearch) {
			senderListService.searchSenderMailList(
					senderAddress, getActiveSyncInfo(), moveToNextRange, mailListServiceCallbackHandler);
		} else {
			senderListService.loadSenderMailList(
					senderAddress, getActiveSyncInfo(), moveToNextRange, mailListServiceCallbackHandler);
		}
	}
	
	/**
	 * Issues the same service calls as syncMailList but keeps the current sync info, so the
	 * request continues from the existing state.
	 */
	protected void loadMoreMailList(boolean moveToNextRange) {
		registerSyncStateCallbackIfNeed();
		
		if (fromSearch) {
			senderListService.searchAndSyncSenderMailList(
					senderAddress, getActiveSyncInfo(), moveToNextRange, mailListServiceCallbackHandler);
		} else {
			senderListService.syncSenderMailList(
					senderAddress, getActiveSyncInfo(), moveToNextRange, mailListServiceCallbackHandler);
		}
	}
	
	/**
	 * Takes no moveToNextRange argument, unlike the other load paths.
	 */
	protected void resyncRecentSenderMailList() {
		registerSyncStateCallbackIfNeed();
		
		if (fromSearch) {
			senderListService.resyncRecentSenderSearchedMailList(
					senderAddress, getActiveSyncInfo(), mailListServiceCallbackHandler);
		} else {
			senderListService.resyncRecentSenderMailList(
					senderAddress, getActiveSyncInfo(), mailListServiceCallbackHandler);
		}
	}
	
	/**
	 * Each local-done callback updates the container and schedules a refresh. Read, star, move and
	 * delete also post a read-page event through UIEventDispatcher, and move, delete and spam
	 * results show a toast.
	 */
	private MailServiceCallback mailServiceCallbackhandler = new MailServiceCallback() {
		
		@Override
		public void onLocalSetReadDone(int taskId, Set<MailID> changedIdSet, boolean changeToRead) {
			containerInterface.onChangeReadStatusDone(changedIdSet, changeToRead);
			UIEventDispatcher.getInstance().post(new MailReadPageEvent.MailStatusLocalChangedEvent(changedIdSet, MailReadPageEvent.MailUpdateField.READ_FIELD, changeToRead));
			scheduleTask(refreshMailListTask);
		}
		
		@Override
		public void onLocalFlagedDone(int taskId, Set<MailID> changedIdSet, boolean changeToFlagged) {
			containerInterface.onFlagedDone(changedIdSet, changeToFlagged);
			UIEventDispatcher.getInstance().post(new MailReadPageEvent.MailStatusLocalChangedEvent(changedIdSet, MailReadPageEvent.MailUpdateField.STAR_FIELD, changeToFlagged));
			scheduleTask(refreshMailListTask);
		}

		@Override
		public void onLocalMoveDone(int taskId, Set<MailID> changedIdSet, int destFolderSN) {
			containerInterface.onMoveDone(changedIdSet, destFolderSN);
			UIEventDispatcher.getInstance().post(new MailReadPageEvent.MailLocalMovedEvent(changedIdSet, destFolderSN));
			
			// The toast gets the number of changed ids; moving 3 mails passes 3.
			CallbackToastUtils
				.showMoveDoneToast(getBoundActivity(), taskId, changedIdSet.size(), destFolderSN);
			scheduleTask(refreshMailListTask);
		}

		@Override
		public void onLocalDeletedDone(int taskId, Set<MailID> changedMailSet) {
			containerInterface.onDeletedDone(changedMailSet);
			UIEventDispatcher.getInstance().post(new MailReadPageEvent.MailLocalDeletedEvent(changedMailSet));

			CallbackToastUtils
				.showDeleteDoneToast(getBoundActivity(), taskId, getActiveFolderSN(), changedMailSet.size());

			scheduleTask(refreshMailListTask);
		}

		@Override
		public void onLocalSpamReportedDone(int taskId, Set<MailID> changedMailSet, Set<MailID> execludeMailIds) {
			containerInterface.onReportSpamDone(changedMailSet);
			CallbackToastUtils.showReportSpamDoneToast(
					getBoundActivity(), taskId, changedMailSet.size());
			scheduleTask(refreshMailListTask);
		}

		@Override
		public void onLocalSpamCanceledDone(int taskId, Set<MailID> changedMailSet, Set<MailID> execludeMailIds) {
			containerInterface.onCancelSpamDone(changedMailSet);
			CallbackToastUtils.showCancelSpamDoneToast(
					getBoundActivity(), taskId, changedMailSet.size());
			scheduleTask(refreshMailListTask);
		}

	};
	
	private MailListServiceCallback mailListServiceCallbackHandler = new MailListServiceCallback() {
		
		@Override
		public void onSenderMailListLoaded(Cursor mailDataCursor, SyncInfo syncInfo, String specificAddress,
				int unreadCount, boolean hasMoreTransaction, boolean moveToNextRange) {
			// A result for a folder other than the active one is logged and its cursor closed
			// here. That cursor is neither handed to the container nor managed.
			if(isNotActiveFolder(syncInfo.getFolderSN())) {
				NLog.i("MailSync", "Ignore mail loaded callback. current active folder is " 
						+ getActiveFolderSN() + " callback folder is " + syncInfo.getFolderSN());
				MailDBUtil.closeSilently(mailDataCursor);
			} else {
				// The returned sync info is adopted so later pages, resets and the sync-mode
				// comparison use it.
				setActiveSyncInfo(syncInfo);
				containerInterface.onMailListLoaded(
						mailDataCursor, syncInfo, 
						Utils.getFirstNotEmptyString(senderName, senderAddress),
						unreadCount, hasMoreTransaction, moveToNextRange);
				// The cursor is handed to manageCursor only after the container has received it.
				manageCursor(MANAGED_CURSOR_KEY_LIST, mailDataCursor);
				
				// The no-mails toast needs all three: no more transactions, nothing left to sync,
				// and a completed remote sync.
				if(hasMoreTransaction == false && syncInfo.hasNoMailToSync()
						&& syncInfo.isRemotelySynced()) {
					showToast(R.string.maillist_load_no_mails, 0);
				}
			}
		}
		
		@Override
		public void onSenderMailListLoadingFailed(MailResultCode taskResultCode, SyncInfo syncInfo, String specificAddress) {
			// For the active folder a failure produces no view update; only a mismatched folder is
			// logged.
			if(isNotActiveFolder(syncInfo.getFolderSN())) {
				NLog.i("MailSync", "Ignore mail loaded callback. current active folder is " 
						+ getActiveFolderSN() + " callback folder is " + syncInfo.getFolderSN());
			}
		}
		

	};
	
	/**
	 * Successful sender-wide read, delete and move results schedule a refresh; delete and move
	 * also show a toast.
	 */
	private SenderListServiceCallback senderListServiceCallbackHandler = new SenderListServiceCallback() {

		@Override
		public void onSetReadStatusDone(int taskId, Set<String> senders, boolean readStatus) {
			scheduleTask(refreshMailListTask);
		}

		@Override
		public void onSetReadStatusFailed(int taskId, MailResultCode taskResultCode, Set<String> senders, boolean readStatus) {}

		@Override
		public void onDeleteDone(int taskId, Set<String> senders, int totalMailCount) {
			scheduleTask(refreshMailListTask);

            // A positive count shows the per-count delete toast; a count of 0 shows the delete-all
            // toast instead.
            if(totalMailCount > 0) {
                CallbackToastUtils.showDeleteDoneToast(getBoundActivity(), taskId, getActiveFolderSN(), totalMailCount);
            } else {
                CallbackToastUtils.showDeleteAllDoneToast(getBoundActivity(), taskId, getActiveFolderSN(), totalMailCount);
            }
		}

		@Override
		public void onDeleteFailed(int taskId, MailResultCode taskResultCode, Set<String> senders, int totalMailCount) {}
		
		@Override
		public void onMoveDone(int taskId, Set<String> senders, int destFolderSN, int totalMailCount) {
			scheduleTask(refreshMailListTask);

            // Same count rule as onDeleteDone: 0 selects showMoveAllDoneToast, which gets no
            // destination folder.
            if(totalMailCount > 0) {
                CallbackToastUtils.showMoveDoneToast(getBoundActivity(), taskId, totalMailCount, destFolderSN);
            } else {
                CallbackToastUtils.showMoveAllDoneToast(getBoundActivity(), taskId, totalMailCount);
            }
		}

		@Override
		public void onMoveFailed(int taskId, MailResultCode taskResultCode, Set<String> senders, int destFolderSN, int totalMailCount) {
		}
	};
	
	private MailSyncStateCallback mailSyncStateCallback = new MailSyncStateCallback() {
		
		@Override
		public void onSyncModeChanged(SyncInfo syncInfo, MailSyncStateManager.SyncMode syncMode) {
			// Only changes for the active sync info, compared with SyncInfo.equals, reach the
			// container.
			if(getActiveSyncInfo().equals(syncInfo)) {
				containerInterface.onSyncModeChanged(syncMode);
			}
		}
	};
	
	/**
	 * Runs at the start of every load and sync path. The first call registers; later calls do
	 * nothing until the callback is unregistered on detach.
	 */
	private void registerSyncStateCallbackIfNeed() {
		if(syncStateCallbackRegistered == false) {
			senderListService.registerSyncStateCallback(mailSyncStateCallback);
			syncStateCallbackRegistered = true;
		}
	}

	private void unregisterSyncStateCallbackIfNeed() {
		if(syncStateCallbackRegistered) {
			senderListService.unregisterSyncStateCallback(mailSyncStateCallback);
			syncStateCallbackRegistered = false;
		}
	}
	
	/**
	 * Runnable queued by events and callbacks. It passes false, so a refresh reloads the current
	 * range instead of advancing to the next one.
	 */
	private Runnable refreshMailListTask = new Runnable() {
		
		@Override
		public void run() {
			loadMailList(false);
		}
	};
}
