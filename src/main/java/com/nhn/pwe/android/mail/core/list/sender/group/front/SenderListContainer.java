/*
 * Shows one folder's mail grouped by sender in a swipeable list, and turns taps, long presses,
 * swipes and action-mode menu choices into posted events that other components act on. The hosting
 * framework calls back with loaded data, failures, completed actions and sync-mode changes. The
 * callbacks update the adapter, the action bar and short toasts. Checked rows live in the adapter,
 * and the action mode reads them through it. A move first records its targets, opens a folder
 * picker and posts the move only when the picker returns a folder. Those targets survive state
 * save and restore.
 */
package com.nhn.pwe.android.mail.core.list.sender.group.front;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.CommonPickerType;
import com.nhn.pwe.android.mail.core.activity.FragmentContainerController;
import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.activity.ListModeController;
import com.nhn.pwe.android.mail.core.common.base.BaseContainer;
import com.nhn.pwe.android.mail.core.common.base.MailSyncStateManager;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.front.ListViewLayerController;
import com.nhn.pwe.android.mail.core.common.front.MailEvent;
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
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.common.utils.WordHighlighter;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.list.mail.front.MailCheckable;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListBaseContainer;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.list.sender.group.model.SenderData;
import com.nhn.pwe.android.mail.core.list.sender.group.model.SenderUnreadData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <pre>
 * 연락처 1명이상 단위의 메일 목록 컨테이너
 * </pre>
 */
public class SenderListContainer extends BaseContainer implements SenderListContainerInterface,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        RefreshableContainer.OnRefreshableContainerListener,
        SwipeListView.OnSwipeListViewListener, SyncModeViewBinder.SyncModeViewBinderCallbacks {

    /**
     * Request code for the folder picker; onCommonPickerResult matches it to route the picked
     * folder into a move.
     */
    private static final int REQUEST_CODE_FOLDER_PICKER = 100;

    private static final String STATE_SAVE_KEY_LISTVIEW = "stateSaveKeyListView";
    private static final String KEY_STATE_TARGET_ID_SET = "keyStateTargetIdSet";
    private static final String KEY_STATE_CONTINUALLY = "keyStateContinually";


    /**
     * Serial number of the folder being shown; 0 until onFolderChanged supplies one, and the
     * folder checks for menus, swipes and titles all read it.
     */
    protected int folderSN = 0;
    protected String folderName = "";
    /**
     * Unread count from the last successful load, kept so onResetActionBar can redraw the title
     * without reloading.
     */
    protected int unreadCount = 0;

    private SenderListAdapter senderListAdapter;
    private View footerView;
    private SwipeListView senderListView;

    /**
     * List scroll position recovered from saved state, held until the first data load can apply
     * it, because restoring it on an empty list would have nothing to scroll to.
     */
    private Parcelable listViewState = null;

    private RefreshableContainer refreshableContainer;
    private ListViewLayerController listViewLayerController;

    /**
     * Click statistics sink; every user action below reports a fixed key through it.
     */
    private StatsService statsService = CommonServiceProvider.getStatsService();

    private SyncModeViewBinder syncModeViewBinder;

    @Override
    protected View onCreateContainerView(LayoutInflater inflater, ViewGroup contentViewContainer) {
        // Wraps the inflated layout right away so the layer controller exists before onViewCreated
        // and the data callbacks use it.
        View view = inflater.inflate(R.layout.sender_list_fragment_layout, contentViewContainer);
        listViewLayerController = new ListViewLayerController(view);
        return view;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        ScrollStateTracker scrollStateTracker = new ScrollStateTracker();
        scrollStateTracker.setOnScrollStateTrackerListener(scrollTrackerListener);

        footerView = getLayoutInflater().inflate(R.layout.mail_list_footer_layout, null);

        refreshableContainer = (RefreshableContainer) findViewById(R.id.refreshableContainer);
        refreshableContainer.setOnRefreshableContainerListener(this);
        // Shows the refresh indicator straight away, since the first sender list is still on its
        // way.
        refreshableContainer.startRefreshing();

        senderListView = (SwipeListView) findViewById(R.id.senderListView);
        senderListView.setOnScrollListener(scrollStateTracker);
        // The footer is attached before setAdapter and removed right after, because older ListView
        // versions only accept footers when one is present as the adapter is set. doLoadMoreIfNeed
        // later re-adds it as the loading row.
        senderListView.addFooterView(footerView);
        senderListAdapter = new SenderListAdapter(getActivityContext(),
                R.layout.sender_list_group_item_layout, R.layout.sender_list_child_item_layout);
        senderListView.setAdapter(senderListAdapter);
        senderListView.removeFooterView(footerView);
        senderListView.setOnItemClickListener(this);
        senderListView.setOnItemLongClickListener(this);
        senderListView.setOnSwipeListViewListener(this);

        // Shares the same refresh container, layer controller, list and footer so sync-mode
        // changes can drive the same views this class uses.
        syncModeViewBinder = new SyncModeViewBinder(refreshableContainer, listViewLayerController,
                senderListView, footerView, this);
    }

    @Override
    public void onResetActionBar() {
        super.onResetActionBar();
        // Uses the cached name and count, so the title stays blank with a zero count until
        // onFolderChanged and a load have run.
        getActionBar().setTitle(folderName, unreadCount);
        getActionBar().showHomeButton();
        getActionBar().showWriteButton();
    }

    @Override
    public void onViewDestroying() {
        // Stops the refresh animation before the base class tears the view down.
        refreshableContainer.stopRefreshing();
        super.onViewDestroying();
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves selection mode, clearing the checks and consuming the press; only
        // outside action mode does it reach the base class.
        if (isActionMode()) {
            senderListAdapter.clearCheckedStatus();
            finishActionMode();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onCreateOptionMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionMenu(menu, inflater);
        inflater.inflate(R.menu.primary_mail_list_normal_mode_menu, menu);
    }

    @Override
    public void onPrepareOptionMenu(Menu menu) {
        super.onPrepareOptionMenu(menu);

        MenuItem changeViewModeMenu = menu.findItem(R.id.actionChangeViewMode);
        if (changeViewModeMenu != null) {
            // The view-mode entry is shown only where ListModeController allows list options for
            // this folder. Its icon switches to the focused variant while the list-mode popup is
            // open.
            changeViewModeMenu.setVisible(ListModeController.canChangeListOptions(folderSN));
            if (getBoundActivity() != null) {
                menu.findItem(R.id.actionChangeViewMode).setIcon(
                        isListModeViewVisible() ? getCurrentListType()
                                .getMenuIconFocusedResid() : getCurrentListType()
                                .getMenuIconResId());
            }

        }
    }

    @Override
    public boolean onOptionItemSelected(MenuItem item) {
        // Events meant for another container return false so the menu item can go elsewhere.
        if (!shouldIDealWithThisEvent()) {
            return false;
        }

        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.actionSearch:
                postEvent(new FragmentsEvent.OpenSearchFragmentEvent(getBoundFragment()));
                break;

            case R.id.actionChangeViewMode:
                // 목록 타입 팝업 표시
                postEvent(new FragmentsEvent.ShowCurrentListModeEvent());
                AccessibilityUtils.announce(getContainerView(),
                        getResources().getString(R.string.app_accessible_expand_view_type));
                break;

            default:
                handled = super.onOptionItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Entering selection mode hides the write button, disables pull-to-refresh, swiping and the
     * folder drawer. onDestroyActionMode undoes each of these, so the two must stay paired.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // 쓰기 아이콘 숨김
        getActionBar().hideWriteButton();
        super.onCreateActionMode(mode, menu);
        // 당겨서 새로고침 중지
        refreshableContainer.setPullingEnabled(false);

        senderListView.blockSwiping();
        // 액션모드에서 폴더 드로어 열림 방지
        blockFolderDrawerOpening();

        mode.getMenuInflater().inflate(R.menu.mail_list_action_mode_menu, menu);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        super.onPrepareActionMode(mode, menu);

        // Runs on every invalidateActionMode, so the title count and select-all icon track each
        // toggle.
        setCheckedMailCountTitle(mode);
        setAllCheckedIcon(menu);

        menu.findItem(R.id.actionMore).setVisible(true);
        menu.findItem(R.id.actionRead).setVisible(true);
        menu.findItem(R.id.actionUnread).setVisible(false);

        menu.findItem(R.id.actionMoveOnMoreMenu).setVisible(true);
        menu.findItem(R.id.actionMoveContinuallyOnMoreMenu).setVisible(true);

        // Spam menu entries depend on the folder: the write-to-me folder shows neither, the spam
        // folder offers only cancel, and every other folder offers only report.
        if (FolderUtils.isWriteToMeFolder(folderSN)) {
            menu.findItem(R.id.actionReportSpamOnMoreMenu).setVisible(false);
            menu.findItem(R.id.actionCancelSpamOnMoreMenu).setVisible(false);
        }

        else if (FolderUtils.isSpamFolder(folderSN)) {

            menu.findItem(R.id.actionReportSpamOnMoreMenu).setVisible(false);
            menu.findItem(R.id.actionCancelSpamOnMoreMenu).setVisible(true);
        }

        else {
            menu.findItem(R.id.actionReportSpamOnMoreMenu).setVisible(true);
            menu.findItem(R.id.actionCancelSpamOnMoreMenu).setVisible(false);
        }

        // Select-all and the more menu are enabled only while at least one row is checked.
        UIUtils.setEnableChildMenu(menu, senderListAdapter.getCheckedItemCount() > 0,
                R.id.actionAllCheck, R.id.actionMore);

        return true;
    }

    /**
     * Builds the action-mode title from checked and total counts, each capped at 999 as "999+".
     * For example, 1200 checked out of 1500 gives "999+" for both. The first span colors as many
     * leading characters as the checked text has, four for "999+" and one for "5", and the rest of
     * the title is white.
     */
    protected void setCheckedMailCountTitle(ActionMode mode) {
        int totalCount = senderListAdapter.getTotalCount();
        int checkedCount = senderListAdapter.getCheckedItemCount();

        String checkedCountString = checkedCount > 999 ? "999+" : Integer.toString(checkedCount);
        String totalCountString = totalCount > 999 ? "999+" : Integer.toString(totalCount);

        String title = getResources().getString(R.string.maillist_mulit_selection,
                checkedCountString, totalCountString);

        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        builder.setSpan(
                new ForegroundColorSpan(MailListBaseContainer.CHECKED_COUNT_COLOR),
                0, checkedCountString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.WHITE),
                checkedCountString.length(), builder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mode.setTitle(builder);
    }

    protected void setAllCheckedIcon(Menu menu) {
        MenuItem item = menu.findItem(R.id.actionAllCheck);
        if (!senderListAdapter.isAllChecked()) {
            item.setIcon(getResources()
                    .getDrawable(R.drawable.title_btn_select_enb));
            item.setTitle(getResources().getString(R.string.actionmode_deselect_all));
        } else {
            item.setIcon(getResources()
                    .getDrawable(R.drawable.title_btn_select_sel));
            item.setTitle(getResources().getString(R.string.actionmode_select_all));
        }
    }

    /**
     * Collects the checked mail IDs whose read state equals the argument, using the adapter's
     * filtered checked-ID lookup.
     */
    protected Set<MailID> getReadStatusTargetMailIDs(final boolean read) {
        Set<MailID> checkedIdSet = senderListAdapter.getCheckIdSet(new MailCheckable.Filter() {
            @Override
            public boolean doFilter(MailBasicData mailBasicData) {
                return MailStatusUtil.isRead(mailBasicData) == read;
            }
        });
        return checkedIdSet;
    }

    /**
     * Each branch runs its action and then reports a click key. The delete key differs for trash
     * and spam folders, and both move variants share one key.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.actionMoveOnMoreMenu:
                actionMove(false);
                statsService.sendNclicks("lst*m.move");
                break;
            case R.id.actionAllCheck:
                senderListAdapter.toggleAllCheckedStatus();
                invalidateActionMode();
                statsService.sendNclicks("lst*m.selall");
                break;
            case R.id.actionRead:
                actionRead();
                statsService.sendNclicks("lst*m.read");
                break;
            case R.id.actionDelete:
                actionDelete();

                if (FolderUtils.isTrashFolder(folderSN) || FolderUtils.isSpamFolder(folderSN)) {
                    statsService.sendNclicks("lst*m.delout");
                } else {
                    statsService.sendNclicks("lst*m.del");
                }
                break;

            case R.id.actionMore:
                AccessibilityUtils.announce(getContainerView(), getResources().getString(R.string.app_accessible_open_attach_drawer));
                break;
            case R.id.actionMoveContinuallyOnMoreMenu:
                actionMove(true);
                statsService.sendNclicks("lst*m.move");
                break;
            case R.id.actionReportSpamOnMoreMenu:
                actionReportSpam();
                statsService.sendNclicks("lst*m.spam");
                break;
            case R.id.actionCancelSpamOnMoreMenu:
                actionCancelSpam();
                statsService.sendNclicks("lst*m.unspam");
                break;
            default:
                handled = super.onActionItemClicked(mode, item);
                break;
        }

        return handled;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        statsService.sendNclicks("lst*m.desel");
        senderListAdapter.clearCheckedStatus();
        refreshableContainer.setPullingEnabled(true);

        senderListView.unblockSwiping();

        // unblockSwiping lifts every block, so drafts must re-block left swipes here, matching the
        // block set in onFolderChanged.
        if (FolderUtils.isDraftFolder(folderSN)) {
            senderListView.blockFromLeftSwipeing();
        }

        unblockFolderDrawerOpening();

        super.onDestroyActionMode(mode);

        // Refreshes the action bar, since onCreateActionMode hid the write button.
        invalidateActionBar();
    }

    /**
     * When no checked mail passes the read filter, nothing happens and the action mode stays open.
     * Otherwise the change is posted and the checks are dropped before the mode closes.
     */
    private void actionRead() {
        Set<MailID> checkedIDs = getReadStatusTargetMailIDs(true);
        if (checkedIDs.size() == 0) {
            return;
        }

        invalidateActionMode();
        postEvent(new MailEvent.ChangeReadStatusEvent(checkedIDs, true));
        senderListAdapter.clearCheckedStatus();
        finishActionMode();

    }

    // 삭제
    private void actionDelete() {
        Set<MailID> checkedIDs = senderListAdapter.getCheckIdSet();
        // The second flag is true only when exactly one mail is checked.
        postEvent(new MailEvent.DeleteMailListEvent(checkedIDs, checkedIDs.size() == 1));
        senderListAdapter.clearCheckedStatus();
        finishActionMode();
    }

    /**
     * IDs chosen for a pending move, captured before the picker opens because finishing action
     * mode clears the adapter's checks.
     */
    private Set<MailID> moveTargetIdSet = new HashSet<MailID>();
    /**
     * Whether the pending move was started from the move-continually entry; it is passed to the
     * move event.
     */
    private boolean continually = false;

    // 이동
    private void actionMove(boolean continually) {
        // Takes the checked IDs and the mode before finishActionMode, because onDestroyActionMode
        // clears the adapter's checks.
        moveTargetIdSet = senderListAdapter.getCheckIdSet();
        this.continually = continually;

        Bundle args;
        if (continually) {
            // The picker is told whether every checked item is from the user, and the continual
            // variant also gets a confirm-dialog type.
            args = FolderPickerContainer.makeArguments(folderSN, senderListAdapter.areAllItemFromMe(),
                    FolderPickerScheme.Request.VALUE_CONFIRM_DIALOG_TYPE_MOVE_CONTINUALLY);
        }
        else {
            args = FolderPickerContainer.makeArguments(folderSN, senderListAdapter.areAllItemFromMe());
        }

        finishActionMode();
        openCommonPickerForResult(CommonPickerType.TYPE_FOLDER, REQUEST_CODE_FOLDER_PICKER, args);
    }

    /**
     * Swaps in a fresh empty set before posting, so a later picker result cannot move the same
     * mails again.
     */
    private void onMoveMailFolderSelected(int folderSN) {
        Set<MailID> targetIdSet = moveTargetIdSet;
        moveTargetIdSet = new HashSet<MailID>();

        postEvent(new MailEvent.MoveMailListEvent(targetIdSet, folderSN, continually));
        senderListAdapter.clearCheckedStatus();
    }

    // 스팸등록
    private void actionReportSpam() {
        // Over 80 checked mails only shows a limit notice. Any checked mail from the user only
        // shows a caution. In both cases no event is posted and the selection stays for the user
        // to adjust.
        if (senderListAdapter.getCheckedItemCount() > 80) {
            new AlertDialog.Builder(getActivityContext())
                    .setMessage(R.string.maillist_limit_spam_popup)
                    .setCancelable(true)
                    .setPositiveButton(R.string.popup_confirm, null)
                    .create()
                    .show();
        }
        else if(senderListAdapter.hasFromMeCheckedItem()){
            new AlertDialog.Builder(getActivityContext())
                    .setMessage(R.string.maillist_spam_caution_popup)
                    .setCancelable(true)
                    .setPositiveButton(R.string.popup_confirm, null)
                    .create()
                    .show();
        }
        else {
            postEvent(new MailEvent.SpamReportEvent(senderListAdapter.getCheckIdSet(), true));
            senderListAdapter.clearCheckedStatus();
            finishActionMode();
        }
    }

    // 스팸해제
    private void actionCancelSpam() {
        // The same 80-mail limit applies to cancelling spam, with its own message; only at or
        // under the limit is the cancel posted and selection ended.
        if (senderListAdapter.getCheckedItemCount() > 80) {
            new AlertDialog.Builder(getActivityContext())
                    .setMessage(R.string.maillist_warning_spamcancel_limit)
                    .setCancelable(true)
                    .setPositiveButton(R.string.popup_confirm, null)
                    .create()
                    .show();
        }
        else {
            postEvent(new MailEvent.SpamReportEvent(senderListAdapter.getCheckIdSet(), false));
            senderListAdapter.clearCheckedStatus();
            finishActionMode();
        }
    }

    @Override
    public void onCommonPickerResult(int requestCode, int resultCode, Intent resultData) {
        super.onCommonPickerResult(requestCode, resultCode, resultData);
        // The menu is invalidated whatever the result, since the picker replaced it while open.
        invalidateOptionsMenu();

        switch (requestCode) {
            case REQUEST_CODE_FOLDER_PICKER:
                // Only result code 0 with a folder serial of at least 0 triggers a move. A missing
                // extra reads as -1, and a negative serial or any other result code just clears
                // the checks.
                if (resultCode == 0) {
                    int selectedFolderSN = resultData.getIntExtra("keySelectedFolderSN", -1);
                    if (selectedFolderSN < 0) {
                        senderListAdapter.clearCheckedStatus();
                    }

                    else {
                        onMoveMailFolderSelected(selectedFolderSN);
                    }
                }

                else {
                    senderListAdapter.clearCheckedStatus();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Saves the list scroll state plus the pending move targets and flag, so a picker result
     * arriving after recreation can still complete the move. MailID values are written as
     * Parcelables.
     */
    @Override
    protected void onSaveState(Bundle outState) {
        outState.putParcelable(STATE_SAVE_KEY_LISTVIEW, senderListView.onSaveInstanceState());
        ArrayList<Parcelable> outList = new ArrayList<Parcelable>();
        for(MailID mailID: moveTargetIdSet) {
           outList.add(mailID);
        }
        outState.putParcelableArrayList(KEY_STATE_TARGET_ID_SET, outList);
        outState.putBoolean(KEY_STATE_CONTINUALLY, continually);
    }

    @Override
    protected void onRecoverState(Bundle savedState) {
        super.onRecoverState(savedState);
        // The list state is only held here; onSenderListLoaded applies it once data exists.
        if (savedState.containsKey(STATE_SAVE_KEY_LISTVIEW)) {
            listViewState = savedState.getParcelable(STATE_SAVE_KEY_LISTVIEW);
        }

        // Clears before refilling, so a bundle without the key leaves no pending move. A missing
        // flag reads as false.
        moveTargetIdSet.clear();
        ArrayList<Parcelable> parcelableArrayList = savedState.getParcelableArrayList(KEY_STATE_TARGET_ID_SET);
        if (parcelableArrayList != null) {
            for (Parcelable mailID : parcelableArrayList) {
                moveTargetIdSet.add((MailID) mailID);
            }
        }
        continually = savedState.getBoolean(KEY_STATE_CONTINUALLY);
    }


    @Override
    public void onFolderChanged(Folder folder) {
        // Old rows are dropped only when the folder really changes, so a repeat notice for the
        // same folder keeps the list. The null check covers a call before the adapter exists.
        if (senderListAdapter != null && folderSN != folder.getFolderSN()) {
            senderListAdapter.clearData();
        }
        folderSN = folder.getFolderSN();

        // Left swipes are blocked in drafts, and onDestroyActionMode re-applies this block after
        // action mode.
        if (FolderUtils.isDraftFolder(folderSN)) {
            senderListView.blockFromLeftSwipeing();
        }
        folderName = folder.getFolderName();
        getActionBar().setTitle(folder.getFolderName());
        invalidateOptionsMenu();
    }

    @Override
    public void onSenderListLoaded(SenderUnreadData senderDataList, String folderName, int unreadCount, boolean hasMoreTransaction) {
        // Replaces the adapter's rows with the new result, then sets the title; drafts show the
        // name without an unread count.
        senderListAdapter.changeData(senderDataList);

        this.unreadCount = unreadCount;

        if (FolderUtils.isDraftFolder(folderSN)) {
            getActionBar().setTitle(folderName);
        } else {
            getActionBar().setTitle(folderName, unreadCount);
        }

        // Lets the layer controller choose between the list and its empty or error layers, and
        // whether more pages can load.
        listViewLayerController.onDataChanged(MailResultCode.RESULT_SUCCESS, senderListAdapter, hasMoreTransaction);

        // The saved scroll position is applied once and cleared, so later reloads keep the user's
        // current position.
        if (listViewState != null) {
            senderListView.onRestoreInstanceState(listViewState);
            listViewState = null;
        }

        // If the adapter reports every row checked after the data swap, its all-check flag is set
        // back to false. The action mode is then refreshed so the title and icon match the new
        // counts.
        if (senderListAdapter.isAllChecked() == true) {
            senderListAdapter.setAllCheck(false);
        }

        invalidateActionMode();
    }

    @Override
    public void onSenderListLoadingFailed(MailResultCode resultCode) {
        // A failed load passes the error code with no more-pages flag, so the controller can show
        // the failure layer.
        listViewLayerController.onDataChanged(resultCode, senderListAdapter, false);
    }

    @Override
    public void onSetReadStatusDone(Set<String> senders, boolean read) {
    }

    /**
     * Shows the deleted-mail count as a toast with the action word highlighted; the move and spam
     * callbacks below follow the same pattern with their own strings and colors.
     */
    @Override
    public void onDeleteDone(Set<String> senders, int totalMailCount) {
        Spanned toastMessage = WordHighlighter
                .create(R.string.maillist_delete_mail_count_toast, totalMailCount)
                .highlight(R.string.maillist_delete_mail_access, R.color.actionDeleteLayoutApply)
                .getResult();
        showToast(toastMessage, Toast.LENGTH_SHORT);
    }

    @Override
    public void onMoveDone(Set<String> senders, int totalMailCount) {
        Spanned toastMessage = WordHighlighter
                .create(R.string.maillist_move_mail_count_toast, totalMailCount)
                .highlight(R.string.maillist_move_access,
                        R.color.searchStringHighlightColor)
                .getResult();
        showToast(toastMessage, Toast.LENGTH_SHORT);
    }

    @Override
    public void onReportSpamDone(Set<String> senders, int totalMailCount) {
        Spanned toastMessage = WordHighlighter
                .create(R.string.maillist_spam_report_mail_count_toast, totalMailCount)
                .highlight(R.string.maillist_spam_report, R.color.actionDeleteLayoutApply)
                .getResult();
        showToast(toastMessage, Toast.LENGTH_SHORT);
    }

    @Override
    public void onLandscapeMailReadDone(int mailSN) {
        // The read mail is highlighted only on wide screens while a right-hand pane fragment
        // exists.
        if (UIUtils.isWideScreen(getResources())
                && FragmentContainerController.getRightFragment(getBoundActivity()) != null) {
            senderListAdapter.setSelectedItem(mailSN);
            senderListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSyncModeChanged(MailSyncStateManager.SyncMode mode) {
        NLog.d("MailSync", "SenderListContainer : SyncMode : " + mode);
        // The binder decides how the shared views show the new sync mode.
        syncModeViewBinder.bindSyncMode(mode);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean isAdapterEmpty() {
        return UIUtils.isEmpty(senderListAdapter);
    }

    @Override
    public boolean canPullRefreshing() {
        // Pull-to-refresh starts only when the list is scrolled to its top.
        return UIUtils.isOnTop(senderListView);
    }

    @Override
    public void onPullRefreshing() {
        postEvent(new SenderListEvent.RefreshSenderListEvent());
    }

    /**
     * Only reaching the bottom matters; idle and scrolling need no handling here.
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

    /**
     * An attached footer means a load is already under way, so a request is posted only when no
     * footer is present. The footer is then added with its progress animation started. The list
     * jumps to the last adapter position so the loading row is in view.
     */
    private void doLoadMoreIfNeed() {
        if (senderListView.getFooterViewsCount() == 0) {
            senderListView.addFooterView(footerView);

            AnimationDrawable animationDrawable = (AnimationDrawable) footerView
                    .findViewById(R.id.progressView).getBackground();
            animationDrawable.start();

            senderListView.setSelection(senderListAdapter.getCount());
            postEvent(new SenderListEvent.LoadMoreSenderListEvent());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Group rows open that sender's own list, and item rows open or toggle a mail. Other
        // positions, such as the footer, are ignored.
        if (senderListAdapter.isGroupView(position)) {
            onSenderGroupClick(parent, view, position, id);
        } else if (senderListAdapter.isItemView(position)) {
            onSenderItemClick(parent, view, position, id);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long presses count only on item rows, yet true is always returned so the listener also
        // consumes long presses on group rows and the footer.
        if (senderListAdapter.isItemView(position)) {
            onSenderItemLongClick(parent, view, position, id);
        }

        return true;
    }

    private void onSenderGroupClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the list view position to the adapter position before lookup. In action mode
        // group taps do nothing.
        position = UIUtils.getListItemPosition(senderListView, position);

        if (!isActionMode()) {
            SenderData item = (SenderData) senderListAdapter.getItem(position);
            postEvent(new FragmentsEvent.OpenSpecificListFragmentEvent(getBoundFragment(), item.getFromName(), item.getFromEmail()));
        }
    }

    private void onSenderItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!shouldIDealWithThisEvent()) {
            return;
        }

        // Converts the list view position into an adapter position before toggling or reading the
        // row.
        int itemPosition = UIUtils.getListItemPosition(senderListView, position);

        if (isActionMode()) {
            senderListAdapter.toggleCheckedStatus(itemPosition);

            // Unchecking the last row ends selection mode; otherwise the title and menus are
            // refreshed.
            if (senderListAdapter.getCheckedItemCount() == 0) {
                finishActionMode();
            } else {
                invalidateActionMode();
            }
        } else {
            MailBasicData mailData = (MailBasicData) senderListAdapter.getItem(itemPosition);
            if (mailData != null) {
                // The reader gets the SNs of every mail in the adapter plus the tapped mail's
                // index, so it can page across the whole list. If the index is -1, the tap is
                // logged and ignored.
                List<Integer> mailSNList = senderListAdapter.getAllMailSN();
                int openPosition = Utils.findPosition(mailSNList, mailData.getMailSN());


                if (openPosition == -1) {
                    NLog.w("openMail - position = -1");
                    return;
                }

                // On wide screens the tapped mail is marked as selected so it stays highlighted
                // next to the reading pane.
                if (UIUtils.isWideScreen(getResources())) {
                    senderListAdapter.setSelectedItem(mailData.getMailSN());
                    senderListAdapter.notifyDataSetChanged();
                }

                statsService.sendNclicks("lsm.read");
                postEvent(new FragmentsEvent.OpenReadFragmentEvent(getBoundFragment(),
                        mailSNList, openPosition, false, -1));
            }
        }
    }

    private void onSenderItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        position = UIUtils.getListItemPosition(senderListView, position);

        // A long press starts selection with that row checked, but not while a refresh is running
        // or action mode is already active.
        if (!isActionMode() && !refreshableContainer.isRefreshing()) {
            senderListAdapter.toggleCheckedStatus(position);
            startActionMode();
        }
    }

    private int getIndex(List<MailBasicData> allMailData, MailBasicData targetMailData) {
        int index = 0;
        for (MailBasicData mailData : allMailData) {
            if (mailData.getMailSN() == targetMailData.getMailSN()) {
                return index;
            }

            ++index;
        }

        return -1;
    }

    @Override
    public void onSwipedFromLeft(int viewId) {
        // The swiped view's ID is used as a mail serial. A left swipe flips that mail's read
        // state, and an ID with no matching mail does nothing.
        MailBasicData mailData = senderListAdapter.getMailDataOfSN(viewId);
        if (mailData != null) {
            statsService.sendNclicks("lsm*s.read");
            postEvent(new MailEvent.ChangeReadStatusEvent(mailData.getMailId(), !MailStatusUtil.isRead(mailData)));
        }
    }

    @Override
    public void onSwipedFromRight(int viewId) {
        MailBasicData mailData = senderListAdapter.getMailDataOfSN(viewId);
        if (mailData != null) {
            // A right swipe deletes the single mail, reporting the delete-out key in trash and
            // spam folders.
            if (FolderUtils.isTrashFolder(folderSN) || FolderUtils.isSpamFolder(folderSN)) {
                statsService.sendNclicks("lsm*s.delout");
            } else {
                statsService.sendNclicks("lsm*s.del");
            }
            postEvent(new MailEvent.DeleteMailListEvent(mailData.getMailId(), true));
        }
    }

    @Override
    public void onSwipeViewDown() {
    }

    @Override
    public boolean canSwipingFromLeft(int viewId) {
        // Swipes are allowed only for a known mail whose data permits the change; for a left swipe
        // that is a read-status change and for a right swipe a delete.
        MailBasicData mailData = senderListAdapter.getMailDataOfSN(viewId);
        return mailData == null ? false : mailData.canChangeReadStatus();
    }

    @Override
    public boolean canSwipingFromRight(int viewId) {
        MailBasicData mailData = senderListAdapter.getMailDataOfSN(viewId);
        return mailData == null ? false : mailData.canDelete();
    }


    @Override
    public boolean onActionTitleAreaClicked() {
        // Tapping the title scrolls the list to the top and consumes the tap.
        UIUtils.smoothScrollToTop(senderListView);
        return true;
    }
}
