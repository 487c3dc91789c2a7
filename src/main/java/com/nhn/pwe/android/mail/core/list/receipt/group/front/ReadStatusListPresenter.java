/*
 * Drives the read-status list. It keeps the active SyncInfo, asks ReadStatusService to load, sync,
 * resync or page the list, and forwards results to the attached container interface. A fresh view
 * loads and syncs, a recovered view reloads local data, and bringing it to the foreground resyncs
 * recent entries. Service callbacks replace activeSyncInfo with the SyncInfo they return, so the
 * next paging request starts from it. The sync-state callback is registered lazily before service
 * calls and removed on detach.
 */
package com.nhn.pwe.android.mail.core.list.receipt.group.front;

import android.database.Cursor;
import android.os.Bundle;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.activity.ListFilter;
import com.nhn.pwe.android.mail.core.activity.ListType;
import com.nhn.pwe.android.mail.core.common.base.BasePresenter;
import com.nhn.pwe.android.mail.core.common.base.MailSyncStateCallback;
import com.nhn.pwe.android.mail.core.common.base.MailSyncStateManager;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.front.MailEvent;
import com.nhn.pwe.android.mail.core.common.service.mail.MailService;
import com.nhn.pwe.android.mail.core.common.service.mail.MailServiceCallback;
import com.nhn.pwe.android.mail.core.common.service.stats.StatsService;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.list.receipt.item.service.ReadStatusService;
import com.nhn.pwe.android.mail.core.list.receipt.item.service.ReadStatusServiceCallback;
import com.nhn.pwe.android.mail.core.read.front.MailReadPageEvent;
import com.squareup.otto.Subscribe;

import java.util.Set;

public class ReadStatusListPresenter extends BasePresenter {

    private static final String BUNDLE_KEY_ACTIVE_SYNC_INFO = "activeSyncInfo";

    private ReadStatusService readStatusService;

    private MailService mailService;

    private StatsService statsService;
	
	/**
	 * Starts as the no-op EMPTY so callbacks before attach or after detach go nowhere.
	 */
	private ReadStatusListContainerInterface containerInterface = ReadStatusListContainerInterface.EMPTY;
	
	/* sync info that is currently displayed */
	private SyncInfo activeSyncInfo;
    /**
     * Keeps register and unregister paired, so the callback is registered at most once at a time.
     */
    private boolean syncStateCallbackRegistered = false;
	
	private static final String MANAGED_CURSOR_KEY_READSTATUSLIST = "cursorKeyReadStatusList";

    /**
     * Set when a SyncInfo is restored; it hides the "no mails" toast for the first result after
     * recovery and is cleared by either service callback.
     */
    private boolean recoveredOpening = false;
	
	public ReadStatusListPresenter(ReadStatusService readStatusService, MailService mailService, StatsService statsService) {
        this.readStatusService = readStatusService;
        this.mailService = mailService;
        this.statsService = statsService;
		// Default scope: the FOLDER_TRACKING folder, time mode, no filter; onRecoverState may
		// replace it.
		activeSyncInfo = SyncInfo.createMailSyncInfo(FolderUtils.FOLDER_TRACKING,
                ListType.MODE_TIME, ListFilter.FILTER_NONE);
    }
	
	@Override
	public void onViewReady(boolean recovered) {
		super.onViewReady(recovered);
		
		// A recovered view reloads local data without advancing the range; a new view loads and
		// syncs, moving to the next range.
		if (recovered) {
			loadReadStatusListInternal(false);
		} else {
			loadAndSyncReadStatusListInternal(true);
		}
	}
	
	@Override
	public void onViewBroughtToForeground() {
		super.onViewBroughtToForeground();
		
		// Runs on every return to the foreground, not only the first.
		resyncRecentReadSatusListInternal();
	}
	
	@Override
	protected void onSaveState(Bundle outState) {
        outState.putParcelable(BUNDLE_KEY_ACTIVE_SYNC_INFO, activeSyncInfo);
		
		super.onSaveState(outState);
	}

	@Override
	protected void onRecoverState(Bundle savedState) {
        super.onRecoverState(savedState);

        // The sync info and the recovered flag change only when a SyncInfo was saved under this
        // key.
        if (savedState.containsKey(BUNDLE_KEY_ACTIVE_SYNC_INFO)) {
            activeSyncInfo = (SyncInfo) savedState.getParcelable(BUNDLE_KEY_ACTIVE_SYNC_INFO);
            recoveredOpening = true;
        }
	}
	
	@Subscribe
	public void changeDisplayOption(
			FragmentsEvent.DisplayOptionChangedEvent event) {
		// Display option changes for any folder serial other than 2 (FOLDER_TRACKING) are reported
		// back as not appropriate. Serial 2 is also the value passed to the SyncInfo in the
		// constructor.
		if (event.folder.getFolderSN() != FolderUtils.FOLDER_TRACKING) {
			postEvent(new FragmentsEvent.NotAppropriateFolderEvent(event.folder));
		}
		
	}
	
	@Subscribe
	public void folderDataChanged(FragmentsEvent.FolderDataChangedEvent event) {
		// Folder changes trigger a local reload without advancing the range, through the shared
		// refresh task.
		scheduleTask(refreshMailListTask);
	}

    @Subscribe
    public void loadAndSyncReadStatusList(ReadStatusListEvent.LoadAndSyncReadStatusListEvent event) {
        loadAndSyncReadStatusListInternal(true);
    }

    @Subscribe
    public void syncReadStatusList(ReadStatusListEvent.SyncReadStatusListEvent event) {
        registerSyncStateCallbackIfNeed();
        // Resetting before the call makes the sync start from a reset SyncInfo rather than the one
        // earlier pages advanced.
        activeSyncInfo.reset();
        loadAndSyncReadStatusListInternal(true);
    }
	
	@Subscribe
	public void loadMoreReadStatusList(ReadStatusListEvent.LoadMoreReadStatusListEvent event) {
        // Identical to the load-and-sync call; paging works because activeSyncInfo already holds
        // the SyncInfo returned by the previous load.
        loadAndSyncReadStatusListInternal(true);
	}

    @Subscribe
    public void setFlaggedStatus(MailEvent.FlaggedMailListEvent event) {
        // The result arrives in mailServiceCallbackhandler, which notifies the view and schedules
        // a reload.
        mailService.setFlaggedStatusAndSync(event.checkedIdSet, event.changeToFlagged, true, mailServiceCallbackhandler);
        statsService.sendNclicks("lsm.star");
    }

	private Runnable refreshMailListTask = new Runnable() {

        @Override
        public void run() {
            loadReadStatusListInternal(false);
        }
    };
	
	private void loadAndSyncReadStatusListInternal(boolean moveToNextRange) {
        registerSyncStateCallbackIfNeed();

        readStatusService.loadAndSyncReadStatusList(activeSyncInfo, moveToNextRange, callbackHandler);
	}
	
	private void loadReadStatusListInternal(boolean moveToNextRange){
        registerSyncStateCallbackIfNeed();
		
        readStatusService.loadReadStatusList(activeSyncInfo, moveToNextRange, callbackHandler);
	}
	
	private void resyncRecentReadSatusListInternal() {
        registerSyncStateCallbackIfNeed();
		
        readStatusService.resyncRecentReadStatusList(activeSyncInfo, callbackHandler);
	}

    @Override
    public void onViewDestroying() {
        // A null cursor lets the container drop its rows before the view is torn down.
        containerInterface.onReadStatusListLoaded(null, false);

        super.onViewDestroying();
    }

    /** attach / detach ReadStatusListContainerInterface */

	@Override
    public void attachContainerInterface(Object containerInterface) {
        // Any other type, including null, since instanceof is false for it, throws
        // IllegalArgumentException.
        if (containerInterface instanceof ReadStatusListContainerInterface) {
            this.containerInterface = (ReadStatusListContainerInterface) containerInterface;
        } else {
            throw new IllegalArgumentException(ReadStatusListPresenter.class.getCanonicalName()
                    + " does not support the interface : " + containerInterface);
        }
    }

    @Override
    public void detachContainerInterface() {
        // Unregistering first stops sync-mode callbacks before the interface becomes EMPTY.
        unregisterSyncStateCallbackIfNeed();

        containerInterface = ReadStatusListContainerInterface.EMPTY;
    }
	
	private ReadStatusServiceCallback callbackHandler = new ReadStatusServiceCallback() {

		@Override
		public void onReadStatusListLoaded(Cursor readStatusList, SyncInfo syncInfo, boolean hasMoreTransaction) {
            try {
                // Stored before notifying the view, so later paging and sync-mode filtering use
                // the range the service just returned.
                activeSyncInfo = syncInfo;

                containerInterface.onReadStatusListLoaded(readStatusList, hasMoreTransaction);
                // Each new cursor is handed to the base presenter under one fixed key.
                manageCursor(MANAGED_CURSOR_KEY_READSTATUSLIST, readStatusList);

                // The toast needs all three: no further transaction, a SyncInfo reporting nothing
                // to sync, and not the first result after recovery.
                if (!hasMoreTransaction && syncInfo.hasNoMailToSync()) {
                    if (!recoveredOpening) showToast(R.string.maillist_load_no_mails, 0);
                }
            } finally {
                // Cleared in finally so an exception from the container cannot leave the toast
                // suppressed.
                recoveredOpening = false;
            }
		}

		@Override
		public void onReadStatusListLoadFailed(MailResultCode taskResultCode, SyncInfo syncInfo) {
            try {
                containerInterface.onReadStatusListLoadingFailed(taskResultCode);
            } finally {
                recoveredOpening = false;
            }
		}
	};

    private void registerSyncStateCallbackIfNeed() {
        if (!syncStateCallbackRegistered) {
            readStatusService.registerSyncStateCallback(mailSyncStateCallback);
            syncStateCallbackRegistered = true;
        }
    }

    private void unregisterSyncStateCallbackIfNeed() {
        if (syncStateCallbackRegistered) {
            readStatusService.unregisterSyncStateCallback(mailSyncStateCallback);
            syncStateCallbackRegistered = false;
        }
    }

	private MailSyncStateCallback mailSyncStateCallback = new MailSyncStateCallback() {

		@Override
		public void onSyncModeChanged(SyncInfo syncInfo,
				MailSyncStateManager.SyncMode syncMode) {
			// Sync-mode changes for other SyncInfo instances are ignored; only the one currently
			// displayed reaches the view.
			if (activeSyncInfo.equals(syncInfo)) {
				containerInterface.onSyncModeChanged(syncMode);
			}
		}
	};

    private MailServiceCallback mailServiceCallbackhandler = new MailServiceCallback() {
        @Override
        public void onLocalFlagedDone(int taskId, Set<MailID> changedIdSet, boolean changeToFlagged) {
            // After a local flag change, the view is told, the star change is broadcast for the
            // reading page, and the list is reloaded from local data.
            containerInterface.onFlagedDone(changedIdSet, changeToFlagged);
            UIEventDispatcher.getInstance().post(new MailReadPageEvent.MailStatusLocalChangedEvent(changedIdSet,
                    MailReadPageEvent.MailUpdateField.STAR_FIELD, Boolean.valueOf(changeToFlagged)));
            scheduleTask(refreshMailListTask);
        };
    };
}
