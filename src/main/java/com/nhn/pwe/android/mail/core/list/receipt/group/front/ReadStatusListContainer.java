/*
 * Shows a list of read-status rows from a cursor the presenter supplies, with pull-to-refresh and
 * paging when the list reaches its bottom. The list, adapter, footer and helpers are built in
 * onViewCreated, and user actions (pulling, reaching the bottom, tapping a row, menu items) are
 * turned into posted events rather than handled here. Results come back through
 * onReadStatusListLoaded or onReadStatusListLoadingFailed, which swap the adapter's cursor and
 * update the layer controller. A list scroll state recovered from a bundle is held until the first
 * successful load, then applied once. Sync-mode changes are handed to SyncModeViewBinder.
 */
package com.nhn.pwe.android.mail.core.list.receipt.group.front;

import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.activity.ListModeController;
import com.nhn.pwe.android.mail.core.common.base.BaseContainer;
import com.nhn.pwe.android.mail.core.common.base.MailSyncStateManager;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.front.ListViewLayerController;
import com.nhn.pwe.android.mail.core.common.front.RefreshableContainer;
import com.nhn.pwe.android.mail.core.common.front.ScrollStateTracker;
import com.nhn.pwe.android.mail.core.common.front.SwipeListView;
import com.nhn.pwe.android.mail.core.common.front.SyncModeViewBinder;
import com.nhn.pwe.android.mail.core.common.utils.AccessibilityUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.list.mail.front.MailReceiptListAdapter;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;

import java.util.Set;

public class ReadStatusListContainer extends BaseContainer implements ReadStatusListContainerInterface,
        AdapterView.OnItemClickListener, RefreshableContainer.OnRefreshableContainerListener,
        SwipeListView.OnSwipeListViewListener, SyncModeViewBinder.SyncModeViewBinderCallbacks {

	/**
	 * Bundle key for the list view's own instance state, written in onSaveState and read in
	 * onRecoverState.
	 */
	private static final String STATE_SAVE_KEY_LISTVIEW = "stateSaveKeyListView";

	private RefreshableContainer refreshableContainer;
	private SwipeListView readStatusListView;
    /**
     * Progress footer shown while another page is requested; whether it is attached is what
     * doLoadMoreIfNeed checks to avoid posting a second request.
     */
    private View footerView;
	
	private MailReceiptListAdapter mailReceiptListAdapter;

    /**
     * Recovered scroll state waiting for data; it stays null unless onRecoverState found the key,
     * and is cleared after one restore.
     */
    private Parcelable listViewSavedState = null;
    private ListViewLayerController listViewLayerController;
    private SyncModeViewBinder syncModeViewBinder;

    @Override
	protected View onCreateContainerView(LayoutInflater inflater,
			ViewGroup contentViewContainer) {
		// With a non-null root, LayoutInflater.inflate attaches the layout to contentViewContainer
		// and returns that root, so the layer controller and findViewById work from the container
		// view.
		View view = inflater.inflate(R.layout.check_read_list_fragment_layout,
				contentViewContainer);

        listViewLayerController = new ListViewLayerController(view);
		return view;
	}

	@Override
	public void onViewCreated() {
		super.onViewCreated();

        // Inflated without a parent because it is attached to the list only at times, first in
        // installAdapter and later in doLoadMoreIfNeed.
        footerView = getLayoutInflater().inflate(R.layout.mail_list_footer_layout, null);

        ScrollStateTracker scrollStateTracker = new ScrollStateTracker();
        scrollStateTracker.setOnScrollStateTrackerListener(scrollTrackerListener);

        refreshableContainer = (RefreshableContainer) findViewById(R.id.refreshableContainer);
        refreshableContainer.setOnRefreshableContainerListener(this);
        // Refreshing starts at once so the view shows progress before the first result or
        // sync-mode change arrives.
        refreshableContainer.startRefreshing();

        readStatusListView = (SwipeListView) findViewById(R.id.readStatusListView);
        mailReceiptListAdapter = new MailReceiptListAdapter(getActivityContext(),
                R.layout.mail_list_item_receipt_layout, null);
        mailReceiptListAdapter.setShowReadStatus(false);
        installAdapter(mailReceiptListAdapter);

        readStatusListView.setOnScrollListener(scrollStateTracker);
        readStatusListView.setOnItemClickListener(this);
        readStatusListView.setOnSwipeListViewListener(this);
        // Swiping is blocked here, and canSwipingFromLeft and canSwipingFromRight also return
        // false, so rows never swipe.
        readStatusListView.blockSwiping();

        // Built last because it needs the refreshable container, layer controller, list and footer
        // created above.
        syncModeViewBinder = new SyncModeViewBinder(refreshableContainer, listViewLayerController, readStatusListView, footerView, this);
	}

    @Override
    public void onResetActionBar() {
        super.onResetActionBar();
        getActionBar().setTitle(getResources().getString(R.string.mailbox_receipt_confirmed), 0);
        getActionBar().showHomeButton();
        getActionBar().hideWriteButton();
    }

	@Override
	public void onViewDestroying() {
        refreshableContainer.stopRefreshing();

		super.onViewDestroying();
	}
	
	@Override
	public void onCreateOptionMenu(Menu menu, MenuInflater menuInflater) {		
		super.onCreateOptionMenu(menu, menuInflater);
		
		menuInflater.inflate(R.menu.primary_mail_list_normal_mode_menu, menu);
	}
	
	@Override
	public void onPrepareOptionMenu(Menu menu) {
		super.onPrepareOptionMenu(menu);
        // The item is looked up before use because the inflated menu may not contain it, which
        // would make findItem return null.
        if (menu.findItem(R.id.actionChangeViewMode) != null) {
            menu.findItem(R.id.actionChangeViewMode).setVisible(ListModeController.canChangeListOptions(2));
        }
	}
	
	@Override
	public boolean onOptionItemSelected(MenuItem menuItem) {
		int menuResId = menuItem.getItemId();
		// Defaults to true for the two handled items; any other id takes whatever the base class
		// returns.
		boolean eventConsumed = true;
		
		switch (menuResId) {
		case R.id.actionSearch:
			// Show SearchFragment
			postEvent(new FragmentsEvent.OpenSearchFragmentEvent(getBoundFragment()));
			break;
		case R.id.actionChangeViewMode:
			// Show ListModeFragment
			postEvent(new FragmentsEvent.ShowCurrentListModeEvent());
			AccessibilityUtils.announce(getContainerView(), getResources().getString(R.string.app_accessible_expand_view_type));
			break;			
		default:
			eventConsumed = super.onOptionItemSelected(menuItem);
		}
		
		return eventConsumed;
	}

	
	/**
	 * A ListView can wrap its adapter for footers only if a footer is present when setAdapter is
	 * called on older platform versions. A footer is added just for the setAdapter call, then
	 * removed again, so doLoadMoreIfNeed can add footerView later. If a footer is already
	 * attached, it is left in place.
	 */
	private void installAdapter(BaseAdapter adapter) {
        boolean dummyFooterAdded = false;
        if (readStatusListView.getFooterViewsCount() == 0) {
            readStatusListView.addFooterView(footerView);
            dummyFooterAdded = true;
        }
        readStatusListView.setAdapter(adapter);
        if (dummyFooterAdded) {
            readStatusListView.removeFooterView(footerView);
        }
	}

    @Override
    protected void onSaveState(Bundle outState) {
        // Only the list position is saved; the rows are reloaded by the presenter rather than
        // stored.
        outState.putParcelable(STATE_SAVE_KEY_LISTVIEW, readStatusListView.onSaveInstanceState());
    }

    @Override
    protected void onRecoverState(Bundle savedState) {
        // The state is only stored here, because the adapter has no rows yet;
        // onReadStatusListLoaded applies it once data is in place.
        if (savedState != null && savedState.containsKey(STATE_SAVE_KEY_LISTVIEW)) {
            listViewSavedState = savedState.getParcelable(STATE_SAVE_KEY_LISTVIEW);
        }
    }

    @Override
    public void onSyncModeChanged(MailSyncStateManager.SyncMode syncMode) {
        NLog.d("MailSync", "ReadStatusListContainer : SyncMode : " + syncMode);

        syncModeViewBinder.bindSyncMode(syncMode);
    }

    @Override
    public boolean isAdapterEmpty() {
        return UIUtils.isEmpty(mailReceiptListAdapter);
    }

    @Override
    public void onReadStatusListLoaded(Cursor readStatusList, boolean hasMoreTransaction) {
        // Recipient-address mode is set again on every load, before the new cursor is bound.
        mailReceiptListAdapter.setUseRecipientAddress(true);
        mailReceiptListAdapter.changeCursor(readStatusList);
        // Each load is reported as a success to the layer controller, with hasMoreTransaction
        // passed on.
        listViewLayerController.onDataChanged(MailResultCode.RESULT_SUCCESS, mailReceiptListAdapter, hasMoreTransaction);

        // Restoring after changeCursor lets the saved position refer to rows that now exist;
        // clearing it keeps later loads from jumping back.
        if (listViewSavedState != null) {
            readStatusListView.onRestoreInstanceState(listViewSavedState);
            listViewSavedState = null;
        }
    }

    @Override
    public void onReadStatusListLoadingFailed(MailResultCode resultCode) {
        // The adapter keeps its current cursor; only the result code changes what the layer
        // controller shows, and no further page is reported.
        listViewLayerController.onDataChanged(resultCode, mailReceiptListAdapter, false);
    }

    /**
     * Flag changes need no work in this view; the presenter reloads the list after them.
     */
    @Override
    public void onFlagedDone(Set<MailID> changedIdSet, boolean changToFlagged) {

    }

    /**
     * OnItemClickListener Implementation
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        // The listener reports a list-view position, which is translated before use as an adapter
        // index. For a CursorAdapter, getItem returns the cursor moved to that row, hence the
        // cast.
        position = UIUtils.getListItemPosition(readStatusListView, position);

        Cursor cursor = (Cursor) mailReceiptListAdapter.getItem(position);
        postEvent(new FragmentsEvent.OpenReadStatusDetailFragmentEvent(
                getBoundFragment(), MailBasicData.ofCursor(cursor)));

    }

    @Override
    public boolean onActionTitleAreaClicked() {
        UIUtils.smoothScrollToTop(readStatusListView);
        return true;
    }

    /** OnRefreshableContainerListener implement */
    @Override
    public boolean canPullRefreshing() {
        // Pull-to-refresh is offered only when the list is scrolled to its top.
        return UIUtils.isOnTop(readStatusListView);
    }

    @Override
    public void onPullRefreshing() {
        // The presenter answers this by resetting its active SyncInfo and loading and syncing
        // again.
        postEvent(new ReadStatusListEvent.SyncReadStatusListEvent());
    }

    /**
     * The footer count doubles as an in-flight flag: while footerView is attached, further bottom
     * hits post nothing. With 20 rows, setSelection(20) selects the position after the last row,
     * which is the footer, so the spinner scrolls into view. The progress view's background must
     * be an AnimationDrawable, or the cast throws.
     */
    private void doLoadMoreIfNeed() {
        if (readStatusListView.getFooterViewsCount() == 0) {
            readStatusListView.addFooterView(footerView);

            AnimationDrawable anim = (AnimationDrawable) footerView.findViewById(R.id.progressView).getBackground();
            anim.start();

            readStatusListView.setSelection(mailReceiptListAdapter.getCount());

            postEvent(new ReadStatusListEvent.LoadMoreReadStatusListEvent());
        }
    }

    /**
     * Only reaching the bottom matters here; idle and scrolling states are ignored.
     */
    private ScrollStateTracker.OnScrollStateTrackerListener scrollTrackerListener = new ScrollStateTracker.OnScrollStateTrackerListener() {

        @Override
        public void onScrollIdle() {

        }

        @Override
        public void onScrolling() {

        }

        @Override
        public void onReachedBottom() {
            doLoadMoreIfNeed();
        }
    };

    @Override
    public void onSwipeViewDown() {
        // Touch-down on the list is passed to the adapter, even though swiping itself is blocked.
        mailReceiptListAdapter.onListViewTouched();
    }

    @Override
    public boolean canSwipingFromLeft(int position) {
        return false;
    }

    @Override
    public boolean canSwipingFromRight(int position) {
        return false;
    }

    @Override
    public void onSwipedFromRight(int postion) {
    }

    @Override
    public void onSwipedFromLeft(int postion) {
    }
}
