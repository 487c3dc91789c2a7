/*
 * Presenter for a mail list screen. It turns event-bus messages from the UI into calls on the mail
 * services and sends the results back to the attached container. List loads go through
 * mailListService with mailListServiceCallbackHandler, which drops results for a folder that is no
 * longer active and otherwise hands the cursor to the container and to manageCursor. Mail actions
 * (read, star, move, delete, spam) go through mailService with mailServiceCallbackhandler, which
 * updates the container, shows toasts and schedules a local refresh. The presenter keeps three
 * pieces of state: containerInterface, the active folder and sync info held by the base class, and
 * a flag that makes sync-state callback registration happen once per attach.
 */
package com.nhn.pwe.android.mail.core.list.mail.front;

import android.database.Cursor;
import android.widget.Toast;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.activity.ListFilter;
import com.nhn.pwe.android.mail.core.activity.ListType;
import com.nhn.pwe.android.mail.core.common.attach.AttachmentThumbnailEvent;
import com.nhn.pwe.android.mail.core.common.attach.AttachmentThumbnailService;
import com.nhn.pwe.android.mail.core.common.attach.thumbnail.ThumbnailCacheKey;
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
import com.nhn.pwe.android.mail.core.folder.front.MailFolderEvent;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.list.mail.model.SpamReportViewType;
import com.nhn.pwe.android.mail.core.list.mail.service.MailListService;
import com.nhn.pwe.android.mail.core.list.mail.service.MailListServiceCallback;
import com.nhn.pwe.android.mail.core.read.front.MailReadPageEvent;
import com.squareup.otto.Subscribe;

import java.util.Set;

public class MailListPresenter extends MailListBasePresenter {
	/**
	 * Key under which each accepted list cursor is passed to manageCursor; every load uses this
	 * same key.
	 */
	private static final String MANAGED_CURSOR_KEY_LIST = "cursorKeyNormalMailList";

	private final MailService mailService;
	private final MailListService mailListService;
	private final StatsService statsService;
	private final AttachmentThumbnailService attachmentThumbnailService;
	/**
	 * Set by registerSyncStateCallbackIfNeed and cleared by unregisterSyncStateCallbackIfNeed, so
	 * the service gets mailSyncStateCallback at most once until the next detach.
	 */
	private boolean syncStateCallbackRegistered = false;

	/**
	 * Starts as EMPTY and goes back to EMPTY on detach, so callbacks that arrive while no view is
	 * attached still have an object to call instead of null.
	 */
	protected MailListContainerInterface containerInterface = MailListContainerInterface.EMPTY;

	/**
	 * Shared by every mailService request in this class. Each local-done method updates the
	 * container first. The read, star, move and delete paths then post a read-page event, and
	 * every path ends by scheduling a local reload of the list.
	 */
	private MailServiceCallback mailServiceCallbackhandler = new MailServiceCallback() {
		@Override
		public void onLocalSetReadDone(int taskId, Set<MailID> changedIdSet, boolean changeToRead) {
			containerInterface.onChangeReadStatusDone(changedIdSet, changeToRead);

			// 속달 업무 완료 후 MAIL_READ 페이지에 정상적으로 반영하기 위하여 해당 이벤트를 전송한다.
			UIEventDispatcher.getInstance().post(new MailReadPageEvent.MailStatusLocalChangedEvent(changedIdSet,
				MailReadPageEvent.MailUpdateField.READ_FIELD, changeToRead));
			// refreshMailListTask calls loadMailList(false), so the list is queried again without
			// starting a server sync.
			scheduleTask(refreshMailListTask);
		}

		@Override
		public void onLocalFlagedDone(int taskId, Set<MailID> changedIdSet, boolean changeToFlagged) {
			containerInterface.onFlagedDone(changedIdSet, changeToFlagged);

			// 속달 업무 완료 후 MAIL_READ 페이지에 정상적으로 반영하기 위하여 해당 이벤트를 전송한다.
			UIEventDispatcher.getInstance().post(new MailReadPageEvent.MailStatusLocalChangedEvent(changedIdSet,
				MailReadPageEvent.MailUpdateField.STAR_FIELD, changeToFlagged));
			scheduleTask(refreshMailListTask);
		}

		@Override
		public void onLocalMoveDone(int taskId, Set<MailID> changedIdSet, int destFolderSN) {
			containerInterface.onMoveDone(changedIdSet, destFolderSN);

			// 속달 업무 완료 후 MAIL_READ 페이지에 정상적으로 반영하기 위하여 해당 이벤트를 전송한다.
			UIEventDispatcher.getInstance().post(new MailReadPageEvent.MailLocalMovedEvent(changedIdSet, destFolderSN));
			// The toast count comes from changedIdSet.size(); for example, moving three mails
			// passes 3.
			CallbackToastUtils.showMoveDoneToast(getBoundActivity(), taskId, changedIdSet.size(), destFolderSN);
			scheduleTask(refreshMailListTask);
		}

		@Override
		public void onRemoteMoveFailed(int taskId, MailResultCode resultCode, Set<MailID> changedMailSet,
			int destFolderSN, boolean continually) {
			// Only a failure in a continual move shows a toast here; a failed single remote move
			// produces no feedback from this handler.
			if (continually) {
				CallbackToastUtils.showMoveContinuallyFailedToast(getBoundActivity());
			}
		}

		@Override
		public void onLocalDeletedDone(int taskId, Set<MailID> changedIdSet) {
			containerInterface.onDeletedDone(changedIdSet);
			// getActiveFolderSN() is read when the callback runs, not when the delete was
			// requested, so the toast reflects whichever folder is active at that moment.
			CallbackToastUtils.showDeleteDoneToast(getBoundActivity(), taskId, getActiveFolderSN(),
				changedIdSet.size());

			// 속달 업무 완료 후 MAIL_READ 페이지에 정상적으로 반영하기 위하여 해당 이벤트를 전송한다.
			UIEventDispatcher.getInstance().post(new MailReadPageEvent.MailLocalDeletedEvent(changedIdSet));
			scheduleTask(refreshMailListTask);
		}

		@Override
		public void onLocalSpamReportedDone(int taskId, Set<MailID> changedMailSet, Set<MailID> execludeMailIds) {
			// The spam paths post no read-page event, and they ignore the excluded-ID set passed
			// in.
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

	/**
	 * Receives the results of every load, sync and resync started by this presenter.
	 */
	private MailListServiceCallback mailListServiceCallbackHandler = new MailListServiceCallback() {
		@Override
		public void onMailListLoaded(Cursor mailDataCursor, SyncInfo syncInfo, int unreadCount,
			boolean hasMoreTransaction, boolean moveToNextRange) {

			// A load can finish after the user has switched folders. Its cursor is closed here
			// because it never reaches the container or manageCursor.
			if (isNotActiveFolder(syncInfo.getFolderSN())) {
				NLog.i("MailSync", "Ignore mail loaded callback. current active folder is "
					+ getActiveFolderSN() + " callback folder is " + syncInfo.getFolderSN());
				MailDBUtil.closeSilently(mailDataCursor);
				return;
			}

			// The returned sync info replaces the active one before the container sees the data,
			// so later equality checks in mailSyncStateCallback compare against this load.
			setActiveSyncInfo(syncInfo);
			containerInterface.onMailListLoaded(mailDataCursor, syncInfo, getActiveFolderName(),
				unreadCount, hasMoreTransaction, moveToNextRange);
			manageCursor(MANAGED_CURSOR_KEY_LIST, mailDataCursor);

			// 새로온 메일이 하나도 없을때는 Toast Message를 표시해준다.
			if (!hasMoreTransaction && syncInfo.hasNoMailToSync() && syncInfo.isRemotelySynced()) {
				showToast(R.string.maillist_load_no_mails, Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onMailListLoadFailed(MailResultCode taskResultCode, SyncInfo syncInfo) {
			// A failure for a folder that is no longer active is dropped; there is no cursor to
			// close on this path.
			if (isNotActiveFolder(syncInfo.getFolderSN())) {
				NLog.i("MailSync", "Ignore mail loaded callback. current active folder is "
					+ getActiveFolderSN() + " callback folder is " + syncInfo.getFolderSN());
				return;
			}

			containerInterface.onMailListLoadFailed(taskResultCode, syncInfo);
		}
	};

	private MailSyncStateCallback mailSyncStateCallback = new MailSyncStateCallback() {
		@Override
		public void onSyncModeChanged(SyncInfo syncInfo, MailSyncStateManager.SyncMode syncMode) {
			// The equality check against the active sync info ignores mode changes that belong to
			// other folders or filters.
			if (getActiveSyncInfo().equals(syncInfo)) {
				containerInterface.onSyncModeChanged(syncMode);
			}
		}
	};

	private AttachmentThumbnailService.AttachmentThumbnailServiceCallback thumbnailServiceCallback = new AttachmentThumbnailService.AttachmentThumbnailServiceCallback() {
		@Override
		public void onThumbnailGenerated(ThumbnailCacheKey cacheKey) {
			// Only the mail SN is taken from the key, so the container refreshes the whole mail
			// the thumbnail belongs to.
			containerInterface.onAttachmentLoaded(cacheKey.getMailSN());
		}

		@Override
		public void onThumbnailNotExist(ThumbnailCacheKey cacheKey) {
			// TODO 대표 이미지 로딩 실패..
		}
	};

	/**
	 * Every refresh trigger schedules this same Runnable instance, and it always performs a local
	 * load without moving to the next range.
	 */
	private Runnable refreshMailListTask = new Runnable() {
		public void run() {
			loadMailList(false);
		}
	};

	public MailListPresenter(Folder activeFolder, ListFilter activeListFilter, MailService mailService,
		MailListService mailListService, StatsService statsService,
		AttachmentThumbnailService attachmentThumbnailService) {
		// The sync info is built in MODE_TIME from the folder SN and the filter;
		// changeDisplayOption builds it the same way.
		super(activeFolder, SyncInfo.createMailSyncInfo(activeFolder.getFolderSN(),
			ListType.MODE_TIME, activeListFilter));
		this.mailService = mailService;
		this.mailListService = mailListService;
		this.statsService = statsService;
		this.attachmentThumbnailService = attachmentThumbnailService;
	}

	@Override
	public void attachContainerInterface(Object containerInterface) {
		// Any other object type is rejected with IllegalArgumentException, and the message names
		// the base presenter class.
		if (containerInterface instanceof MailListContainerInterface == false) {
			throw new IllegalArgumentException(MailListBasePresenter.class.getCanonicalName()
				+ " does not support the interface : " + containerInterface);
		}

		this.containerInterface = (MailListContainerInterface)containerInterface;
	}

	@Override
	public void detachContainerInterface() {
		// The sync-state callback is unregistered before the container is swapped for EMPTY, so
		// the service stops reporting mode changes for a view that is gone.
		unregisterSyncStateCallbackIfNeed();
		containerInterface = MailListContainerInterface.EMPTY;
	}

	@Override
	public void onViewReady(boolean recovered) {
		super.onViewReady(recovered);

		containerInterface.onFolderChanged(getActiveFolder(), getActiveListFilter());
		// A recovered view only reloads local data. A fresh view loads and syncs, then refreshes a
		// temporary active folder.
		if (recovered) {
			loadMailList(false);
		} else {
			loadAndSyncMailList(true);
			reloadActiveFolderIfNeed();
		}
	}

	@Override
	public void onViewBroughtToForeground() {
		super.onViewBroughtToForeground();
		resyncRecentMailList();
	}

	@Subscribe
	public void changeDisplayOption(FragmentsEvent.DisplayOptionChangedEvent event) {
		// Both comparisons must run before changeActiveInfo, because afterwards the event and the
		// active values would always match. The active info is replaced even when nothing changed,
		// but the reload happens only on a change. For example, same folder with a different
		// filter sets the flag, so the list reloads and syncs.
		boolean displayOptionChanged = false;
		if (FolderUtils.notEquals(event.folder, getActiveFolder())) {
			displayOptionChanged = true;
		} else if (event.listFilter != getActiveListFilter()) {
			displayOptionChanged = true;
		}

		changeActiveInfo(event.folder,
			SyncInfo.createMailSyncInfo(event.folder.getFolderSN(), ListType.MODE_TIME, event.listFilter));

		if (displayOptionChanged) {
			containerInterface.onFolderChanged(getActiveFolder(), getActiveListFilter());
			loadAndSyncMailList(true);
		}
	}

	@Subscribe
	public void syncFolderListComplete(MailFolderEvent.SyncFolderListCompleteEvent event) {
		reloadActiveFolderIfNeed();
	}

	@Subscribe
	public void refreshMailList(MailListEvent.RefreshMailListEvent event) {
		scheduleTask(refreshMailListTask);
	}

	@Subscribe
	public void folderDataChanged(FragmentsEvent.FolderDataChangedEvent event) {
		// When the active folder is virtual, any folder-data event triggers a refresh; a real
		// folder refreshes only when the event lists its SN.
		if (FolderUtils.isVirtualFolder(getActiveFolderSN()) || event.contains(getActiveFolderSN())) {
			scheduleTask(refreshMailListTask);
		}
	}

	@Subscribe
	public void refreshMailListIfMatched(MailListEvent.RefreshIfMatchedEvent event) {
		if (event.isMatched(getActiveFolderSN())) {
			// The service is called directly here, not through scheduleTask, and the sync-state
			// callback is not registered on this path.
			getActiveSyncInfo().reset();
			// needResync selects a resync that skips pending tasks; otherwise a plain load runs.
			// Both reuse the sync info that was just reset.
			if (event.needResync) {
				mailListService.resyncMailListWithoutPendingTask(getActiveSyncInfo(), true, mailListServiceCallbackHandler);
			} else {
				mailListService.loadMailList(getActiveSyncInfo(), true, mailListServiceCallbackHandler);
			}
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
		mailService.setReadStatusAndSync(event.checkedIdSet, event.changeToRead, true, false, mailServiceCallbackhandler);
	}

	@Subscribe
	public void setFlaggedStatus(MailEvent.FlaggedMailListEvent event) {
		mailService.setFlaggedStatusAndSync(event.checkedIdSet, event.changeToFlagged, true, mailServiceCallbackhandler);
		// The stats string is sent right after the star request, whatever the outcome of the
		// request.
		statsService.sendNclicks("lsm.star");
	}

	@Subscribe
	public void moveMails(MailEvent.MoveMailListEvent event) {
		// The event's continually flag chooses between the continual move API and a single move.
		if (event.continually) {
			mailService.moveMailAndSyncContinually(event.checkedMailSet, event.destFolder, mailServiceCallbackhandler);
		} else {
			mailService.moveMailAndSync(event.checkedMailSet, event.destFolder, true, false, false, false, mailServiceCallbackhandler);
		}
	}

	@Subscribe
	public void deleteMails(MailEvent.DeleteMailListEvent event) {
		// Permanent-deletion folders delete the mails outright. Other folders move them, passing
		// event.reversible through.
		if (FolderUtils.isPermanentDeletionFolder(getActiveFolderSN())) {
			mailService.deleteMailAndSync(event.checkedMailSet, getActiveFolderSN(), mailServiceCallbackhandler);
		} else {
			// not a permanent-deletion folder: move the mails to folder 4 instead
			mailService.moveMailAndSync(event.checkedMailSet, 4, true, event.reversible, false, true, mailServiceCallbackhandler);
		}
	}

	@Subscribe
	public void reportSpam(MailEvent.SpamReportEvent event) {
		mailService.reportSpamAndSync(event.checkedIDSet, SpamReportViewType.TYPE_LIST,
				event.changeToSpammed, true, false, mailServiceCallbackhandler);
	}

	@Subscribe
	public void resendMail(MailListEvent.ResendingMailEvent event) {
		// Resending uses the application context, while cancelling uses the activity context.
		MailSendService.sendMail(getApplicationContext(), event.mailSN, true);
	}

	@Subscribe
	public void cancelSendingMail(MailListEvent.CancelSendingMailEvent event) {
		MailSendService.cancelSendingMail(getActivityContext(), event.mailSN);
	}

	@Subscribe
	public void loadAttachmentThumbnail(AttachmentThumbnailEvent event) {
		// The cache key comes from the event; results return through thumbnailServiceCallback.
		attachmentThumbnailService.loadAttachmentFileThumbnail(
			event.getCacheKey(),
			1,
			thumbnailServiceCallback
		);
	}

	@Subscribe
	public void selectLandscapeMail(MailReadPageEvent.MailReadPageSelectedEvent event) {
		this.containerInterface.onLandscapeMailReadDone(event.mailSN);
	}

	@Subscribe
	public void selectLandscapeMailLoaded(MailReadPageEvent.MailReadLandscapeMailLoadedEvent event) {
		scheduleTask(refreshMailListTask);
	}

	/**
	 * Every load entry point registers the sync-state callback before calling the service, so mode
	 * changes during that load reach the container.
	 */
	protected void loadAndSyncMailList(boolean moveToNextRange) {
		registerSyncStateCallbackIfNeed();
		mailListService.loadAndSyncMailList(getActiveSyncInfo(), moveToNextRange, mailListServiceCallbackHandler);
	}

	protected void syncMailList(boolean moveToNextRange) {
		registerSyncStateCallbackIfNeed();
		// Unlike loadAndSyncMailList, this resets the active sync info before the same service
		// call.
		getActiveSyncInfo().reset();
		mailListService.loadAndSyncMailList(getActiveSyncInfo(), moveToNextRange, mailListServiceCallbackHandler);
	}

	protected void resyncRecentMailList() {
		registerSyncStateCallbackIfNeed();
		mailListService.resyncRecentMailList(getActiveSyncInfo(), mailListServiceCallbackHandler);
	}

	protected void loadMailList(boolean moveToNextRange) {
		registerSyncStateCallbackIfNeed();
		mailListService.loadMailList(getActiveSyncInfo(), moveToNextRange, mailListServiceCallbackHandler);
	}

	/**
	 * Makes the same service call as loadAndSyncMailList; only the event that triggers it differs.
	 */
	protected void loadMoreMailList(boolean moveToNextRange) {
		registerSyncStateCallbackIfNeed();
		mailListService.loadAndSyncMailList(getActiveSyncInfo(), moveToNextRange, mailListServiceCallbackHandler);
	}

	private void reloadActiveFolderIfNeed() {
		// Only temporary folders are reloaded. The result replaces the active folder only if that
		// folder is still the one shown, because replaceActiveFolderIfEqual returns false after a
		// folder switch.
		if (getActiveFolder().isTempFolder()) {
			NLog.d("LifeCycle", "Current active folder is temporary. trying to reload its data...");
			new FolderLoadTask(getActiveFolderSN())
					.setOnTaskResultListener(new MailTask.OnTaskResultListener<Folder>() {
						@Override
						public void onTaskResult(int taskId, MailResultCode taskResultCode, Folder taskResultValue) {
							NLog.d("LifeCycle", "Active folder data reloading complete. result : " + taskResultCode);
							// A failed reload is only logged; the temporary folder stays active.
							if (taskResultCode.isSuccess()) {
								if (replaceActiveFolderIfEqual(taskResultValue)) {
									NLog.d("LifeCycle", "Active folder data is replaced.");
									containerInterface.onFolderChanged(getActiveFolder(), getActiveListFilter());
									// Once the folder is replaced, the container, other listeners
									// on the event bus and the list are all updated from the new
									// folder data.
									postEvent(new FragmentsEvent.ActiveFolderDataChanged(getActiveFolder()));
									scheduleTask(refreshMailListTask);
								} else {
									NLog.d("LifeCycle", "Active folder data is not replaced. Because folder is changed.");
								}
							}
						}
					})
					.executeTask();
		}
	}

	private void registerSyncStateCallbackIfNeed() {
		// Repeated loads call this each time, but the flag ensures the service sees only one
		// registration.
		if (syncStateCallbackRegistered == false) {
			mailListService.registerSyncStateCallback(mailSyncStateCallback);
			syncStateCallbackRegistered = true;
		}
	}

	private void unregisterSyncStateCallbackIfNeed() {
		// Safe to call twice or before any load: it does nothing when the callback was never
		// registered.
		if (syncStateCallbackRegistered) {
			mailListService.unregisterSyncStateCallback(mailSyncStateCallback);
			syncStateCallbackRegistered = false;
		}
	}
}
