/*
 * Drives the mail search screen, which has three modes: a search history list, a result list and a
 * detail search form. setViewMode switches the visible views and empties the result list on every
 * switch. Searches go out as posted events, and results come back through the onSearch* callbacks,
 * which rebuild keyword and name-card headers and swap the adapter cursor. viewMode and
 * previousViewMode record where the screen is and where unchecking the detail toggle returns.
 * Multi-select runs in an action mode; moving mail stores the checked ids, opens a folder picker
 * and finishes in onCommonPickerResult.
 */
package com.nhn.pwe.android.mail.core.list.search.front;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.InjectView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.CommonPickerType;
import com.nhn.pwe.android.mail.core.activity.FragmentContainerController;
import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.common.base.BaseContainer;
import com.nhn.pwe.android.mail.core.common.base.MailActionBar;
import com.nhn.pwe.android.mail.core.common.base.MailSyncStateManager;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.database.MailDBScheme;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.front.ListViewLayerController;
import com.nhn.pwe.android.mail.core.common.front.MailEvent;
import com.nhn.pwe.android.mail.core.common.front.MailToast;
import com.nhn.pwe.android.mail.core.common.front.RefreshableContainer;
import com.nhn.pwe.android.mail.core.common.front.ScrollStateTracker;
import com.nhn.pwe.android.mail.core.common.front.SwipeListView;
import com.nhn.pwe.android.mail.core.common.front.SyncModeViewBinder;
import com.nhn.pwe.android.mail.core.common.front.picker.folder.FolderPickerContainer;
import com.nhn.pwe.android.mail.core.common.front.picker.folder.FolderPickerScheme;
import com.nhn.pwe.android.mail.core.common.model.MailStatusUtil;
import com.nhn.pwe.android.mail.core.common.service.login.CommonServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.stats.StatsService;
import com.nhn.pwe.android.mail.core.common.utils.AccessibilityUtils;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.SearchKeywordChecker;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.common.utils.WordHighlighter;
import com.nhn.pwe.android.mail.core.list.conversation.group.front.ConversationGroupAdapter;
import com.nhn.pwe.android.mail.core.list.mail.front.MailCheckable;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListBaseAdapter;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListBaseContainer;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.list.search.model.NameCard;
import com.nhn.pwe.android.mail.core.list.search.model.SearchHistoryModel;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.write.service.WriteType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class MailSearchContainer extends BaseContainer implements MailSearchContainerInterface,
		MailSearchView.OnSearchViewListener, MailSearchThrottle.OnSearchThrottleListener, TextView.OnEditorActionListener,
		RefreshableContainer.OnRefreshableContainerListener, SwipeListView.OnSwipeListViewListener,
		SyncModeViewBinder.SyncModeViewBinderCallbacks {
	/**
	 * Bundle keys written in onSaveState and read in onRecoverState. Both view modes are stored by
	 * enum name and parsed back with ViewMode.find(String).
	 */
	private static final String STATE_SAVE_KEY_VIEW_MODE = "stateSaveKeyViewMode";
	private static final String STATE_SAVE_KEY_PREV_VIEW_MODE = "stateSaveKeyPrevViewMode";
	private static final String STATE_SAVE_KEY_SEARCH_KEYWORD = "stateSaveKeySearchKeyword";
	private static final String STATE_SAVE_KEY_LISTVIEW = "stateSaveKeyListView";

	/**
	 * Keys for a pending move, so the ids captured by actionMove and the continual flag survive
	 * recreation while the folder picker is open.
	 */
	private static final String KEY_STATE_TARGET_ID_SET = "keyStateTargetIdSet";
	private static final String KEY_STATE_CONTINUALLY = "keyStateContinually";

	/**
	 * Request code given to openCommonPickerForResult in actionMove and matched again in
	 * onCommonPickerResult.
	 */
	private static final int REQUEST_CODE_FOLDER_PICKER = 100;

	/**
	 * Built on the inflated root in onCreateContainerView; it receives each result code and
	 * adapter and decides what the list area displays.
	 */
	private ListViewLayerController listViewLayerController;
	private MailSearchAdapter mailSearchListAdapter;
	private MailSearchHistoryAdapter mailSearchHistoryAdapter;

	/**
	 * Progress footer that doLoadMoreIfNeed adds to the result list; while it is attached, no
	 * further load-more request is posted. It is also handed to SyncModeViewBinder.
	 */
	private View footerView;

	/**
	 * Custom action bar view holding the query editor. It is created in searchActionBarInit, which
	 * has to run before the first setViewMode because every mode touches it.
	 */
	private MailSearchView mailSearchActionView;

	@InjectView(R.id.refreshableContainer)
	RefreshableContainer refreshableContainer;

	@InjectView(R.id.mailSearchListView)
	SwipeListView mailSearchListView;

	@InjectView(R.id.mailSearchHistoryView)
	ListView mailSearchHistoryView;

	@InjectView(R.id.detailSearchLayout)
	ViewGroup detailSearchLayout;

	@InjectView(R.id.emptyHistoryLayout)
	LinearLayout emptyHistoryLayout;

	@InjectView(R.id.emptyContentLayer)
	View emptyContentLayer;

	private EditText fromKeywordView;
	private EditText toKeywordView;
	private EditText bodyKeywordView;
	private ToggleButton attachKeywordToggleButton;

	private MailSearchThrottle searchThrottle;
	/**
	 * previousViewMode is the mode restored when the detail toggle is unchecked. It is recorded
	 * before entering detail search and before jumping to results.
	 */
	private ViewMode viewMode = ViewMode.MODE_HISTORY;
	private ViewMode previousViewMode = ViewMode.MODE_HISTORY;

	/**
	 * Keyword and name-card headers currently on mailSearchListView. Tracking them lets
	 * clearHeaderView remove exactly these, and lets changeCursor learn whether any headers exist.
	 */
	private List<View> headerViewList = new ArrayList<View>();

	private String fromKeywordTypeString;
	private String toKeywordTypeString;
	private String subjectKeywordTypeString;
	private String bodyKeywordTypeString;
	private String attachKeywordTypeString;
	private String toCCKeywordTypeString;
	private String matchKeywordTypeString;
	private String allKeywordTypeString;
	private String subjectBodyKeywordTypeString;
	private String subjectBodyAttachKeywordTypeString;
	private String hasAttacmentString;

	/**
	 * Margins applied only to the first name card when no header precedes it; see
	 * createNameCardView.
	 */
	private int namecardTopMargin;
	private int namecardBottomMargin;

	/**
	 * List scroll state taken from the saved bundle. The next onSearchComplete applies it once,
	 * after the adapter has rows, and then drops it.
	 */
	private Parcelable listViewSavedState = null;

	private SyncModeViewBinder syncModeViewBinder;

	private StatsService statsService = CommonServiceProvider.getStatsService();

	/**
	 * Stays false until onViewReady. While false, onQueryStringChanged ignores editor changes and
	 * onResetActionBar does not focus the editor.
	 */
	private boolean isReady = false;

	/**
	 * Ids captured when a move starts. onMoveMailFolderSelected hands this set to the move event
	 * and replaces it with an empty one.
	 */
	private Set<MailID> moveTargetIdSet = new HashSet<MailID>();
	private boolean continually = false;

	@Override
	protected View onCreateContainerView(LayoutInflater inflater, ViewGroup contentViewContainer) {
		// Because a non-null root is given, inflate attaches the layout to contentViewContainer
		// and returns that root. The controller and the caller therefore both receive the
		// container.
		View view = inflater.inflate(R.layout.mail_search_fragment_layout, contentViewContainer);
		listViewLayerController = new ListViewLayerController(view);
		return view;
	}

	@Override
	public void onViewCreated() {
		super.onViewCreated();

		// The throttle exists before any query callback can arrive; this class is its listener.
		searchThrottle = new MailSearchThrottle(this);
		// The footer is inflated without a parent so it can later be attached with addFooterView.
		footerView = getLayoutInflater().inflate(R.layout.mail_list_footer_layout, null);
		refreshableContainer.setOnRefreshableContainerListener(this);

		blockFolderDrawerOpening();

		// Labels and margins have to be loaded before searchResultViewInit creates a name-card
		// view that uses the margins, and before any keyword header is bound.
		initResourceStringAndMargin();
		searchActionBarInit();
		searchResultViewInit();
		searchHistoryViewInit();
		advanceSearchLayoutInit();
		// setViewMode runs last because it reads both adapters, the action view and
		// detailSearchLayout, all of which are created by the init calls above.
		setViewMode(ViewMode.MODE_HISTORY);

		syncModeViewBinder = new SyncModeViewBinder(refreshableContainer, listViewLayerController, mailSearchListView,
				footerView, this);

		emptyHistoryLayout.setVisibility(View.VISIBLE);
		mailSearchListView.unblockSwiping();
	}


	private void initResourceStringAndMargin() {
		fromKeywordTypeString = getString(R.string.write_from_label);
		toCCKeywordTypeString = getString(R.string.search_keyword_tocc);
		toKeywordTypeString = getString(R.string.write_receiver_label);
		subjectBodyAttachKeywordTypeString = getString(R.string.search_keyword_subjectbodyattach);
		subjectBodyKeywordTypeString = getString(R.string.content);
		subjectKeywordTypeString = getString(R.string.write_bcc_title);
		bodyKeywordTypeString = getString(R.string.search_keyword_subjectbodyattach);
		attachKeywordTypeString = getString(R.string.write_attach);
		matchKeywordTypeString = getString(R.string.search_keyword_subjectbodyattach);
		allKeywordTypeString = getString(R.string.search_keyword_all);
		hasAttacmentString = getString(R.string.search_detail_attach);

		namecardTopMargin = getResources().getDimensionPixelSize(R.dimen.namecard_top_margin);
		namecardBottomMargin = getResources().getDimensionPixelSize(R.dimen.namedard_bottom_margin);

	}


	private void searchActionBarInit() {
		mailSearchActionView = new MailSearchView(getLayoutInflater());
		mailSearchActionView.setOnSearchViewListener(this);

		// The search view's editor replaces the action bar title area; onResetActionBar repeats
		// the same setup whenever the bar is reset.
		getActionBar().showHomeAsUpButton(MailActionBar.HomeAsUpStyle.STYLE_PREV);
		if (mailSearchActionView != null) {
			getActionBar().setCustomView(mailSearchActionView.getSearchView());
		}
	}


	private void searchResultViewInit() {
		// Taps open or toggle mail, and long presses start multi-select; see the listener classes
		// near the end of the file.
		mailSearchListView.setOnItemClickListener(new SearchItemClickListener());
		mailSearchListView.setOnItemLongClickListener(new SearchItemLongClickListener());

		ScrollStateTracker scrollStateTracker = new ScrollStateTracker();
		mailSearchListView.setOnScrollListener(scrollStateTracker);
		scrollStateTracker.setOnScrollStateTrackerListener(scrollTrackerListener);

		// A header is added before setAdapter and removed right after it. ListView then wraps the
		// adapter in its header-aware adapter, so onSearchComplete can add keyword and name-card
		// headers later, even on platform versions that accept headers only when they are added
		// before the adapter is set.
		View nameCardView = createNameCardView(true);
		mailSearchListView.addHeaderView(nameCardView);

		mailSearchListView.setOnSwipeListViewListener(this);

		// The cursor starts as null; the first real cursor arrives through changeCursor in
		// clearSearchResult or onSearchComplete.
		mailSearchListAdapter = new MailSearchAdapter(getActivityContext(), R.layout.mail_list_item_layout, null, false);
		mailSearchListView.setAdapter(mailSearchListAdapter);

		mailSearchListView.removeHeaderView(nameCardView);

		// On the first touch the keyboard is hidden and the current query is posted for recording
		// in history. Returning false leaves scrolling and item clicks to the list.
		mailSearchListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					UIUtils.hideKeyboard(mailSearchListView.getWindowToken());

					postEvent(new MailSearchEvent.AddHistoryCurrentSessionEvent());
				}
				return false;
			}
		});

	}


	private void searchHistoryViewInit() {
		// Starts with an empty list; onSearchHistoryComplete supplies the rows.
		mailSearchHistoryAdapter = new MailSearchHistoryAdapter(getActivityContext(), 0,
				new ArrayList<SearchHistoryModel.SearchHistoryData>());

		mailSearchHistoryView.setAdapter(mailSearchHistoryAdapter);
		mailSearchHistoryView.setOnItemClickListener(new HistoryItemClickListener());
	}


	private void advanceSearchLayoutInit() {
		fromKeywordView = (EditText) detailSearchLayout.findViewById(R.id.fromKeywordView);
		toKeywordView = (EditText) detailSearchLayout.findViewById(R.id.toKeywordView);
		bodyKeywordView = (EditText) detailSearchLayout.findViewById(R.id.bodyKeywordView);
		attachKeywordToggleButton = (ToggleButton) detailSearchLayout.findViewById(R.id.attachKeywordCheckbox);
		// The toggle announces its new state for accessibility and sends a stats click. The toggle
		// value itself is read only when the detail search is submitted in onEditorAction.
		attachKeywordToggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (attachKeywordToggleButton.isChecked()) {
					AccessibilityUtils.announce(attachKeywordToggleButton,
							getString(R.string.app_accessible_attach_include_selected));
				} else {
					AccessibilityUtils.announce(attachKeywordToggleButton,
							getString(R.string.app_accessible_attach_include_unselected));
				}
				statsService.sendNclicks("sch.attach");
			}
		});

		// Pressing the IME search action in any of the three fields submits the whole detail form
		// through onEditorAction.
		fromKeywordView.setOnEditorActionListener(this);
		toKeywordView.setOnEditorActionListener(this);
		bodyKeywordView.setOnEditorActionListener(this);
	}


	@Override
	public void onResetActionBar() {
		super.onResetActionBar();

		getActionBar().showHomeAsUpButton(MailActionBar.HomeAsUpStyle.STYLE_PREV);
		getActionBar().hideWriteButton();

		// The editor gets focus only once isReady is set, so a reset during restore does not grab
		// focus early.
		if (mailSearchActionView != null) {
			getActionBar().setCustomView(mailSearchActionView.getSearchView());
			if (isReady) {
				mailSearchActionView.requestFocusToSearchEditor();
			}
		}
	}


	/**
	 * The read mail is highlighted only on a wide screen that is showing a right-hand fragment;
	 * otherwise the selection is left unchanged.
	 */
	@Override
	public void onLandscapeMailReadDone(int mailSn) {
		if (UIUtils.isWideScreen(getResources())) {
			if (FragmentContainerController.getRightFragment(getBoundActivity()) != null) {
				mailSearchListAdapter.setSelectedItem(mailSn);
				mailSearchListAdapter.notifyDataSetChanged();
			}
		}
	}


	@Override
	public void onViewReady(boolean recovered) {
		super.onViewReady(recovered);
		// After recovery, isReady flips 100 ms later on the UI thread. Query changes in that
		// window are ignored by onQueryStringChanged.
		if (recovered) {
			UIUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					isReady = true;
				}
			}, 100);
		} else {
			isReady = true;
		}
	}


	@Override
	protected void onSaveState(Bundle outState) {
		// The list state is saved so onSearchComplete can restore the scroll position once results
		// return.
		outState.putParcelable(STATE_SAVE_KEY_LISTVIEW, mailSearchListView.onSaveInstanceState());
		outState.putString(STATE_SAVE_KEY_SEARCH_KEYWORD, mailSearchActionView.getSearchKeyword());
		outState.putString(STATE_SAVE_KEY_VIEW_MODE, viewMode.name());
		outState.putString(STATE_SAVE_KEY_PREV_VIEW_MODE, previousViewMode.name());

		// Each MailID is stored as a Parcelable element so the set can go into the Bundle as an
		// ArrayList.
		ArrayList<Parcelable> outList = new ArrayList<Parcelable>();
		for (MailID mailID : moveTargetIdSet) {
			outList.add(mailID);
		}
		outState.putParcelableArrayList(KEY_STATE_TARGET_ID_SET, outList);

		outState.putBoolean(KEY_STATE_CONTINUALLY, continually);

		super.onSaveState(outState);
	}


	@Override
	protected void onRecoverState(Bundle savedState) {
		super.onRecoverState(savedState);

		// The list state is kept, not applied, because the list has no rows until the next
		// onSearchComplete.
		listViewSavedState = savedState.getParcelable(STATE_SAVE_KEY_LISTVIEW);
		setSearchKeyword(savedState.getString(STATE_SAVE_KEY_SEARCH_KEYWORD));

		// Only a stored name that matches a mode changes the screen. For example, "MODE_SEARCH"
		// restores search mode and then reads the previous mode.
		ViewMode rotatedViewMode = ViewMode.find(savedState.getString(STATE_SAVE_KEY_VIEW_MODE));
		if (rotatedViewMode != null) {
			setViewMode(rotatedViewMode);
			ViewMode rotatedPrevViewMode = ViewMode.find(savedState.getString(STATE_SAVE_KEY_PREV_VIEW_MODE));
			previousViewMode = rotatedPrevViewMode;
		}

		// The history adapter starts empty after recreation, so history mode asks for the history
		// again.
		if (viewMode == ViewMode.MODE_HISTORY) {
			postEvent(new MailSearchEvent.SearchHistoryEvent());
		}

		// The set is cleared before refilling so ids from before recovery are not mixed in; a
		// missing list leaves it empty.
		moveTargetIdSet.clear();
		ArrayList<Parcelable> parcelableArrayList = savedState.getParcelableArrayList(KEY_STATE_TARGET_ID_SET);
		if (parcelableArrayList != null) {
			for (Parcelable parcelable : parcelableArrayList) {
				moveTargetIdSet.add((MailID) parcelable);
			}
		}

		continually = savedState.getBoolean(KEY_STATE_CONTINUALLY);
	}


	@Override
	public boolean onActionTitleAreaClicked() {
		UIUtils.smoothScrollToTop(mailSearchListView);
		return true;
	}


	/**
	 * The top and bottom margins are applied only when hasTopPadding is true. The cast requires
	 * the inner namecardLayout to sit in a LinearLayout.
	 */
	private View createNameCardView(boolean hasTopPadding) {
		View nameCardLayout = getLayoutInflater().inflate(R.layout.mail_search_namecard_layout, null);

		if (hasTopPadding) {
			View namecardView = nameCardLayout.findViewById(R.id.namecardLayout);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) namecardView.getLayoutParams();
			layoutParams.setMargins(0, namecardTopMargin, 0, namecardBottomMargin);
			namecardView.setLayoutParams(layoutParams);
		}

		return nameCardLayout;
	}


	private View createKeywordView() {
		View keywordLayout = getLayoutInflater().inflate(R.layout.mail_search_keyword_layout, null);

		return keywordLayout;
	}


	/**
	 * Every switch first empties the result list and its headers. Rows shown in search mode
	 * therefore always come from a later onSearchComplete. In history mode the empty-history
	 * layout appears only when the history adapter has no rows, and emptyContentLayer is hidden in
	 * that case.
	 */
	private void setViewMode(ViewMode viewMode) {
		clearSearchResult();

		switch (viewMode) {
		case MODE_HISTORY:
			mailSearchListView.setVisibility(View.GONE);
			mailSearchHistoryView.setVisibility(View.VISIBLE);
			detailSearchLayout.setVisibility(View.GONE);
			mailSearchActionView.clearCheckListenerAndState(true);
			mailSearchActionView.showNormalSearchLayout(true);

			if (mailSearchHistoryAdapter.getCount() == 0) {
				emptyContentLayer.setVisibility(View.GONE);
				emptyHistoryLayout.setVisibility(View.VISIBLE);
			} else {
				emptyHistoryLayout.setVisibility(View.GONE);

			}
			break;
		case MODE_SEARCH:
			emptyHistoryLayout.setVisibility(View.GONE);
			mailSearchListView.setVisibility(View.VISIBLE);
			mailSearchHistoryView.setVisibility(View.GONE);
			detailSearchLayout.setVisibility(View.GONE);
			mailSearchActionView.clearCheckListenerAndState(true);
			mailSearchActionView.showNormalSearchLayout(true);
			break;
		case MODE_DETAIL_SEARCH:
			emptyHistoryLayout.setVisibility(View.GONE);
			mailSearchListView.setVisibility(View.GONE);
			mailSearchHistoryView.setVisibility(View.GONE);
			detailSearchLayout.setVisibility(View.VISIBLE);
			// Detail mode leaves the action view's check listener and state alone, unlike the
			// other two modes, and hides the normal search layout.
			mailSearchActionView.showNormalSearchLayout(false);
			break;
		}

		// The field is assigned after the views are switched; callers that set viewMode themselves
		// first are simply overwritten with the same value.
		this.viewMode = viewMode;
	}


	@Override
	public boolean canPullRefreshing() {
		// Pull-to-refresh is allowed only in search mode and only while the list is scrolled to
		// its top.
		return (viewMode == ViewMode.MODE_SEARCH) ? UIUtils.isOnTop(mailSearchListView) : false;
	}


	@Override
	public void onPullRefreshing() {
		postEvent(new MailSearchEvent.RefreshSearchResultEvent());
	}


	/**
	 * Handles the IME search key from the three detail fields. If all three are empty, a toast is
	 * shown and true is returned. Otherwise a history-registered search is posted: for example,
	 * from "kim" with the other fields empty and attach unchecked gives fromKeyword "kim" and
	 * hasAttach false. The form is then cleared and the screen switches to search mode. Every
	 * other path returns false.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean isHandled = true;

		if (actionId == EditorInfo.IME_ACTION_SEARCH) {

			final String fromKeyword = fromKeywordView.getText().toString();
			final String toKeyword = toKeywordView.getText().toString();
			final String bodyKeyword = bodyKeywordView.getText().toString();
			Context context = ContextProvider.getContext();
			if (StringUtils.isEmpty(fromKeyword) && StringUtils.isEmpty(toKeyword) && StringUtils.isEmpty(bodyKeyword)) {
				MailToast.showToast(context,
						context.getResources().getString(R.string.search_alert_write_keryword), Toast.LENGTH_LONG);
				return isHandled;
			} else {
				UIUtils.hideKeyboard(mailSearchListView.getWindowToken());
				SearchHistoryModel.SearchHistoryDataElements searchHistoryData = new SearchHistoryModel.SearchHistoryDataElements();
				searchHistoryData.setFromKeyword(fromKeyword);
				searchHistoryData.setToKeyword(toKeyword);
				searchHistoryData.setSubjectBodyKeyword(bodyKeyword);
				searchHistoryData.setHasAttach(attachKeywordToggleButton.isChecked());
				searchHistoryData.setRegisterHistory(true);

				postEvent(new MailSearchEvent.SearchMailsEvent(searchHistoryData));

				statsService.sendNclicks("sch.detail");

				// The form and the simple query are cleared only after the event has been built
				// from their values.
				clearDetailData();

				mailSearchActionView.clearSearchKeyword();
				// Records the mode being left, which here is the detail form, before switching to
				// results.
				previousViewMode = viewMode;
				viewMode = ViewMode.MODE_SEARCH;
				setViewMode(viewMode);
			}
		}
		return false;
	}


	private void setSearchKeyword(String keyword) {
		mailSearchActionView.setSearchKeyword(keyword);
	}


	@Override
	public void onSwipeViewDown() {
		mailSearchListAdapter.onListViewTouched();
	}


	@Override
	public boolean canSwipingFromLeft(int viewId) {
		// viewId is a mail SN looked up in the adapter. An SN with no mail data refuses the swipe;
		// otherwise the mail's own read-status permission decides.
		MailBasicData mailData = mailSearchListAdapter.getMailDataOfSN(viewId);
		return (mailData == null) ? false : mailData.canChangeReadStatus();
	}


	@Override
	public boolean canSwipingFromRight(int viewId) {
		// A right swipe is allowed only when the mail exists and reports that it can be deleted.
		MailBasicData mailData = mailSearchListAdapter.getMailDataOfSN(viewId);
		return (mailData == null) ? false : mailData.canDelete();
	}


	@Override
	public void onSwipedFromRight(int viewId) {
		MailBasicData mailData = mailSearchListAdapter.getMailDataOfSN(viewId);
		if (mailData != null) {
			statsService.sendNclicks("lsm*s.del");
			postEvent(new MailEvent.DeleteMailListEvent(mailData.getMailId(), true));
		}
	}


	@Override
	public void onSwipedFromLeft(int viewId) {
		MailBasicData mailData = mailSearchListAdapter.getMailDataOfSN(viewId);
		if (mailData != null) {
			statsService.sendNclicks("lsm*s.read");
			// The posted status is the opposite of the current one: a read mail becomes unread,
			// and an unread mail becomes read.
			postEvent(new MailEvent.ChangeReadStatusEvent(mailData.getMailId(), MailStatusUtil.isRead(mailData) ? false
					: true));
		}
	}


	/**
	 * Toggles the check of the mail at the adapter position. Removing the last check ends action
	 * mode; otherwise the menu is prepared again so titles and items follow the new count. A
	 * position with no mail does nothing.
	 */
	public void toggleCheckStatus(View view, int itemPosition, int id) {
		MailBasicData mailData = mailSearchListAdapter.getMailData(itemPosition);
		if (mailData != null) {
			mailSearchListAdapter.toggleCheckedStatus(itemPosition);

			if (mailSearchListAdapter.getCheckedItemCount() == 0) {
				finishActionMode();
			} else {
				invalidateActionMode();
			}

			mailSearchListAdapter.notifyDataSetChanged();
		}
	}


	public void openMail(MailBasicData mailBasicData) {
		if (mailBasicData != null) {
			// Draft mail opens in the write screen. Any other mail opens in the reader along with
			// every result SN, so paging can move through the results. For example, SNs [12, 40,
			// 7] and a tap on 40 give position 1.
			if (FolderUtils.isDraftFolder(mailBasicData.getFolderSN())) {
				postEvent(new FragmentsEvent.OpenWriteFragmentEvent(getBoundFragment(), WriteType.TYPE_DRAFT,
						mailBasicData.getMailSN()));
			} else {
				List<Integer> mailSnList = mailSearchListAdapter.getAllMailSN();
				int position = Utils.findPosition(mailSnList, mailBasicData.getMailSN());
				postEvent(new FragmentsEvent.OpenReadFragmentEvent(getBoundFragment(), mailSnList, position, false, -1));
			}
		}
	}


	@Override
	public void onViewDestroying() {
		// Focus is cleared and any running refresh is stopped before the base teardown.
		mailSearchActionView.clearFocusFromSearchEditor();
		refreshableContainer.stopRefreshing();
		super.onViewDestroying();
	}


	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		super.onCreateActionMode(mode, menu);
		// Pulling and swiping are disabled while items are checked; onDestroyActionMode turns both
		// back on.
		refreshableContainer.setPullingEnabled(false);
		mailSearchListView.blockSwiping();

		mode.getMenuInflater().inflate(R.menu.mail_list_action_mode_menu, menu);
		return true;
	}


	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// This plain title is replaced right away by the span-coloured one from
		// setCheckedMailCountTitle.
		String actionModeTitle = getResources().getString(R.string.maillist_mulit_selected,
				mailSearchListAdapter.getCheckedItemCount());
		mode.setTitle(actionModeTitle);
		setCheckedMailCountTitle(mode);

		setAllCheckedIcon(menu);

		// Read is offered when any checked mail is unread; otherwise Unread is offered.
		// Cancel-spam never appears in search results.
		menu.findItem(R.id.actionRead).setVisible(mailSearchListAdapter.hasUnreadCheckedItem());
		menu.findItem(R.id.actionUnread).setVisible(!mailSearchListAdapter.hasUnreadCheckedItem());
		menu.findItem(R.id.actionMore).setVisible(true);
		menu.findItem(R.id.actionMoveOnMoreMenu).setVisible(true);
		menu.findItem(R.id.actionMoveContinuallyOnMoreMenu).setVisible(true);
		menu.findItem(R.id.actionReportSpamOnMoreMenu).setVisible(true);
		menu.findItem(R.id.actionCancelSpamOnMoreMenu).setVisible(false);
		// The all-check and more items are enabled only while at least one mail is checked.
		UIUtils.setEnableChildMenu(menu, mailSearchListAdapter.getCheckedItemCount() > 0, R.id.actionAllCheck,
				R.id.actionMore);

		return true;
	}


	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean handled = true;
		// Both move items share one stats code, as do read and unread. Unknown items go to the
		// base handler.
		switch (item.getItemId()) {
		case R.id.actionAllCheck:
			mailSearchListAdapter.toggleAllCheckedStatus();
			invalidateActionMode();
			statsService.sendNclicks("lst*m.selall");
			break;
		case R.id.actionDelete:
			actionDelete();
			statsService.sendNclicks("lst*m.del");
			break;
		case R.id.actionMoveOnMoreMenu:
			actionMove(false);
			statsService.sendNclicks("lst*m.move");
			break;
		case R.id.actionMoveContinuallyOnMoreMenu:
			actionMove(true);
			statsService.sendNclicks("lst*m.move");
			break;
		case R.id.actionRead:
			actionRead();
			statsService.sendNclicks("lst*m.read");
			break;
		case R.id.actionUnread:
			actionUnread();
			statsService.sendNclicks("lst*m.read");
			break;
		case R.id.actionReportSpamOnMoreMenu:
			actionReportSpam();
			statsService.sendNclicks("lst*m.spam");
			break;
		default:
			handled = super.onActionItemClicked(mode, item);
		}
		return handled;
	}


	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Leaving action mode restores pull and swipe and clears every check. actionMove depends
		// on this clearing happening after it captures its ids.
		statsService.sendNclicks("lst*m.desel");
		refreshableContainer.setPullingEnabled(true);
		mailSearchListView.unblockSwiping();

		mailSearchListAdapter.clearAllCheckedStatus();
		super.onDestroyActionMode(mode);
	}


	@Override
	public boolean onActionHomeAsUpButtonClicked() {
		// A session-clear event is posted first on every path. The detail form closes back to
		// history, results close through setHistoryModeState, and only the history screen lets the
		// base class handle the button.
		boolean isHandled = true;
		postEvent(new MailSearchEvent.ClearSessionEvent());
		if (detailSearchLayout.getVisibility() == View.VISIBLE) {
			detailSearchLayout.setVisibility(View.GONE);
			mailSearchActionView.clearCheckListenerAndState(true);
			mailSearchActionView.changeDetailSeachArrowState(MailSearchView.DETAIL_ARROW_GONE);
			setViewMode(ViewMode.MODE_HISTORY);
			refreshableContainer.stopRefreshing();
		} else if (viewMode != ViewMode.MODE_HISTORY) {
			setHistoryModeState();
		} else {
			isHandled = super.onActionHomeAsUpButtonClicked();
		}

		return isHandled;
	}


	private void actionRead() {
		// Only the checked mails accepted by getReadStatusTargetMailIDs(true) are sent. If none
		// are accepted, nothing changes and action mode stays open.
		Set<MailID> checkedIDs = getReadStatusTargetMailIDs(true);
		if (checkedIDs.size() == 0) {
			return;
		}

		mailSearchListAdapter.changeReadStatusOfAllItems(true);
		invalidateActionMode();
		postEvent(new MailEvent.ChangeReadStatusEvent(checkedIDs, true));
	}


	private void actionUnread() {
		// Sends every checked id. An empty selection returns early, leaving the menu as it is.
		Set<MailID> checkedIDs = mailSearchListAdapter.getCheckIdSet();
		if (checkedIDs.size() == 0) {
			return;
		}

		mailSearchListAdapter.changeReadStatusOfAllItems(false);
		invalidateActionMode();
		postEvent(new MailEvent.ChangeReadStatusEvent(checkedIDs, false));
	}


	/**
	 * Posts the delete for the checked ids, then clears the checks and ends action mode.
	 */
	private void actionDelete() {
		Set<MailID> checkedIDs = mailSearchListAdapter.getCheckIdSet();
		postEvent(new MailEvent.DeleteMailListEvent(checkedIDs));
		mailSearchListAdapter.clearAllCheckedStatus();
		finishActionMode();
	}


	private void actionMove(boolean continually) {
		// The checked ids are captured before finishActionMode, whose teardown clears the
		// adapter's checks.
		moveTargetIdSet = mailSearchListAdapter.getCheckIdSet();
		this.continually = continually;

		Bundle args;
		// The continual variant adds a confirm-dialog type to the picker arguments. Both variants
		// tell the picker whether every checked mail was sent by the user.
		if (continually) {
			args = FolderPickerContainer.makeArguments(FolderUtils.FOLDER_SEARCH_RESULT, mailSearchListAdapter.areAllItemFromMe(),
					FolderPickerScheme.Request.VALUE_CONFIRM_DIALOG_TYPE_MOVE_CONTINUALLY);
		} else {
			args = FolderPickerContainer.makeArguments(FolderUtils.FOLDER_SEARCH_RESULT, mailSearchListAdapter.areAllItemFromMe());
		}
		finishActionMode();
		openCommonPickerForResult(CommonPickerType.TYPE_FOLDER, REQUEST_CODE_FOLDER_PICKER, args);
	}


	private void onMoveMailFolderSelected(int folderSN) {
		// The captured set goes to the event and a fresh set replaces it, so a later move starts
		// from an empty set.
		Set<MailID> targetIdSet = moveTargetIdSet;
		moveTargetIdSet = new HashSet<MailID>();
		postEvent(new MailEvent.MoveMailListEvent(targetIdSet, folderSN, continually));
		mailSearchListAdapter.clearAllCheckedStatus();
	}


	private void actionReportSpam() {
		// More than 80 checked mails only shows a limit dialog; for example, 81 stops here and 80
		// goes on to the next check. Reporting also stops if any checked mail was sent by the
		// user. Both dialogs leave action mode open.
		if (mailSearchListAdapter.getCheckedItemCount() > 80) {
			AlertDialog dlg = new AlertDialog.Builder(getActivityContext()).setMessage(R.string.maillist_limit_spam_popup)
					.setCancelable(true).setPositiveButton(R.string.popup_confirm, null).create();
			dlg.show();
		} else if (mailSearchListAdapter.hasFromMeCheckedItem()) {
			AlertDialog dlg = new AlertDialog.Builder(getActivityContext()).setMessage(R.string.maillist_spam_caution_popup)
					.setCancelable(true).setPositiveButton(R.string.popup_confirm, null).create();
			dlg.show();
		} else {
			postEvent(new MailEvent.SpamReportEvent(mailSearchListAdapter.getCheckIdSet(), true));
			mailSearchListAdapter.clearAllCheckedStatus();
			finishActionMode();
		}
	}


	@Override
	public void onCommonPickerResult(int requestCode, int resultCode, Intent resultData) {
		super.onCommonPickerResult(requestCode, resultCode, resultData);

		switch (requestCode) {
		case REQUEST_CODE_FOLDER_PICKER:
			// Only a result code of 0 with a non-negative folder SN performs the move; anything
			// else just clears the checks. A missing extra reads as -1.
			if (resultCode != 0) {
				mailSearchListAdapter.clearAllCheckedStatus();
				return;
			}

			int selectedFolderSN = resultData.getIntExtra("keySelectedFolderSN", -1);
			if (selectedFolderSN < 0) {
				mailSearchListAdapter.clearAllCheckedStatus();
				return;
			}
			onMoveMailFolderSelected(selectedFolderSN);

			break;
		}
	}


	@Override
	public void onQueryStringChanged(String queryString) {
		// Editor changes are ignored until isReady is set.
		if (!isReady) {
			return;
		}

		// An empty query returns the screen to history. A query that is not searchable empties the
		// results without changing the mode. Any other query goes to the throttle and shows the
		// cancel button.
		if (StringUtils.isEmpty(queryString)) {
			setHistoryModeState();
		} else {
			// check search able keyword
			if (!SearchKeywordChecker.isKeywardSearchable(queryString)) {
				clearSearchResult();
				return;
			}

			searchThrottle.onQueryStringChanged(queryString);
			if (!StringUtils.isEmpty(queryString)) {
				mailSearchActionView.showSeachCancelButton(true);
			}
		}
	}


	@Override
	public void onDetailSearchButtonClicked(boolean isChecked) {
		// Checking the toggle remembers the current mode and opens the form with the keyboard on
		// the from field. Unchecking returns to the remembered mode and marks the arrow again if
		// the shown results came from a detail search.
		if (isChecked) {
			previousViewMode = viewMode;
			setViewMode(ViewMode.MODE_DETAIL_SEARCH);
			fromKeywordView.requestFocus();

			UIUtils.showKeyboard(fromKeywordView);
		} else {
			viewMode = previousViewMode;
			setViewMode(viewMode);
			mailSearchActionView.requestFocusToSearchEditor();

			if (mailSearchListAdapter.isDetailSearchResult()) {
				mailSearchActionView.changeDetailSeachArrowState(MailSearchView.DETAIL_ARROW_RESULT_STATE);
			}
		}
	}


	@Override
	public void onCancelButtonClicked() {
		// Returns to history, passes an empty query to the throttle, empties the results and asks
		// for history again.
		setViewMode(ViewMode.MODE_HISTORY);
		searchThrottle.onQueryStringChanged("");
		clearSearchResult();
		postEvent(new MailSearchEvent.SearchHistoryEvent());
	}


	@Override
	public void onActionSearch() {
		UIUtils.hideKeyboard(mailSearchListView.getWindowToken());
	}


	@Override
	public void onQueryCommit(String queryString) {
		// The searchability check reads the editor's current text rather than the committed
		// string. A commit that fails either check falls back to history.
		if (StringUtils.isEmpty(queryString) || !SearchKeywordChecker.isKeywardSearchable(mailSearchActionView.getSearchKeyword())) {
			clearSearchResult();
			setViewMode(ViewMode.MODE_HISTORY);
			postEvent(new MailSearchEvent.SearchHistoryEvent());
		} else {
			setViewMode(ViewMode.MODE_SEARCH);

			// Typed queries search all fields and are not registered in history here; registration
			// happens on the list's first touch through AddHistoryCurrentSessionEvent.
			SearchHistoryModel.SearchHistoryDataElements searchKeywords = new SearchHistoryModel.SearchHistoryDataElements();
			searchKeywords.setRegisterHistory(false);
			searchKeywords.setAllKeyword(queryString);

			postEvent(new MailSearchEvent.SearchMailsEvent(searchKeywords));
		}
	}


	protected void setCheckedMailCountTitle(ActionMode mode) {
		// Counts above 999 appear as "999+". The first checkedCountString.length() characters get
		// the checked-count colour and the rest white, so the colours line up only when the format
		// places the checked count first. For example, 1200 of 5000 gives "999+" with four
		// coloured characters.
		int totalCount = getTotalMailCount();
		int checkedCount = mailSearchListAdapter.getCheckedItemCount();
		String checkedCountString = (checkedCount > 999) ? "999+" : Integer.toString(checkedCount);
		String totalCountString = (totalCount > 999) ? "999+" : Integer.toString(totalCount);

		String title = getResources().getString(R.string.maillist_mulit_selection, checkedCountString, totalCountString);
		SpannableStringBuilder builder = new SpannableStringBuilder(title);
		builder.setSpan(new ForegroundColorSpan(MailListBaseContainer.CHECKED_COUNT_COLOR), 0, checkedCountString.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(Color.WHITE), checkedCountString.length(), builder.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mode.setTitle(builder);
	}


	protected void setAllCheckedIcon(Menu menu) {
		MenuItem item = menu.findItem(R.id.actionAllCheck);
		// The icon and label show the action a press would perform: select all while not every
		// item is checked, deselect all once they are.
		if (!mailSearchListAdapter.isAllChecked()) {
			item.setIcon(getResources().getDrawable(R.drawable.title_btn_select_enb));
			item.setTitle(getResources().getString(R.string.actionmode_select_all));

		} else {
			item.setIcon(getResources().getDrawable(R.drawable.title_btn_select_sel));
			item.setTitle(getResources().getString(R.string.actionmode_deselect_all));
		}
	}


	protected int getTotalMailCount() {
		int totalCount;

		MailListBaseAdapter currentAdapter = mailSearchListAdapter;

		// A ConversationGroupAdapter reports its own total; any other adapter reports its row
		// count.
		if (currentAdapter instanceof ConversationGroupAdapter) {
			ConversationGroupAdapter conversationGroupAdapter = (ConversationGroupAdapter) currentAdapter;
			totalCount = conversationGroupAdapter.getTotalCount();
		} else {
			totalCount = currentAdapter.getCount();
		}

		return totalCount;
	}


	/**
	 * Keeps only checked items whose read state differs from read, e.g. the unread ones for read.
	 */
	protected Set<MailID> getReadStatusTargetMailIDs(final boolean read) {
		Set<MailID> checkedIdSet = mailSearchListAdapter.getCheckIdSet(new MailCheckable.Filter() {
			@Override
			public boolean doFilter(MailBasicData mailBasicData) {
				return (MailStatusUtil.isRead(mailBasicData) == read) ? true : false;
			}
		});
		return checkedIdSet;
	}

	/**
	 * find(int) matches by ordinal and find(String) matches the name ignoring case. Both return
	 * null when nothing matches, including a null name.
	 */
	private enum ViewMode {
		MODE_SEARCH, MODE_HISTORY, MODE_DETAIL_SEARCH;

		public static ViewMode find(int oridinal) {
			for (ViewMode mode : values()) {
				if (mode.ordinal() == oridinal) {
					return mode;
				}
			}

			return null;
		}


		public static ViewMode find(String name) {
			for (ViewMode mode : values()) {
				if (StringUtils.equalsIgnoreCase(mode.name(), name)) {
					return mode;
				}
			}

			return null;
		}
	}

	class HistoryItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Replays a saved search. A match keyword is wrapped in double quotes unless it
			// already starts and ends with one, so abc becomes "abc". A non-empty attach keyword
			// forces hasAttach. The search is registered in history again, and the screen switches
			// to results.
			SearchHistoryModel.SearchHistoryData historySimpleItem = mailSearchHistoryAdapter
					.getItem(position);
			SearchHistoryModel.SearchHistoryDataElements searchData = historySimpleItem.getElements();

			if (searchData != null) {
				statsService.sendNclicks("sch.recent");
				if (!StringUtils.isEmpty(searchData.getMatchKeyword())
						&& !(searchData.getMatchKeyword().startsWith("\"") && searchData.getMatchKeyword().endsWith("\""))) {
					searchData.setMatchKeyword("\"" + searchData.getMatchKeyword() + "\"");
				}
				searchData.setRegisterHistory(true);

				if (!StringUtils.isEmpty(searchData.getAttachKeyword())) {
					searchData.setHasAttach(true);
				}

				postEvent(new MailSearchEvent.SearchMailsEvent(searchData));
				previousViewMode = viewMode;
				viewMode = ViewMode.MODE_SEARCH;
				setViewMode(viewMode);
				mailSearchActionView.clearFocusFromSearchEditor();

				// Only an all-fields search brings back the editor text and the cancel button;
				// detail searches leave the editor as it is.
				if (!StringUtils.isEmpty(searchData.getAllKeyword())) {
					mailSearchActionView.showSeachCancelButton(true);
				}

				if (!StringUtils.isEmpty(searchData.getAllKeyword())) {
					setSearchKeyword(searchData.getAllKeyword());
				}
			}

		}
	}

	class SearchItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			boolean handled = false;

			// The list position is converted to an adapter position, and a negative value is
			// rejected. Multi-select starts only outside action mode and while no refresh is
			// running.
			int itemPosition = UIUtils.getListItemPosition(mailSearchListView, position);
			if (itemPosition >= 0 && !isActionMode() && !refreshableContainer.isRefreshing()) {
				toggleCheckStatus(view, itemPosition, (int) id);
				startActionMode();
				handled = true;
			}
			return handled;
		}
	}

	class SearchItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clicks the base class declines are dropped. In action mode a tap toggles the check;
			// otherwise it opens the mail.
			if (shouldIDealWithThisEvent() == false) {
				return;
			}

			mailSearchActionView.clearFocusFromSearchEditor();

			int itemPosition = UIUtils.getListItemPosition(mailSearchListView, position);
			if (itemPosition >= 0) {
				if (isActionMode()) {
					toggleCheckStatus(view, itemPosition, (int) id);
				} else {
					statsService.sendNclicks("srs.read");
					openMail(mailSearchListAdapter.getMailData(itemPosition));
				}
			}
		}
	}

	@Override
	public void onSyncModeChanged(MailSyncStateManager.SyncMode syncMode) {
		syncModeViewBinder.bindSyncMode(syncMode);
	}


	@Override
	public boolean isAdapterEmpty() {
		return UIUtils.isEmpty(mailSearchListAdapter);
	}


	@Override
	public void onSearchComplete(SearchHistoryModel.SearchHistoryDataElements searchData, List<NameCard> searchedNameCardList,
			Cursor searchedMailCursor, boolean isRestoreQuery, boolean hasMoreTransaction, boolean moveToNextRange) {
		// Results that arrive after the user went back to history are dropped, and their cursor is
		// closed because no adapter takes it. A restore query instead forces search mode.
		if (viewMode == ViewMode.MODE_HISTORY && !isRestoreQuery) {
			MailDBUtil.closeSilently(searchedMailCursor);
			return;
		}

		if (isRestoreQuery) {
			setViewMode(ViewMode.MODE_SEARCH);
			mailSearchActionView.clearFocusFromSearchEditor();
		}

		// Headers are rebuilt before changeCursor so the adapter is told whether any header
		// precedes its rows.
		clearHeaderView();
		AddKeywordView(searchData);
		AddNameCardView(searchedNameCardList, searchedMailCursor);

		mailSearchListAdapter.changeCursor(searchData, searchedMailCursor, headerViewList.size() != 0);
		listViewLayerController.onDataChanged(MailResultCode.RESULT_SUCCESS, mailSearchListAdapter, hasMoreTransaction);

		// The saved scroll position is applied once, after the rows exist, and then dropped.
		if (listViewSavedState != null) {
			mailSearchListView.onRestoreInstanceState(listViewSavedState);
			listViewSavedState = null;
		}

		// When the next range is loaded while everything was checked, select-all is switched off,
		// since the new rows were never checked.
		if (mailSearchListAdapter.isAllChecked() && moveToNextRange) {
			mailSearchListAdapter.setAllCheck(false);
		}
		invalidateActionMode();
	}


	private void AddKeywordView(SearchHistoryModel.SearchHistoryDataElements searchData) {
		// The keyword header is added only for searches without an all-fields keyword, that is,
		// detail and replayed structured searches; these also mark the detail arrow. All-fields
		// searches hide the arrow.
		if (StringUtils.isEmpty(searchData.getAllKeyword())) {
			View keywordView = createKeywordView();
			bindKeywordData(searchData, keywordView);

			keywordView.setTag(searchData);
			mailSearchListView.addHeaderView(keywordView);
			headerViewList.add(keywordView);

			mailSearchActionView.changeDetailSeachArrowState(MailSearchView.DETAIL_ARROW_RESULT_STATE);
		} else {
			mailSearchActionView.changeDetailSeachArrowState(MailSearchView.DETAIL_ARROW_GONE);

		}
	}


	private void AddNameCardView(List<NameCard> searchedNameCardList, Cursor searchedMailCursor) {
		// Nothing is added only when both the name cards and the cursor are empty.
		if (Utils.isEmpty(searchedNameCardList) && MailDBUtil.isEmpty(searchedMailCursor)) {
			return;
		}

		// namecard
		for (int index = 0; index < searchedNameCardList.size(); index++) {
			final NameCard nameCard = searchedNameCardList.get(index);

			// Only the first card, and only when no keyword header was added before it, gets the
			// extra margins.
			boolean hasTopPadding = index == 0 && mailSearchListView.getHeaderViewsCount() == 0;
			View nameCardView = createNameCardView(hasTopPadding);

			bindNameCardData(nameCard, nameCardView);
			nameCardView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					statsService.sendNclicks("srs.sender");
					mailSearchActionView.clearFocusFromSearchEditor();
					// Tapping a card ends multi-select and opens a list filtered to that card's
					// name and address.
					finishActionMode();
					postEvent(new FragmentsEvent.OpenSpecificSearchedListFragmentEvent(getBoundFragment(), nameCard
							.getAddress().getName(), nameCard.getAddress().getAddress()));
				}
			});

			mailSearchListView.addHeaderView(nameCardView);
			headerViewList.add(nameCardView);
		}
	}


	@Override
	public void onSearchFailed(SearchHistoryModel.SearchHistoryDataElements searchData, MailResultCode result) {
		// A network failure is reported to the controller as RESULT_SUCCESS with no more pages;
		// any other code passes through unchanged.
		MailResultCode code = result.isNetworkFail() ? MailResultCode.RESULT_SUCCESS : result;
		listViewLayerController.onDataChanged(code, mailSearchListAdapter, false);
	}


	@Override
	public void onSearchHistoryComplete(List<SearchHistoryModel.SearchHistoryData> searchedHistoryList) {
		// A non-empty list hides the empty-history layout. An empty list leaves its visibility as
		// it was.
		if (searchedHistoryList.size() != 0) {
			emptyHistoryLayout.setVisibility(View.GONE);
		}
		mailSearchHistoryAdapter.setSearchHistoryData(searchedHistoryList);
		listViewLayerController.showContentLayer();
	}


	@Override
	public void onSearchHistoryFailed(MailResultCode result) {
		// A network failure shows the empty-history layout. Other failures hide it and let the
		// controller show the result code.
		if (result.isNetworkFail()) {
			emptyHistoryLayout.setVisibility(View.VISIBLE);
		} else {
			emptyHistoryLayout.setVisibility(View.GONE);
			listViewLayerController.onDataChanged(result, mailSearchHistoryAdapter, false);
		}
	}


	@Override
	public void onSearchHistoryDeleteComplete(int historySN) {
		// After removing the row, the empty-history layout follows the remaining count: shown at 0
		// and hidden otherwise.
		mailSearchHistoryAdapter.deleteSearchHistory(historySN);
		if (mailSearchHistoryAdapter.getCount() == 0) {
			emptyHistoryLayout.setVisibility(View.VISIBLE);
		} else {
			emptyHistoryLayout.setVisibility(View.GONE);
		}
	}


	@Override
	public void onSearchHistoryDeleteFailed(MailResultCode result) {
		return;
	}


	@Override
	public boolean onBackPressed() {
		// Unlike the home button, back has no separate branch for the detail form. Any mode other
		// than history returns to history, and history closes the screen; both paths consume the
		// press.
		postEvent(new MailSearchEvent.ClearSessionEvent());
		if (viewMode != ViewMode.MODE_HISTORY) {
			setHistoryModeState();
			return true;
		} else {
			finish();
			return true;
		}
	}


	private void clearHeaderView() {
		// Only headers recorded in headerViewList are removed, then the list is emptied for the
		// next build.
		for (View nameCardView : headerViewList) {
			mailSearchListView.removeHeaderView(nameCardView);
		}
		headerViewList.clear();
	}


	private void clearSearchResult() {
		clearHeaderView();
		// An empty cursor with the search projection is used instead of null, so the adapter still
		// has the expected columns.
		mailSearchListAdapter.changeCursor(null, MailDBUtil.createEmptyCursor(MailDBScheme.Mail.PROJECTION_SEARCH_DATA),
				false);
	}


	private void setHistoryModeState() {
		// Clears the query and shows history. History is requested only when the adapter has no
		// rows, and the detail arrow, cancel button and any refresh are reset.
		setSearchKeyword("");
		setViewMode(ViewMode.MODE_HISTORY);
		if (mailSearchHistoryAdapter.getCount() < 1) {
			postEvent(new MailSearchEvent.SearchHistoryEvent());
		}
		mailSearchActionView.changeDetailSeachArrowState(MailSearchView.DETAIL_ARROW_GONE);
		mailSearchActionView.showSeachCancelButton(false);
		refreshableContainer.stopRefreshing();
	}


	private void clearDetailData() {
		fromKeywordView.setText("");
		toKeywordView.setText("");
		bodyKeywordView.setText("");
		attachKeywordToggleButton.setChecked(false);
	}


	private void bindNameCardData(NameCard searchedNameCard, View nameCardView) {
		TextView keywordType = (TextView) nameCardView.findViewById(R.id.namecardKeywordType);
		TextView personTextView = (TextView) nameCardView.findViewById(R.id.namecardPerson);
		TextView vipMarkImageView = (TextView) nameCardView.findViewById(R.id.namecardVIPMark);
		TextView namecardAddress = (TextView) nameCardView.findViewById(R.id.namecardAddress);

		// type
		if (searchedNameCard.getNamecardType() == NameCard.NAMECARD_TYPE_TO_ADDRESS) {
			keywordType.setText(getResources().getString(R.string.search_namecard_to));
		} else if (searchedNameCard.getNamecardType() == NameCard.NAMECARD_TYPE_FROM_ADDRESS) {
			keywordType.setText(getResources().getString(R.string.search_namecard_from));
		} else if (searchedNameCard.getNamecardType() == NameCard.NAMECARD_TYPE_FROM_TO_ADDRESS) {
			keywordType.setText(getResources().getString(R.string.search_namecard_from_to));
		}

		// name or address
		String nameOrAddress = searchedNameCard.getAddress().getNameOrAddress();
		personTextView.setText(nameOrAddress);

		// vip
		if (searchedNameCard.getAddress().isVip()) {
			vipMarkImageView.setVisibility(View.VISIBLE);
		} else {
			vipMarkImageView.setVisibility(View.GONE);
		}

		// address
		namecardAddress.setText(searchedNameCard.getAddress().getAddress());

		// The name is highlighted last, from the text already set, so highlighting applies to
		// whatever getNameOrAddress returned.
		CharSequence spannedPersonString = mailSearchListAdapter.highlight((personTextView.getText()).toString());
		personTextView.setText(spannedPersonString);
	}


	private void bindKeywordData(SearchHistoryModel.SearchHistoryDataElements searchData, View keywordView) {
		TextView searchKeyword1 = (TextView) keywordView.findViewById(R.id.searchKeyword1);
		TextView searchKeyword2 = (TextView) keywordView.findViewById(R.id.searchKeyword2);
		TextView searchKeyword3 = (TextView) keywordView.findViewById(R.id.searchKeyword3);
		TextView hasAttachment = (TextView) keywordView.findViewById(R.id.hasAttachment);

		if (!StringUtils.isEmpty(searchData.getAllKeyword())) {
			Spanned keywordString = WordHighlighter.create(R.string.searchKeywordFormat,
					new Object[] { allKeywordTypeString, searchData.getAllKeyword() })
					.bold(searchData.getAllKeyword()).getResult();
			searchKeyword1.setVisibility(View.VISIBLE);
			searchKeyword1.setText(keywordString);
		} else {
			if (!StringUtils.isEmpty(searchData.getMatchKeyword())) {
				Spanned keywordString = WordHighlighter.create(R.string.searchKeywordFormat,
						new Object[] { matchKeywordTypeString, searchData.getMatchKeyword() })
						.bold(searchData.getMatchKeyword()).getResult();
				searchKeyword1.setVisibility(View.VISIBLE);
				searchKeyword1.setText(keywordString);

			} else {
				if (!StringUtils.isEmpty(searchData.getFromKeyword())) {
					Spanned keywordString = WordHighlighter.create(R.string.searchKeywordFormat,
							new Object[] { fromKeywordTypeString, searchData.getFromKeyword() })
							.bold(searchData.getFromKeyword()).getResult();
					searchKeyword1.setVisibility(View.VISIBLE);
					searchKeyword1.setText(keywordString);
				}

				if (!StringUtils.isEmpty(searchData.getToAndCcKeyword())) {
					Spanned keywordString = WordHighlighter.create(R.string.searchKeywordFormat,
							new Object[] { toCCKeywordTypeString, searchData.getToAndCcKeyword() })
							.bold(searchData.getToAndCcKeyword()).getResult();
					searchKeyword2.setVisibility(View.VISIBLE);
					searchKeyword2.setText(keywordString);
				} else if (!StringUtils.isEmpty(searchData.getToKeyword())) {
					Spanned keywordString = WordHighlighter.create(R.string.searchKeywordFormat,
							new Object[] { toKeywordTypeString, searchData.getToKeyword() }).bold(searchData.getToKeyword())
							.getResult();
					searchKeyword2.setVisibility(View.VISIBLE);
					searchKeyword2.setText(keywordString);
				}

				if (!StringUtils.isEmpty(searchData.getSubjectBodyAttachKeyword())) {
					Spanned keywordString = WordHighlighter.create(R.string.searchKeywordFormat,
							new Object[] { subjectBodyAttachKeywordTypeString, searchData.getSubjectBodyAttachKeyword() })
							.bold(searchData.getSubjectBodyAttachKeyword()).getResult();
					searchKeyword3.setVisibility(View.VISIBLE);
					searchKeyword3.setText(keywordString);
				} else if (!StringUtils.isEmpty(searchData.getSubjectBodyKeyword())) {
					Spanned keywordString = WordHighlighter.create(R.string.searchKeywordFormat,
							new Object[] { subjectBodyKeywordTypeString, searchData.getSubjectBodyKeyword() })
							.bold(searchData.getSubjectBodyKeyword()).getResult();
					searchKeyword3.setVisibility(View.VISIBLE);
					searchKeyword3.setText(keywordString);
				} else if (!StringUtils.isEmpty(searchData.getSubjectKeyword())) {
					Spanned keywordString = WordHighlighter.create(R.string.searchKeywordFormat,
							new Object[] { subjectKeywordTypeString, searchData.getSubjectKeyword() })
							.bold(searchData.getSubjectKeyword()).getResult();
					searchKeyword3.setVisibility(View.VISIBLE);
					searchKeyword3.setText(keywordString);
				} else if (!StringUtils.isEmpty(searchData.getBodyKeyword())) {
					Spanned keywordString = WordHighlighter.create(R.string.searchKeywordFormat,
							new Object[] { bodyKeywordTypeString, searchData.getBodyKeyword() }).bold(searchData.getBodyKeyword())
							.getResult();
					searchKeyword3.setVisibility(View.VISIBLE);
					searchKeyword3.setText(keywordString);
				} else if (!StringUtils.isEmpty(searchData.getAttachKeyword())) {
					Spanned keywordString = WordHighlighter.create(R.string.searchKeywordFormat,
							new Object[] { attachKeywordTypeString, searchData.getAttachKeyword() })
							.bold(searchData.getAttachKeyword()).getResult();
					searchKeyword3.setVisibility(View.VISIBLE);
					searchKeyword3.setText(keywordString);
				} else if (!StringUtils.isEmpty(searchData.getAllKeyword())) {
					Spanned keywordString = WordHighlighter.create(R.string.searchKeywordFormat,
							new Object[] { allKeywordTypeString, searchData.getAllKeyword() })
							.bold(searchData.getAllKeyword()).getResult();
					searchKeyword3.setVisibility(View.VISIBLE);
					searchKeyword3.setText(keywordString);
				}

				if (searchData.isHasAttach()) {
					hasAttachment.setVisibility(View.VISIBLE);
					hasAttachment.setText(hasAttacmentString);
				}
			}
		}
	}

	// load more search results when scrolled to the bottom
	private ScrollStateTracker.OnScrollStateTrackerListener scrollTrackerListener = new ScrollStateTracker.OnScrollStateTrackerListener() {
		@Override
		public void onScrolling() {

		}


		@Override
		public void onScrollIdle() {

		}


		// Reaching the bottom is the only scroll event acted on; it may request the next page.
		@Override
		public void onReachedBottom() {
			doLoadMoreIfNeed();
		}
	};


	private void doLoadMoreIfNeed() {
		// Only one load-more runs at a time: a request is posted only while no footer is attached.
		// The footer spinner starts, and the list jumps to the last row so the footer is visible.
		if (mailSearchListView.getFooterViewsCount() == 0) {
			mailSearchListView.addFooterView(footerView);

			AnimationDrawable animationDrawable = (AnimationDrawable) footerView.findViewById(R.id.progressView)
					.getBackground();
			animationDrawable.start();

			mailSearchListView.setSelection(mailSearchListAdapter.getCount());

			postEvent(new MailSearchEvent.SearchMoreMailEvent());
		}
	}
}
