/*
 * Abstract base for a screen that shows one folder's mail in a swipeable, pull-to-refresh list and
 * turns list gestures into posted events. onCreateContainerView must run before onViewCreated,
 * which wires the list, the scroll tracker and the first adapter from the subclass's
 * getListAdapter; most later callbacks use the adapter and list without null checks.
 * onFolderChanged replaces the adapter and the swipe rules, and onMailListLoaded puts the new
 * cursor into it, updates the title and restores any saved scroll state once. Taps open, edit or
 * offer resend options, long taps start an action mode that blocks pulling, swiping and the drawer
 * until it ends, and reaching the bottom adds a progress footer and posts a load-more event.
 */
package com.nhn.pwe.android.mail.core.list.mail.front;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.DrawerLayout;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.activity.ListFilter;
import com.nhn.pwe.android.mail.core.common.base.BaseContainer;
import com.nhn.pwe.android.mail.core.common.base.DrawerController;
import com.nhn.pwe.android.mail.core.common.base.MailSyncStateManager;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.front.ListViewLayerController;
import com.nhn.pwe.android.mail.core.common.front.MailDrawerLayout;
import com.nhn.pwe.android.mail.core.common.front.MailEvent;
import com.nhn.pwe.android.mail.core.common.front.RefreshableContainer;
import com.nhn.pwe.android.mail.core.common.front.ScrollStateTracker;
import com.nhn.pwe.android.mail.core.common.front.SwipeListView;
import com.nhn.pwe.android.mail.core.common.front.SyncModeViewBinder;
import com.nhn.pwe.android.mail.core.common.model.MailStatusUtil;
import com.nhn.pwe.android.mail.core.common.service.login.CommonServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.stats.StatsService;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.common.utils.AccessibilityUtils;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.TextUtils;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.list.conversation.group.front.ConversationGroupAdapter;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.write.service.WriteType;

import java.util.List;
import java.util.Set;

/**
 * 일반등록 메일 리스트를 담당하는 Container 의 추상클래스이다.
 */
public abstract class MailListBaseContainer extends BaseContainer implements MailListContainerInterface,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		RefreshableContainer.OnRefreshableContainerListener, SwipeListView.OnSwipeListViewListener,
		SyncModeViewBinder.SyncModeViewBinderCallbacks, MailCheckable.OnMailCheckedStateListener,
		DrawerController.ContentDrawerInterface {

    public static final int READ_FILTER = 0;
    public static final int SPAM_FILTER = 1;

    /**
     * Green used by getMailCountString for the checked-count part of the action mode title; the
     * rest of the title is white.
     */
    public static final int CHECKED_COUNT_COLOR = Color.rgb(29, 205, 65);

    /**
     * Bundle key under which onSaveState stores the list view state and from which onRecoverState
     * reads it back.
     */
    private static final String STATE_SAVE_KEY_LISTVIEW = "stateSaveKeyListView";

	private RefreshableContainer refreshableContainer;
	private SwipeListView mailListView;
	/**
	 * Rebuilt by onViewCreated and by each onFolderChanged through getListAdapter; most callbacks
	 * use it without a null check, so they expect onViewCreated to have run.
	 */
	private MailListBaseAdapter adapter;
    private ScrollStateTracker scrollStateTracker;

	/**
	 * Progress footer inflated once in onViewCreated. A footer count of zero is the signal
	 * doLoadMoreIfNeed uses to decide that no load-more is already shown, and installAdapter adds
	 * it only briefly.
	 */
	protected View footerView;

    private ListViewLayerController listViewLayerController;

	private SyncModeViewBinder syncModeViewBinder;

    /**
     * Starts at 0 until onFolderChanged sets it; it selects draft, sent, trash, spam and tracking
     * behavior throughout the container.
     */
    protected int folderSN = 0;
    protected int unreadCount = 0;
    protected String folderName = "";

    /**
     * Held from onRecoverState until the next successful load, applied once in handleChagedAdapter
     * and then cleared, so later loads keep the current scroll position.
     */
    private Parcelable listViewSavedState = null;
    /**
     * Only one title layout listener is kept, so each new title pass in
     * changeCheckedMailCountTitle can remove the previous one before adding its own.
     */
    private ViewTreeObserver.OnGlobalLayoutListener titleLayoutListener = null;
    /**
     * Used to send the click statistics codes for reading, swiping, deleting and select-all.
     */
    protected StatsService statsService = CommonServiceProvider.getStatsService();

    protected MailListBaseAdapter getCurrentAdapter() { return adapter; }

    @Override
    protected View onCreateContainerView(LayoutInflater inflater, ViewGroup contentViewContainer) {
        // Inflating with a root attaches the layout to contentViewContainer and returns that root,
        // so the layer controller is built over the whole container.
        View view = inflater.inflate(R.layout.mail_list_fragment_layout, contentViewContainer);
        listViewLayerController = new ListViewLayerController(view);
        return view;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
		// Inflated without a parent; it only enters the list when installAdapter or
		// doLoadMoreIfNeed adds it.
		footerView = getLayoutInflater().inflate(R.layout.mail_list_footer_layout, null);
        refreshableContainer = (RefreshableContainer)findViewById(R.id.refreshableContainer);
		refreshableContainer.setOnRefreshableContainerListener(this);
        // The refresh indicator starts before any data arrives; onViewDestroying stops it.
        refreshableContainer.startRefreshing();

        mailListView = (SwipeListView)findViewById(R.id.mailListListView);
		
		// The tracker gets all scroll events and reports idle, scrolling and bottom-reached to
		// scrollTrackerListener.
		scrollStateTracker = new ScrollStateTracker();
		scrollStateTracker.setOnScrollStateTrackerListener(scrollTrackerListener);
		mailListView.setOnScrollListener(scrollStateTracker);

        mailListView.setOnItemClickListener(this);
        mailListView.setOnItemLongClickListener(this);
        mailListView.setOnSwipeListViewListener(this);

        // Folder names are shown in rows only for virtual folders.
        boolean showFolderName = FolderUtils.isVirtualFolder(folderSN);
		// The first adapter always uses FILTER_NONE; later filters arrive only through
		// onFolderChanged.
		adapter = getListAdapter(folderSN, ListFilter.FILTER_NONE, showFolderName);
        adapter.setOnMailCheckedStateListener(this);

        installAdapter(adapter, ListFilter.FILTER_NONE);

		/* Sync Mode 설정 */
        syncModeViewBinder = new SyncModeViewBinder(refreshableContainer, listViewLayerController, mailListView, footerView, this);
	}

	/* private 구조체들 */
	
	/** overScroll 시, 목록 로드를 위한 장치 */
	private ScrollStateTracker.OnScrollStateTrackerListener scrollTrackerListener = new ScrollStateTracker.OnScrollStateTrackerListener() {
		@Override
		public void onScrollIdle() {
			adapter.listStateIdle();
		}
		
		@Override
		public void onScrolling() {
			adapter.listStateActive();
		}
		
		@Override
		public void onReachedBottom() {
			doLoadMoreIfNeed();
		}
	};


	/* protected 구조체들 */
	
	@Override
    protected void onSaveState(Bundle outState) {
        outState.putParcelable(STATE_SAVE_KEY_LISTVIEW, mailListView.onSaveInstanceState());
    }

    @Override
    protected void onRecoverState(Bundle savedState) {
        // Only stores the state; applying it waits for handleChagedAdapter after the next load.
        if (savedState != null && savedState.containsKey(STATE_SAVE_KEY_LISTVIEW)) {
            listViewSavedState = savedState.getParcelable(STATE_SAVE_KEY_LISTVIEW);
        }
    }


    @Override
	public void onViewDestroying() {
        // Stops the refresh, frees the drawer, runs the base teardown and finally detaches the
        // cursor from the adapter.
        refreshableContainer.stopRefreshing();
        unblockFolderDrawerOpening();
        super.onViewDestroying();
		adapter.changeCursor(null);
	}
	
	@Override
	public void onHiddenStatusChanged(boolean hidden) {
        super.onHiddenStatusChanged(hidden);
		
		// Showing the container again posts a refresh so the list catches up with changes made
		// while it was hidden.
		if(!hidden) {
			postEvent(new MailListEvent.RefreshMailListEvent());
		}
	}

	/* Action Bar 관련 */

	@Override
	public void onViewPause() {
		super.onViewPause();
		
		// Any open action mode is ended when the view pauses.
		finishActionMode();
	}

	@Override
	public boolean onBackPressed() {
		// In action mode, back clears every check, redraws and ends the mode, returning true so
		// the press is consumed; otherwise the base class decides.
		if(isActionMode()) {
			adapter.clearAllCheckedStatus();
			adapter.notifyDataSetChanged();
			finishActionMode();
			return true;
		} else {
			return super.onBackPressed();
		}
	}
	
	@Override
	public void onMailCheckedStateChanged() {
		// Ends the action mode once some other path leaves the adapter with no checked items.
		if (isActionMode() && adapter.getCheckedItemCount() == 0) {
			finishActionMode();			
		}
	}

    // 리스트 로딩이 완료된 경우
	@Override
	public void onMailListLoaded(Cursor mailDataCursor, SyncInfo syncInfo, String displayName, int unreadCount,
            boolean hasMoreTransaction, boolean moveToNextRange) {
        handleChagedAdapter(mailDataCursor, displayName, unreadCount, hasMoreTransaction);
        // noMoreMails is true only when no further transaction is pending, nothing remains to sync
        // and the data is synced remotely; for example, hasMoreTransaction true makes it false
        // whatever syncInfo says.
        invalidateActionModeWhenMailListLoaded(
                !hasMoreTransaction && syncInfo.hasNoMailToSync() && syncInfo.isRemotelySynced(), moveToNextRange);
    }

    private void handleChagedAdapter(Cursor mailDataCursor, String displayName, int unreadCount, boolean hasMoreTransaction) {

        adapter.changeCursor(mailDataCursor);
        // Sent-type folders show the recipient address instead of the sender.
        adapter.setUseRecipientAddress(FolderUtils.isSendTypeFolder(folderSN));
        this.unreadCount = unreadCount;

        // Draft titles show only the name; other folders add the unread count.
        if (FolderUtils.isDraftFolder(folderSN)) {
            getActionBar().setTitle(TextUtils.stripHtmlSpecialChrs(displayName));
        } else {
            getActionBar().setTitle(TextUtils.stripHtmlSpecialChrs(displayName), unreadCount);
        }

        updateActionBarCountData(unreadCount);
        listViewLayerController.onDataChanged(MailResultCode.RESULT_SUCCESS, adapter, hasMoreTransaction);

        // The saved list state is applied once after data is in place and then dropped.
        if (listViewSavedState != null) {
            mailListView.onRestoreInstanceState(listViewSavedState);
            listViewSavedState = null;
        }
    }

    private void invalidateActionModeWhenMailListLoaded(boolean noMoreMails, boolean moveToNextRange) {
        // If all were checked and a new range was loaded while more mail may follow, the all-check
        // flag is cleared; if the list is now complete and the adapter records an earlier
        // all-check, it is set again. The mode is then invalidated so title and icon refresh.
        if (adapter.isAllChecked() && moveToNextRange && !noMoreMails) {
            getCurrentAdapter().setAllCheck(false);
        }
        if (noMoreMails && getCurrentAdapter().isBeforeAllChecked()) {
            getCurrentAdapter().setAllCheck(true);
        }
        invalidateActionMode();
    }

    @Override
    public void onMailListLoadFailed(MailResultCode taskResultCode, SyncInfo syncInfo) {
        // On failure the result code goes to the layer controller with hasMoreTransaction false.
        listViewLayerController.onDataChanged(taskResultCode, adapter, false);
    }

    @Override
	public void onAttachmentLoaded(int mailSN) {
		// Redraws only through notifyDataSetChangedIfIdle, so the adapter decides whether to
		// refresh now.
		if(adapter != null) {
            adapter.notifyDataSetChangedIfIdle();
		}
	}

    @Override
    public void onSenderAddressChanged(String senderName, String senderEmail) {
        // empty for override.
    }

    @Override // 폴더가 변경된 경우
    public void onFolderChanged(Folder folder, ListFilter listFilter) {
        // Before switching folders the old adapter's action mode, checks and cursor are released;
        // the guard covers a call before any adapter exists.
        if (adapter != null) {
            finishActionMode();
            adapter.clearAllCheckedStatus();
            adapter.changeCursor(null);
        }

        folderSN = folder.getFolderSN();
        folderName = folder.getFolderName();

        // Drafts block the left swipe, mail tracking folders block both swipes and every other
        // folder allows both; onDestroyActionMode restores the same rules.
        if (FolderUtils.isDraftFolder(folderSN)) {
            mailListView.blockFromLeftSwipeing();
        } else if (FolderUtils.isMailTrackingFolder(folderSN)) {
            mailListView.blockSwiping();
        } else {
            mailListView.unblockSwiping();
        }

        boolean showFolderName = FolderUtils.isVirtualFolder(folderSN);
        FolderUtils.isDraftFolder(folderSN);
        // A new adapter is built for every folder change, with the listener and sent-time option
        // set again because they belong to the adapter.
        adapter = getListAdapter(folderSN, listFilter, showFolderName);
        adapter.setOnMailCheckedStateListener(this);
        adapter.setUseSentTime(FolderUtils.isSentTimeUseFolder(folderSN));

        // The scroll tracker is told the new filter before the adapter is installed.
        scrollStateTracker.setCurrentListFilter(listFilter);

        installAdapter(adapter, listFilter);
	}

    // 폴더 변경시 ListView 의 footerView 가 잔존하는 문제 해결
    private void installAdapter(MailListBaseAdapter adapter, ListFilter listFilter) {
        // Adding a footer before setAdapter makes the ListView wrap the adapter in a
        // HeaderViewListAdapter, which readMail unwraps. The footer is removed right after,
        // keeping the wrapper, unless one was already attached, in which case it stays.
        boolean dummyFooterAdded = false;
        if (mailListView.getFooterViewsCount() == 0) {
            mailListView.addFooterView(footerView);
            dummyFooterAdded = true;
        }

        mailListView.setAdapter(adapter);

        // 쓸모 없는 footerView 를 제거 한다
        if (dummyFooterAdded) {
            mailListView.removeFooterView(footerView);
        }
    }
	
	
	/* protected 구조체들 */
	
	@Override
	public boolean isAdapterEmpty() {
		return UIUtils.isEmpty(adapter);
	}
	
	protected ListView getListView() {
		return mailListView;
	}
	protected MailBasicData getMailData(int position) {
        // List positions are mapped with UIUtils.getListItemPosition before the adapter lookup, as
        // in the click handlers.
        int itemPosition = UIUtils.getListItemPosition(mailListView, position);
        return adapter.getMailData(itemPosition);
    }


    /* 리스트 OnItem 클릭 관련 */

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are handled when shouldIDealWithThisEvent allows it or an action mode is open. In
        // action mode a tap toggles the check only for mail that canModify; otherwise it opens the
        // mail and, on wide screens, marks it selected.
        if (shouldIDealWithThisEvent() || isActionMode()) {
            int itemPosition = UIUtils.getListItemPosition(mailListView, position);
            MailBasicData mailData = adapter.getMailData(itemPosition);
            if (mailData != null) {
                if (isActionMode()) {
                    if (mailData.canModify()) {
                        toggleCheckStatus(view, itemPosition);
                    }
                } else {
                    openMail(mailData);
                    if (UIUtils.isWideScreen(getResources())) {
                        adapter.setSelectedItem(mailData.getMailSN());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean isTakenCareOfThis = false;
        // The position is mapped once and used both for the lookup and for toggleCheckStatus.
        int itemPosition = UIUtils.getListItemPosition(mailListView, position);
        // 이미 ActionMode 가 시작되어 있거나, Pulling 상태가 감지되면 무시한다.
        if (!isActionMode() && !refreshableContainer.isRefreshing()) {
            MailBasicData mailBasicData = adapter.getMailData(itemPosition);
            // Pending sends in a sent folder and mail with a negative SN are left alone, so no
            // action mode starts for them.
            if (mailBasicData != null && ((FolderUtils.isSentFolder(mailBasicData.getFolderSN()) && mailBasicData.isPendingSend()) || mailBasicData.getMailSN() < 0)) {
                // Do nothing if selecting sending or mail in memory box
            } else {
                toggleCheckStatus(view, itemPosition);
                startActionMode();
                isTakenCareOfThis = true;
            }
        }

		// True only when an action mode was started, so otherwise the long press is not consumed.
		return isTakenCareOfThis;
	}
	
    private void openMail(MailBasicData mailBasicData) {
        // Mail opens in the writer if either the current folder or the mail's own folder is a
        // draft folder; pending sends get the sending options and everything else opens for
        // reading.
        if (FolderUtils.isDraftFolder(folderSN) || FolderUtils.isDraftFolder(mailBasicData.getFolderSN())) {
            editMail(mailBasicData);
        } else {
            if (mailBasicData.isPendingSend()) {
                showSendingMailOptions(mailBasicData);
            } else {
                readMail(mailBasicData);
            }
        }
    }

    private void readMail(MailBasicData mailBasicData) {
        MailListBaseAdapter mailListAdapter = null;
        // The adapter may be the list's own or wrapped in a HeaderViewListAdapter after
        // installAdapter or a footer add, so both forms are unwrapped.
        if (mailListView.getAdapter() instanceof MailListBaseAdapter) {
            mailListAdapter = ((MailListBaseAdapter)mailListView.getAdapter());
        } else if (mailListView.getAdapter() instanceof HeaderViewListAdapter) {
            mailListAdapter = ((MailListBaseAdapter)((HeaderViewListAdapter)mailListView.getAdapter()).getWrappedAdapter());
        }

        if (mailListAdapter == null) {
            NLog.w("openMail - mailListAdapter = null");
            return;
        }

        List<Integer> mailSNList = mailListAdapter.getAllMailSN();
        // findPosition returns -1 when the mail's SN is not in the adapter's list, and then
        // nothing opens.
        int position = Utils.findPosition(mailSNList, mailBasicData.getMailSN());
        if (position == -1) {
            NLog.w("openMail - position = -1");
            return;
        }

        statsService.sendNclicks("lsm.read");

        // The reader gets the full SN list and the start index, so it receives every mail in the
        // list along with the one to open.
        postEvent(new FragmentsEvent.OpenReadFragmentEvent(getBoundFragment(), mailSNList, position, false, -1));
    }

    private void editMail(MailBasicData mailBasicData) {
        postEvent(new FragmentsEvent.OpenWriteFragmentEvent(getBoundFragment(), WriteType.TYPE_DRAFT, mailBasicData.getMailSN()));
    }

    private void showSendingMailOptions(MailBasicData mailBasicData) {
        // Sending mail only shows a toast; waiting or marking mail gets the waiting dialog. Any
        // other status uses the retry count: with getRetry() of 3 or more the failed dialog
        // appears, with 2 the waiting dialog.
        switch (mailBasicData.getSendingStatus()) {
            case STATUS_SENDING:
                showToast(R.string.maillist_not_cancel_sending_toast, Toast.LENGTH_SHORT);
                break;
            case STATUS_WAITING:
            case STATUS_MARKING:
                showSendMailDialog(mailBasicData, false);
                break;
            default:
                if (mailBasicData.getRetry() >= 3) {
                    showSendMailDialog(mailBasicData, true);
                } else {
                    showSendMailDialog(mailBasicData, false);
                }
        }
    }

	/** checkbox을 toggle한다. */
	public void toggleCheckStatus(View view, int itemPosition) {
        MailBasicData mailData = adapter.getMailData(itemPosition);

        // A null row is only logged and the checked state and mode are left unchanged.
        if (mailData == null) {
            NLog.w("toggleCheckStatus - mailData is null");
        } else {
            adapter.toggleCheckedStatus(itemPosition);
            // Clearing the last check ends the mode; otherwise the mode is invalidated so the
            // count title updates, and the selection is announced for accessibility.
            if (adapter.getCheckedItemCount() == 0) {
                finishActionMode();
            } else {
                invalidateActionMode();
                AccessibilityUtils.announce(view, getResources().getString(R.string.app_accessible_selected));
            }
            adapter.notifyDataSetChanged();
        }
	}
	
	
	/* Swipe 관련 */

	@Override
	public void onSwipeViewDown() {
		adapter.onListViewTouched();
	}
	
	@Override
	public void onSwipedFromLeft(int viewId) {
        // The swipe's view id is treated as a mail SN for the lookup, as in the other swipe
        // callbacks.
        MailBasicData mailData = adapter.getMailDataOfSN(viewId);
        if(mailData != null) {
            statsService.sendNclicks("lsm*s.read");
            // Posts the opposite of the mail's current read state, so a swipe toggles read and
            // unread.
            postEvent(new MailEvent.ChangeReadStatusEvent(mailData.getMailId(), !MailStatusUtil.isRead(mailData)));
        }
	}

	@Override
	public void onSwipedFromRight(int viewId) {
        MailBasicData mailData = adapter.getMailDataOfSN(viewId);
        if(mailData != null) {
            // Trash and spam use a different stats code from other folders; the same delete event
            // is posted either way.
            if(FolderUtils.isTrashFolder(folderSN) || FolderUtils.isSpamFolder(folderSN)) {
                statsService.sendNclicks("lsm*s.delout");
            } else {
                statsService.sendNclicks("lsm*s.del");
            }

            postEvent(new MailEvent.DeleteMailListEvent(mailData.getMailId(), true));
        }
	}

	@Override
	public boolean canSwipingFromLeft(int viewId) {
        MailBasicData mailData = adapter.getMailDataOfSN(viewId);
        // A view whose mail cannot be found never swipes; otherwise the mail's own permission
        // decides.
        return (mailData == null) ? false : mailData.canChangeReadStatus();
	}

	@Override
	public boolean canSwipingFromRight(int viewId) {
        MailBasicData mailData = adapter.getMailDataOfSN(viewId);
        return (mailData == null) ? false : mailData.canDelete();
	}
		
	/**
	 * These result callbacks do nothing here; subclasses may react to finished read, flag, move,
	 * delete and spam changes.
	 */
	@Override
	public void onChangeReadStatusDone(Set<MailID> changedIdSet, boolean changeToRead) { }
	
	@Override
	public void onFlagedDone(Set<MailID> changedIdSet, boolean changeToFlagged) { }	
	
	@Override
	public void onMoveDone(Set<MailID> changedIdSet, int destFolderSN) { }
	
	@Override
	public void onDeletedDone(Set<MailID> changedIdSet) { }	

	@Override
	public void onReportSpamDone(Set<MailID> changedMailSet) { }

	@Override
	public void onCancelSpamDone(Set<MailID> changedMailSet) { }

	
	/* Pull Refreshing 및 Load More 관련 */
	
	@Override
	public boolean canPullRefreshing() {
        // Pull-to-refresh starts only when the list is scrolled to the top.
        return UIUtils.isOnTop(mailListView);
	}

	@Override
	public void onPullRefreshing() {
        postEvent(new MailListEvent.SyncMailListEvent());
	}

	private void doLoadMoreIfNeed() {
        // No footer means no load-more is showing, so repeated bottom hits during a load do not
        // post extra events. The footer is added, its progress animation started and the list
        // moved to index getCount(), the footer row, before the event is posted.
        if (mailListView.getFooterViewsCount() == 0) {
            mailListView.addFooterView(footerView);
            AnimationDrawable animationDrawable = (AnimationDrawable) footerView.findViewById(R.id.progressView).getBackground();
            animationDrawable.start();
            mailListView.setSelection(adapter.getCount());
            postEvent(new MailListEvent.LoadMoreMailListEvent());
        }
	}

	/* Sync Mode 설정 */
	
	@Override
	public void onSyncModeChanged(MailSyncStateManager.SyncMode mode) {
		NLog.d("MailSync", "MailListBaseContainer : SyncMode : " + mode);
		syncModeViewBinder.bindSyncMode(mode);
	}

	
	/* Dialog */
    private void showSendMailDialog(final MailBasicData mailData, boolean isFailMailSend) {
        // Texts come from the application context, while the dialog itself needs the activity
        // context to be shown.
        Context context = ContextProvider.getContext();

        String title;
        String contents;
        // Failed sends use the failure title and text; waiting sends use the waiting title with a
        // save-to-temporary message.
        if (isFailMailSend) {
            title = context.getResources().getString(R.string.popup_sending_failed_title);
            contents = context.getResources().getString(R.string.maillist_sending_failed_popup);
        } else {
            title = context.getResources().getString(R.string.popup_sending_wating_title);
            contents = context.getResources().getString(R.string.save_to_mail_temporary);
        }

        AlertDialog.Builder sendReadMailDialog = new AlertDialog.Builder(getActivityContext());
        AlertDialog alert;

        // Both buttons post an event with the mail's SN: positive resends, negative cancels the
        // send.
        sendReadMailDialog.setTitle(title).setMessage(contents)
            .setCancelable(true)
            .setPositiveButton(context.getResources().getString(R.string.popup_sending_retry_title), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    postEvent(new MailListEvent.ResendingMailEvent(mailData.getMailSN()));
                }
            }).setNegativeButton(context.getResources().getString(R.string.noti_cancel_sending), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                postEvent(new MailListEvent.CancelSendingMailEvent(mailData.getMailSN()));
            }
        });

        alert = sendReadMailDialog.create();
        alert.show();
    }

    /* ActionMode */

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // While the action mode lives, pulling, swiping and the folder drawer are all blocked;
        // returning true lets the mode start.
        super.onCreateActionMode(mode, menu);

        refreshableContainer.setPullingEnabled(false);
        mailListView.blockSwiping();
        blockFolderDrawerOpening();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Each invalidation rebuilds the count title and the select-all icon.
        setCheckedMailCountTitle(mode);
        setAllCheckedIcon(menu);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean isItemHandled = false;
        // Select-all toggles every check and invalidates so title and icon follow; other items go
        // to the base class.
        if (item.getItemId() == R.id.actionAllCheck) {
            adapter.toggleAllCheckedStatus();
            invalidateActionMode();
            isItemHandled = true;
            statsService.sendNclicks("lst*m.selall");
        } else {
            isItemHandled = super.onActionItemClicked(mode, item);
        }
        return isItemHandled;
    }

    /**
     * This undoes what onCreateActionMode blocked. unblockSwiping clears every swipe block, so the
     * left-swipe block for drafts and the full block for mail tracking folders are applied again
     * afterwards.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        refreshableContainer.setPullingEnabled(true);
        mailListView.unblockSwiping();
        unblockFolderDrawerOpening();

        if (FolderUtils.isDraftFolder(folderSN)) {
            mailListView.blockFromLeftSwipeing();
        } else if (FolderUtils.isMailTrackingFolder(folderSN)) {
            mailListView.blockSwiping();
        }
        super.onDestroyActionMode(mode);
    }

    @Override
    public boolean onActionTitleAreaClicked() {
        // Tapping the title area scrolls the list smoothly to the top and reports the tap as
        // handled.
        UIUtils.smoothScrollToTop(mailListView);
        return true;
    }

    @Override
    protected DrawerLayout getDrawerLayout() {
        return null;
    }

    /**
     * No drawer layout is provided and the drawer callbacks do nothing in this class.
     */
    @Override
    public void onDrawerCreated(MailDrawerLayout drawerLayout, ViewGroup drawerViewContainer) {

    }

    @Override
    public void onDrawerOpened(MailDrawerLayout drawerLayout) {

    }

    @Override
    public void onDrawerClosed(MailDrawerLayout drawerLayout) {

    }

    /**
     * Counts over 999 show as "999+", e.g. checked 1200 and total 50 give "999+" and "50". The
     * green span covers index 0 up to the length of the checked text, 0 to 2 for "12", and the
     * remaining characters are white.
     */
    private SpannableStringBuilder getMailCountString(int checkedCount, int totalCount) {
        String checkedCountString;
        String totalCountString;

        if (checkedCount > 999) {
            checkedCountString = "999+";
        } else {
            checkedCountString = Integer.toString(checkedCount);
        }

        if (totalCount > 999) {
            totalCountString = "999+";
        } else {
            totalCountString = Integer.toString(totalCount);
        }

        String title = getResources().getString(R.string.maillist_mulit_selection, checkedCountString, totalCountString);
        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        builder.setSpan(new ForegroundColorSpan(CHECKED_COUNT_COLOR), 0, checkedCountString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.WHITE), checkedCountString.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }

    /**
     * Sets the colored title first, then hooks a layout listener that may shrink it if it gets cut
     * off.
     */
    protected void setCheckedMailCountTitle(ActionMode mode) {
        int totalCount = getTotalMailCount();
        int checkedCount = getCurrentAdapter().getCheckedItemCount();

        SpannableStringBuilder builder = getMailCountString(checkedCount, totalCount);

        mode.setTitle(builder);
        changeCheckedMailCountTitle(mode);
    }

    private void changeCheckedMailCountTitle(final ActionMode mode) {
        getResources();
        // The platform action bar title is looked up by its system id; if no such view is found,
        // no shrink listener is added.
        int resIdActionbarTitle = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        final TextView titleview = (TextView) getWindow().findViewById(resIdActionbarTitle);
        if (titleview != null) {
            ViewTreeObserver vto = titleview.getViewTreeObserver();
            if (titleLayoutListener != null) {
                removeLayoutListener(vto, titleLayoutListener);
            }
            titleLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Layout titleLayout = titleview.getLayout();
                    // With no layout yet or no lines, the check waits for the next layout pass.
                    if (titleLayout == null) {
                        return;
                    }

                    int lineCount = titleLayout.getLineCount();
                    if (lineCount == 0) {
                        return;
                    }

                    // An ellipsis on the last line means the title did not fit.
                    int ellipsisCount = titleLayout.getEllipsisCount(lineCount - 1);
                    if (ellipsisCount != 0) {
                        int totalCount = getTotalMailCount();
                        int checkedCount = getCurrentAdapter().getCheckedItemCount();
                        SpannableStringBuilder builder = getMailCountString(checkedCount, totalCount);

                        // Shrinking applies only when the total exceeds 99: 0.75 when the checked
                        // count exceeds 99, 0.8 when it exceeds 9, else 0.9; total 150 with 12
                        // checked gives 0.8.
                        if (totalCount > 99) {

                            float resizeRadio = 0.9f;
                            if (checkedCount > 99) {
                                resizeRadio = 0.75f;
                            } else if (checkedCount > 9) {
                                resizeRadio = 0.8f;
                            }

                            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(resizeRadio);
                            builder.setSpan(relativeSizeSpan, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mode.setTitle(builder);

                            // The listener is removed only after a shrink has been applied, so
                            // until then it re-checks on every layout.
                            removeLayoutListener(titleview.getViewTreeObserver(), this);
                        }
                    }
                }
            };
            vto.addOnGlobalLayoutListener(titleLayoutListener);
        }
    }

    /**
     * removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN). Older releases only have
     * removeGlobalOnLayoutListener.
     */
    private static void removeLayoutListener(ViewTreeObserver vto, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            vto.removeOnGlobalLayoutListener(listener);
        } else {
            vto.removeGlobalOnLayoutListener(listener);
        }
    }

    protected void setAllCheckedIcon(Menu menu) {
        // Shows the select-all icon and text until every item is checked, then the deselect-all
        // pair.
        MenuItem item = menu.findItem(R.id.actionAllCheck);
        if (!adapter.isAllChecked()) {
            item.setIcon(getResources().getDrawable(R.drawable.title_btn_select_enb));
            item.setTitle(getResources().getString(R.string.actionmode_select_all));
        } else {
            item.setIcon(getResources().getDrawable(R.drawable.title_btn_select_sel));
            item.setTitle(getResources().getString(R.string.actionmode_deselect_all));
        }
    }

    protected int getTotalMailCount() {
        MailListBaseAdapter currentAdapter = getCurrentAdapter();
        int totalCount;
        // Conversation group adapters report their total through getTotalCount rather than their
        // row count.
        if (currentAdapter instanceof ConversationGroupAdapter) {
            ConversationGroupAdapter conversationGroupAdapter = ((ConversationGroupAdapter) currentAdapter);
            totalCount = conversationGroupAdapter.getTotalCount();
        } else {
            totalCount = currentAdapter.getCount();
        }
        return totalCount;
    }

    /**
     * Returns the checked mail IDs whose read state differs from read, e.g. the unread ones for read.
     */
    protected Set<MailID> getReadStatusTargetMailIDs(final boolean read) {
        return adapter.getCheckIdSet(new MailCheckable.Filter() {
            @Override
            public boolean doFilter(MailBasicData mailBasicData) {
                return MailStatusUtil.isRead(mailBasicData) == read;
            }
        });
    }

    @Override
    public void onCommonPickerResult(int requestCode, int resultCode, Intent resultData) {
        super.onCommonPickerResult(requestCode, resultCode, resultData);

        // The options menu is rebuilt after a picker result has been handled by the base class.
        invalidateOptionsMenu();
    }

    /**
     * Called by onViewCreated and by every onFolderChanged; the returned adapter becomes the one
     * all callbacks use.
     */
    protected abstract MailListBaseAdapter getListAdapter(int folderSN, ListFilter listFilter, boolean showFolderName);
    /**
     * Called after each successful load with the unread count that was just received.
     */
    protected abstract void updateActionBarCountData(int unreadSize);
}
