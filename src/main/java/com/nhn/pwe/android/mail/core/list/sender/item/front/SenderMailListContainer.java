/*
 * Shows and acts on the mail of a single sender. It picks the list item adapter, titles the action
 * bar with the sender, builds the normal and multi-select menus, and turns each menu choice into
 * an event sent with postEvent. Selection lives in the adapter, whose checked id set feeds the
 * read, unread, delete, spam and move actions. A move takes two steps: actionMove or actionMoveAll
 * records context and opens the folder picker, and onCommonPickerResult later uses that context in
 * onMoveMailFolderSelected. The sender, the search flag and the pending move context are saved and
 * restored across state loss, and the screen closes itself when any load after the first returns
 * an empty list.
 */
package com.nhn.pwe.android.mail.core.list.sender.item.front;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.CommonPickerType;
import com.nhn.pwe.android.mail.core.activity.FragmentContainerController;
import com.nhn.pwe.android.mail.core.activity.ListFilter;
import com.nhn.pwe.android.mail.core.common.attach.thumbnail.ThumbnailCacheKey;
import com.nhn.pwe.android.mail.core.common.attach.thumbnail.ThumbnailLruCache;
import com.nhn.pwe.android.mail.core.common.attach.thumbnail.ThumbnailServiceProvider;
import com.nhn.pwe.android.mail.core.common.base.MailActionBar;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.front.MailEvent;
import com.nhn.pwe.android.mail.core.common.front.picker.folder.FolderPickerContainer;
import com.nhn.pwe.android.mail.core.common.front.picker.folder.FolderPickerScheme;
import com.nhn.pwe.android.mail.core.common.service.login.CommonServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.stats.StatsService;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.common.utils.AccessibilityUtils;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.TextUtils;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListBaseAdapter;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListBaseContainer;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListSingleAttachItemAdapter;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListSingleItemAdapter;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 보낸사람으로 searching, 보낸사람으로 필터링 기능의 container
 */
public class SenderMailListContainer extends MailListBaseContainer {

    /**
     * Request code for the folder picker; onCommonPickerResult acts only on results carrying this
     * code.
     */
    private static final int REQUEST_CODE_FOLDER_PICKER = 100;
    /**
     * Bundle keys for the sender fields; onRecoverState restores all three only when the name key
     * is present.
     */
    private static final String STATE_SAVE_KEY_FROM_SEARCH = "stateSaveKeyFromSearch";
    private static final String STATE_SAVE_KEY_SPECIFIC_NAME = "stateSaveKeySpecificName";
    private static final String STATE_SAVE_KEY_SPECIFIC_ADDRESS = "stateSaveKeySpecificAddress";

    /**
     * Bundle keys for the pending move ids and the continually flag, so a picker result that
     * arrives after the state is recreated still knows what to move.
     */
    private static final String KEY_STATE_TARGET_ID_SET = "keyStateTargetIdSet";
    private static final String KEY_STATE_CONTINUALLY = "keyStateContinually";

    /**
     * Created in getListAdapter and used by every menu and selection method, so none of them may
     * run before the base container has asked for the adapter.
     */
    private MailListSingleItemAdapter adapter;

    /**
     * Lets the first load come back empty without closing the screen; only later empty loads call
     * finish().
     */
    private boolean firstDataLoaded = false;

    /**
     * When true, the list never uses the thumbnail adapter and the normal-mode More menu item is
     * hidden.
     */
    private boolean fromSearch;
    private String senderName = "";
    private String senderAddress = "";

    private StatsService statsService = CommonServiceProvider.getStatsService();

    /**
     * The constructor values stand until onRecoverState or onSenderAddressChanged replaces them.
     */
    public SenderMailListContainer(boolean fromSearch, String senderName, String senderAddress) {
        this.fromSearch = fromSearch;
        this.senderName = senderName;
        this.senderAddress = senderAddress;
    }

    @Override
    protected MailListBaseAdapter getListAdapter(int folderSN, ListFilter listFilter, boolean showFolderName) {
        // The first matching case wins. With fromSearch true the plain adapter is used even in the
        // attachment folder; otherwise an attachment folder or the attachment filter selects the
        // thumbnail adapter.
        boolean needThumbnailAdapter = false;
        if (fromSearch) {
            // 검색 후 보여질 때는 첨부파일 thumbnail 표시하지 않음.
            needThumbnailAdapter = false;
        } else if (FolderUtils.isAttachmentFolder(folderSN)) {
            // 첨부파일 폴더일 때는 첨부파일 thumbnail 아이템 adapter 사용.
            needThumbnailAdapter = true;
        }  else if (listFilter == ListFilter.FILTER_ATTACHMENT) {
            // filter 가 첨부파일일 때는 첨부파일 thumbnail 아이템 adapter 사용.
            needThumbnailAdapter = true;
        }
        
        
        if (needThumbnailAdapter) {
            // The thumbnail adapter shares the LRU cache held by ThumbnailServiceProvider, so
            // images load once across lists.
            ThumbnailLruCache<ThumbnailCacheKey> cache = ThumbnailServiceProvider.getThumbnailLruCache();
            adapter = new MailListSingleAttachItemAdapter(getActivityContext(),
                    R.layout.mail_list_item_attach_layout, null, cache);
        } else {
            adapter = new MailListSingleItemAdapter(getActivityContext(), R.layout.mail_list_item_layout, null);
        }
        adapter.setUseMyNameAsMe(true);
        adapter.setShowFolderName(showFolderName);
        adapter.setStateBubbleDisable(FolderUtils.isDraftFolder(folderSN));// 임시보관함인 경우에는
        // STATE_BUBBLE를 보여주지
        // 않는다
        return adapter;
    }

    @Override
    public void onViewCreated() {
        // The super call runs first, then the folder drawer is blocked so it cannot be opened from
        // this sender list.
        super.onViewCreated();
        // 서브 foldermap show되지 않도록 함
        blockFolderDrawerOpening();
    }

    @Override
    public void onResetActionBar() {
        // The base reset runs first, and then its title, up button and write button are overridden
        // with the sender title, a back-style up button and no write button.
        super.onResetActionBar();
        invalidateSenderInfoTitle();
        getActionBar().showHomeAsUpButton(MailActionBar.HomeAsUpStyle.STYLE_PREV);
        getActionBar().hideWriteButton();
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        outState.putBoolean(STATE_SAVE_KEY_FROM_SEARCH, fromSearch);
        outState.putString(STATE_SAVE_KEY_SPECIFIC_NAME, senderName);
        outState.putString(STATE_SAVE_KEY_SPECIFIC_ADDRESS, senderAddress);

        // putParcelableArrayList needs an ArrayList of Parcelable, so the MailID set is copied
        // item by item; onRecoverState casts each item back to MailID.
        ArrayList<Parcelable> outList = new ArrayList<Parcelable>();
        for (MailID mailID : moveTargetIdSet) {
            outList.add(mailID);
        }
        outState.putParcelableArrayList(KEY_STATE_TARGET_ID_SET, outList);
        outState.putBoolean(KEY_STATE_CONTINUALLY, continually);
    }

    @Override
    protected void onRecoverState(Bundle savedState) {
        super.onRecoverState(savedState);
        // When the name key is absent, the values given to the constructor are kept; missing name
        // or address strings fall back to empty.
        if (savedState != null && savedState.containsKey(STATE_SAVE_KEY_SPECIFIC_NAME)) {
            fromSearch = savedState.getBoolean(STATE_SAVE_KEY_FROM_SEARCH);
            senderName = savedState.getString(STATE_SAVE_KEY_SPECIFIC_NAME, "");
            senderAddress = savedState.getString(STATE_SAVE_KEY_SPECIFIC_ADDRESS, "");
        }

        // The set is cleared before refilling, so ids from the current instance do not mix with
        // the restored ones.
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
    public void onCreateOptionMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionMenu(menu, inflater);
        inflater.inflate(R.menu.secondary_mail_list_normal_mode_menu, menu);
    }

    @Override
    public void onPrepareOptionMenu(Menu menu) {
        super.onPrepareOptionMenu(menu);
        // From search, only the More item is touched; the read-all and delete-all items keep their
        // inflated visibility.
        if (fromSearch) {
            menu.findItem(R.id.actionMore).setVisible(false);
        } else {
            // 안 읽은 메일이 없으면 모두 읽음 처리 버튼 숨김
            menu.findItem(R.id.actionReadAll).setVisible(unreadCount > 0);

            // 휴지통이나 스팸 폴더인 경우에는 모두 삭제 기능 제공 안 함
            if (FolderUtils.isTrashFolder(folderSN) || FolderUtils.isSpamFolder(folderSN)) {
                menu.findItem(R.id.actionDeleteAll).setVisible(false);
            } else {
                menu.findItem(R.id.actionDeleteAll).setVisible(true);
            }
        }
    }

    @Override
    public boolean onOptionItemSelected(MenuItem item) {
        // Returning false leaves the item unconsumed, so another handler can take it.
        if (!shouldIDealWithThisEvent()) {
            return false;
        }

        // 이벤트 처리
        switch (item.getItemId()) {
        // More only makes an accessibility announcement here; its submenu opens through the menu
        // system.
        case R.id.actionMore:
            AccessibilityUtils.announce(getContainerView(),
                    getResources().getString(R.string.app_accessible_open_attach_drawer));
            break;
        case R.id.actionDeleteAll:
            actionDeleteAll();
            statsService.sendNclicks("lst*c.delall");
            break;
        case R.id.actionReadAll:
            actionReadAll();
            statsService.sendNclicks("lst*c.readall");
            break;
        case R.id.actionMoveAll:
            actionMoveAll();
            statsService.sendNclicks("lst*c.moveall");
            break;
        // Item ids not listed here go to the base container, which decides the return value.
        default:
            return super.onOptionItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        super.onCreateActionMode(mode, menu);
        // action mode 메뉴를 inflate 한다.
        mode.getMenuInflater().inflate(R.menu.mail_list_action_mode_menu, menu);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        super.onPrepareActionMode(mode, menu);

        // Read and Unread swap: if any checked item is unread, Read is shown, otherwise Unread.
        // For example, three checked items with one unread show Read.
        menu.findItem(R.id.actionMore).setVisible(true);
        menu.findItem(R.id.actionRead).setVisible(adapter.hasUnreadCheckedItem());
        menu.findItem(R.id.actionUnread).setVisible(!adapter.hasUnreadCheckedItem());

        menu.findItem(R.id.actionMoveOnMoreMenu).setVisible(true);
        menu.findItem(R.id.actionMoveContinuallyOnMoreMenu).setVisible(true);

        // 내게쓴메일함에서는 스팸처리 버튼 활성화 안 함
        if (FolderUtils.isWriteToMeFolder(folderSN)) {
            menu.findItem(R.id.actionReportSpamOnMoreMenu).setVisible(false);
            menu.findItem(R.id.actionCancelSpamOnMoreMenu).setVisible(false);
        } else if (FolderUtils.isSpamFolder(folderSN)) {
            menu.findItem(R.id.actionReportSpamOnMoreMenu).setVisible(false);
            menu.findItem(R.id.actionCancelSpamOnMoreMenu).setVisible(true);
        } else {
            menu.findItem(R.id.actionReportSpamOnMoreMenu).setVisible(true);
            menu.findItem(R.id.actionCancelSpamOnMoreMenu).setVisible(false);
        }
        // Whether the listed menu items are enabled follows whether at least one item is checked.
        UIUtils.setEnableChildMenu(menu, adapter.getCheckedItemCount() > 0, R.id.actionAllCheck, R.id.actionMore);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
        case R.id.actionMoveOnMoreMenu:
            actionMove(false);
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
        case R.id.actionDelete:
            actionDelete();
            statsService.sendNclicks("lst*m.del");
            break;
        case R.id.actionMore:
            AccessibilityUtils.announce(getContainerView(),
                    getResources().getString(R.string.app_accessible_open_attach_drawer));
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
            return super.onActionItemClicked(mode, item);
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Checks are cleared before the base tear-down, so the list leaves multi-select mode with
        // nothing checked.
        statsService.sendNclicks("lst*m.desel");
        adapter.clearAllCheckedStatus();
        super.onDestroyActionMode(mode);
    }

    @Override
    public void onSenderAddressChanged(String senderName, String senderAddress) {
        // Called when the sender changes; only the stored fields and the title are updated here.
        this.senderName = senderName;
        this.senderAddress = senderAddress;
        invalidateSenderInfoTitle();

    }

    @Override
    public void onLandscapeMailReadDone(int mailSN) {
        // 가로보기 상태에서 오른쪽 프래그먼트가 있을 때만 현재 선택된 것 표시해 준다
        if (UIUtils.isWideScreen(getResources()) && FragmentContainerController.getRightFragment(getBoundActivity())!= null) {
            adapter.setSelectedItem(mailSN);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void updateActionBarCountData(int unreadCount) {
        getActionBar().setCount(unreadCount);
    }

    private void invalidateSenderInfoTitle() {
        // Uses the name, or the address when the name is empty, with HTML special characters
        // stripped, next to the unread count.
        getActionBar().setTitle(
                TextUtils.stripHtmlSpecialChrs(Utils.getFirstNotEmptyString(senderName, senderAddress)), unreadCount);
    }

    private void actionRead() {
        // The action does nothing when no target ids are found. Otherwise the adapter is updated
        // first, so the list changes at once, then the action mode is refreshed so Read turns into
        // Unread, and then the event is posted.
        Set<MailID> unreadIdSet = getReadStatusTargetMailIDs(true);
        if (unreadIdSet.size() != 0) {
            adapter.changeReadStatusOfAllItems(true);
            invalidateActionMode();
            postEvent(new MailEvent.ChangeReadStatusEvent(unreadIdSet, true));
        }
    }

    private void actionReadAll() {
        postEvent(new SenderMailListEvent.ChangeSenderReadStatusEvent(true));
    }

    private void actionUnread() {
        // Unread targets every checked item, while Read asks the base container for the ids to
        // change.
        Set<MailID> readIdSet = adapter.getCheckIdSet();
        if (readIdSet.size() != 0) {
            adapter.changeReadStatusOfAllItems(false);
            invalidateActionMode();
            postEvent(new MailEvent.ChangeReadStatusEvent(readIdSet, false));
        }
    }

    private void actionDelete() {
        // 선택한 항목들을 삭제한다.
        Set<MailID> checkedIdSet = adapter.getCheckIdSet();
        // The second argument is true only when exactly one item is checked.
        postEvent(new MailEvent.DeleteMailListEvent(checkedIdSet, checkedIdSet.size() == 1));
        // Checks are cleared and the action mode ends at once, without waiting for the delete to
        // finish.
        adapter.clearAllCheckedStatus();
        finishActionMode();
    }

    private void actionDeleteAll() {
        // Posts a delete for the whole sender with no selection or confirmation step here.
        postEvent(new SenderMailListEvent.DeleteSenderEvent());
    }

    // 이동 컨텍스트 정보 (이동 작업이 끝났을때 사용 필요)
    private boolean moveSender = false;
    /**
     * Ids picked for a single-item move, held until the folder picker returns;
     * onMoveMailFolderSelected swaps in a new empty set once they are used.
     */
    private Set<MailID> moveTargetIdSet = new HashSet<MailID>();
    /**
     * Carried into MoveMailListEvent, and it picks the picker's move-continually confirm type.
     */
    private boolean continually = false;

    private void actionMove(boolean continually) {
        // false marks a move of the checked items, not of the whole sender.
        this.moveSender = false;
        // The ids are captured before finishActionMode, because the picker result arrives after
        // the action mode has ended.
        moveTargetIdSet = adapter.getCheckIdSet();
        this.continually = continually;
        Bundle args;
        // The continually flag selects the picker variant with the move-continually confirm
        // dialog.
        if (continually) {
            args = FolderPickerContainer.makeArguments(folderSN, adapter.areAllItemFromMe(),
                    FolderPickerScheme.Request.VALUE_CONFIRM_DIALOG_TYPE_MOVE_CONTINUALLY);
        } else {
            args = FolderPickerContainer.makeArguments(folderSN, adapter.areAllItemFromMe());
        }
        openCommonPickerForResult(CommonPickerType.TYPE_FOLDER, REQUEST_CODE_FOLDER_PICKER, args);
        finishActionMode();

    }

    private void actionMoveAll() {
        // A sender-wide move leaves the action mode and moveTargetIdSet unchanged; only the flag
        // tells onMoveMailFolderSelected which event to post.
        this.moveSender = true;
        Bundle args = FolderPickerContainer.makeArguments(folderSN, adapter.areAllItemFromMe());
        openCommonPickerForResult(CommonPickerType.TYPE_FOLDER, REQUEST_CODE_FOLDER_PICKER, args);
    }

    private void onMoveMailFolderSelected(int folderSN) {
        // A sender-wide move posts only the destination folder; a selected move posts the captured
        // ids with the continually flag.
        if (moveSender) {
            postEvent(new SenderMailListEvent.MoveSenderEvent(folderSN));
        } else {
            Set<MailID> targetIdSet = moveTargetIdSet;
            // A new empty set replaces the used one, so a later save does not keep ids that were
            // already sent.
            moveTargetIdSet = new HashSet<MailID>();
            postEvent(new MailEvent.MoveMailListEvent(targetIdSet, folderSN, continually));
            adapter.clearAllCheckedStatus();
        }
        // The flag is reset after either branch, so the next move starts as a selected-item move
        // unless actionMoveAll sets it again.
        moveSender = false;
    }

    private void actionReportSpam() {
        // The limit is 80 checked items: 81 shows the limit popup and posts nothing, while exactly
        // 80 moves on to the next check.
        if (adapter.getCheckedItemCount() > 80) {
            AlertDialog dialog = new AlertDialog.Builder(getActivityContext())
                    .setMessage(R.string.maillist_limit_spam_popup).setCancelable(true)
                    .setPositiveButton(R.string.popup_confirm, null).create();
            dialog.show();
        } else if (adapter.hasFromMeCheckedItem()) {
            AlertDialog dialog = new AlertDialog.Builder(getActivityContext())
                    .setMessage(R.string.maillist_spam_caution_popup).setCancelable(true)
                    .setPositiveButton(R.string.popup_confirm, null).create();
            dialog.show();
        } else {
            postEvent(new MailEvent.SpamReportEvent(adapter.getCheckIdSet(), true));
            adapter.clearAllCheckedStatus();
            finishActionMode();
        }

    }

    public void actionCancelSpam() {
        // Same 80-item limit as reporting spam, but there is no check for mail from the user.
        if (adapter.getCheckedItemCount() > 80) {
            AlertDialog dialog = new AlertDialog.Builder(getActivityContext())
                    .setMessage(R.string.maillist_warning_spamcancel_limit).setCancelable(true)
                    .setPositiveButton(R.string.popup_confirm, null).create();
            dialog.show();
        } else {
            postEvent(new MailEvent.SpamReportEvent(adapter.getCheckIdSet(), false));
            adapter.clearAllCheckedStatus();
            finishActionMode();
        }
    }

    @Override
    public void onCommonPickerResult(int requestCode, int resultCode, Intent resultData) {
        super.onCommonPickerResult(requestCode, resultCode, resultData);
        switch (requestCode) {
        case REQUEST_CODE_FOLDER_PICKER:
            // Any result code other than 0 counts as cancelled: checks are cleared and nothing
            // moves.
            if (resultCode != 0) {
                // 선택 상태 해제하고 종료
                adapter.clearAllCheckedStatus();
                break;
            }

            // The default of -1 covers a missing extra, so a missing or negative folder serial
            // clears the checks like a cancel.
            int selectedFolderSN = resultData.getIntExtra("keySelectedFolderSN", -1);
            if (selectedFolderSN < 0) {
                // 선택 상태 해제하고 종료
                adapter.clearAllCheckedStatus();
                break;
            }

            onMoveMailFolderSelected(selectedFolderSN);
            break;
        }
    }

    @Override
    public void onMailListLoaded(Cursor mailDataCursor, SyncInfo syncInfo, String accountId, int unreadCount,
            boolean isCorrectHeader, boolean conditionalLoad) {
        // The base container handles the cursor and counts first; the code after this only decides
        // whether to close or refresh the menu.
        super.onMailListLoaded(mailDataCursor, syncInfo, accountId, unreadCount, isCorrectHeader, conditionalLoad);

        // After the first load, an empty result means no mail from this sender is left, so the
        // screen closes and the menu is not refreshed.
        if (firstDataLoaded && MailDBUtil.isEmpty(mailDataCursor)) {
            finish();
            return;
        }

        // Menu visibility depends on the unread count and the folder, so the menu is refreshed
        // after each load.
        invalidateOptionsMenu();
        if (!firstDataLoaded) {
            firstDataLoaded = true;
        }
    }

}
