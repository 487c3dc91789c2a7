/*
 * Screen listing the mails of one conversation thread. The options menu acts on the whole thread,
 * and an action mode acts on checked mails. Handlers either post MailEvent or
 * ConversationItemEvent objects, or open a folder picker. The picker result returns through
 * onCommonPickerResult, which uses the moveThread, moveTargetIdSet and continually values stored
 * before the picker opened to choose between a thread move and a checked-mail move.
 * moveTargetIdSet and continually are written in onSaveState and read back in onRecoverState. Once
 * the first load has happened, any later load that returns an empty cursor closes this screen.
 */
package com.nhn.pwe.android.mail.core.list.conversation.item.front;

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
import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.activity.ListFilter;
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
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListBaseAdapter;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListBaseContainer;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListSingleItemAdapter;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ConversationItemListContainer extends MailListBaseContainer {

    /**
     * Bundle keys for the pending move targets and the move-continually flag across state save and
     * recovery.
     */
    private static final String KEY_STATE_TARGET_ID_SET = "keyStateTargetIdSet";
    private static final String KEY_STATE_CONTINUALLY = "keyStateContinually";
    /**
     * Assigned only in getListAdapter, yet every handler below dereferences it, so they rely on
     * getListAdapter having run before them.
     */
    private MailListSingleItemAdapter adapter;
    /**
     * Stays false until the first onMailListLoaded call finishes, which exempts the initial load
     * from the close-when-empty rule.
     */
    private boolean firstDataLoaded = false;

    private static final int REQUEST_CODE_FOLDER_PICKER = 100;
    private StatsService statsService = CommonServiceProvider.getStatsService();

    /**
     * True only while a picker opened by actionMoveAll is pending. actionMove and
     * onMoveMailFolderSelected both reset it to false.
     */
    private boolean moveThread = false;

    /**
     * Checked IDs recorded when the move picker opens, because the picker's result arrives later,
     * after the action mode has been finished.
     */
    private Set<MailID> moveTargetIdSet = new HashSet<MailID>();
    /**
     * Whether the pending move came from the move-continually item; it is passed on unchanged in
     * MoveMailListEvent.
     */
    private boolean continually = false;

    @Override
    protected MailListBaseAdapter getListAdapter(int folderSN, ListFilter listFilter, boolean showFolderName) {
        adapter = new ConversationItemAdapter(getActivityContext(), R.layout.mail_list_item_layout, null);
        adapter.setUseMyNameAsMe(true);
        // The state bubble is turned off only when the listed folder is a draft folder.
        adapter.setStateBubbleDisable(FolderUtils.isDraftFolder(folderSN));
        return adapter;
    }

    @Override
    protected void updateActionBarCountData(int unreadCount) {
        // The title shows the thread label together with the unread count. Refreshing the options
        // menu makes onPrepareOptionMenu re-check read-all against the new count.
        if (getActionBar() != null) {
            getActionBar().setTitle(getResources().getString(R.string.maillist_thread_mail), unreadCount);
        }
        invalidateOptionsMenu();
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The footer gets the card top padding and the conversation end paddings on both sides,
        // with zero bottom.
        int paddingTop = getResources().getDimensionPixelSize(R.dimen.card_view_padding_top);
        int paddingLeft = getResources().getDimensionPixelSize(R.dimen.conversation_card_view_padding_left_end);
        int paddingRight = getResources().getDimensionPixelSize(R.dimen.conversation_card_view_padding_right_end);
        footerView.setPadding(paddingLeft, paddingTop, paddingRight, 0);
    }

    public void onResetActionBar() {
        super.onResetActionBar();
        // Uses the inherited unreadCount, so the title matches the last count passed to
        // updateActionBarCountData.
        getActionBar().setTitle(getResources().getString(R.string.maillist_thread_mail), unreadCount);
        getActionBar().showHomeAsUpButton(MailActionBar.HomeAsUpStyle.STYLE_PREV);
        getActionBar().hideWriteButton();
    };

    @Override
    public void onCreateOptionMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionMenu(menu, inflater);
        inflater.inflate(R.menu.secondary_mail_list_normal_mode_menu, menu);
    }

    @Override
    public void onPrepareOptionMenu(Menu menu) {
        super.onPrepareOptionMenu(menu);
        // Read-all is hidden whenever the action bar's count is zero.
        menu.findItem(R.id.actionReadAll).setVisible(getActionBar().getCount() > 0);
    }

    public boolean onOptionItemSelected(MenuItem item) {
        boolean result = true;
        // Returning false leaves the item unconsumed, so another handler can act on it.
        if (!shouldIDealWithThisEvent())
            return false;

        switch (item.getItemId()) {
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
            default:
                // Item IDs not handled here go to the base container, and its result is returned.
                result = super.onOptionItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

        // The write button is hidden before the base class sets up the action mode.
        getActionBar().hideWriteButton();
        super.onCreateActionMode(mode, menu);
        mode.getMenuInflater().inflate(R.menu.mail_list_action_mode_menu, menu);
        return true;
    }

    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        super.onPrepareActionMode(mode, menu);

        // 더보기 메뉴 세팅
        menu.findItem(R.id.actionMore).setVisible(true);
        // The two checks are complementary, so exactly one of Read or Unread is visible: Read if
        // any checked mail is unread, Unread otherwise.
        menu.findItem(R.id.actionRead).setVisible(adapter.hasUnreadCheckedItem());
        menu.findItem(R.id.actionUnread).setVisible(!adapter.hasUnreadCheckedItem());
        menu.findItem(R.id.actionMoveOnMoreMenu).setVisible(true);
        menu.findItem(R.id.actionMoveContinuallyOnMoreMenu).setVisible(true);

        // Spam items depend on the folder: neither appears in the write-to-me folder, only cancel
        // appears in the spam folder, and only report appears elsewhere.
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

        // The enabled state follows whether at least one item is checked; with zero checked, the
        // result is false.
        UIUtils.setEnableChildMenu(menu, adapter.getCheckedItemCount() > 0 ? true : false, R.id.actionAllCheck,
                R.id.actionMore);
        return true;
    }

    public void onDestroyActionMode(ActionMode mode) {
        statsService.sendNclicks("lst*m.desel");
        // Checks are cleared before the base class ends the mode, then the action bar is rebuilt.
        adapter.clearAllCheckedStatus();
        super.onDestroyActionMode(mode);
        invalidateActionBar();
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.actionMoveOnMoreMenu:
                // false here and true for the move-continually item are the only difference
                // between the two move entries.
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
                result = super.onActionItemClicked(mode, item);
                break;
        }
        return result;
    }

    private void actionRead() {
        // Only mails chosen by the base method for a read change are used. If none are found,
        // nothing is posted. Otherwise the adapter's read marks and the action menu update before
        // the event is posted.
        Set<MailID> unreadIdSet = getReadStatusTargetMailIDs(true);
        if (unreadIdSet.size() == 0)
            return;
        adapter.changeReadStatusOfAllItems(true);
        invalidateActionMode();
        postEvent(new MailEvent.ChangeReadStatusEvent(unreadIdSet, true));
    }

    private void actionReadAll() {
        postEvent(new ConversationItemEvent.ChangeThreadReadStatusEvent(true));
    }

    private void actionUnread() {
        // Unlike actionRead, this takes every checked ID regardless of its current read state.
        Set<MailID> readIdSet = adapter.getCheckIdSet();
        if (readIdSet.size() == 0)
            return;
        adapter.changeReadStatusOfAllItems(false);
        invalidateActionMode();
        postEvent(new MailEvent.ChangeReadStatusEvent(readIdSet, false));
    }

    private void actionDelete() {
        Set<MailID> checkedIdSet = adapter.getCheckIdSet();
        // The flag passed with the set is true only when exactly one mail is checked.
        postEvent(new MailEvent.DeleteMailListEvent(checkedIdSet, checkedIdSet.size() == 1));
        adapter.clearAllCheckedStatus();
        finishActionMode();
    }

    private void actionDeleteAll() {
        postEvent(new ConversationItemEvent.DeleteThreadEvent());
    }

    private void actionMove(boolean continually) {
        // Cleared so that the picker result moves the checked mails, not the whole thread.
        moveThread = false;
        moveTargetIdSet = adapter.getCheckIdSet();
        this.continually = continually;
        int destFolderSN = folderSN;
        // When nothing is checked the method returns here, after moveTargetIdSet and continually
        // have already been overwritten.
        if (adapter.getCheckedItemCount() == 0)
            return;
        if (adapter.getCheckedItemCount() > 1) {
            // Several checked mails can come from different folders, so the picker gets
            // FOLDER_UNDEFINED (Integer.MIN_VALUE) instead of a folder SN.
            destFolderSN = FolderUtils.FOLDER_UNDEFINED;
        } else {
            // With exactly one check, the picker starts from that mail's own folder; for example,
            // one mail from folder 5 gives destFolderSN 5. The guard returns on an empty or larger
            // set.
            Set<MailID> mailIDSet = adapter.getCheckIdSet();
            if (Utils.isEmpty(mailIDSet) || mailIDSet.size() > 1)
                return;
            // The loop breaks after the first element, so it only reads the single mail's folder.
            Iterator<MailID> iterator = mailIDSet.iterator();
            while (iterator.hasNext()) {
                MailID mailId = iterator.next();
                destFolderSN = mailId.getFolderSN();
                break;
            }
        }
        Bundle args;
        // Move-continually adds the confirm-dialog type to the picker arguments; a plain move
        // omits it.
        if (continually) {
            args = FolderPickerContainer.makeArguments(destFolderSN, adapter.areAllItemFromMe(),
                    FolderPickerScheme.Request.VALUE_CONFIRM_DIALOG_TYPE_MOVE_CONTINUALLY);
        } else {
            args = FolderPickerContainer.makeArguments(destFolderSN, adapter.areAllItemFromMe());
        }
        // The action mode ends before the picker opens, so the move targets survive only in
        // moveTargetIdSet.
        finishActionMode();
        openCommonPickerForResult(CommonPickerType.TYPE_FOLDER, REQUEST_CODE_FOLDER_PICKER, args);
    }

    private void actionMoveAll() {
        moveThread = true;
        // A thread move starts the picker from this screen's folder and leaves moveTargetIdSet
        // untouched.
        Bundle args = FolderPickerContainer.makeArguments(folderSN, adapter.areAllItemFromMe());
        openCommonPickerForResult(CommonPickerType.TYPE_FOLDER, REQUEST_CODE_FOLDER_PICKER, args);
    }

    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // The set is copied into an ArrayList because Bundle stores Parcelable lists; adding a
        // MailID here requires MailID to be Parcelable.
        ArrayList<Parcelable> outList = new ArrayList<Parcelable>();
        for (MailID mailID : moveTargetIdSet) {
            outList.add(mailID);
        }
        outState.putParcelableArrayList(KEY_STATE_TARGET_ID_SET, outList);
        outState.putBoolean(KEY_STATE_CONTINUALLY, continually);
    }

    protected void onRecoverState(Bundle savedState) {
        // Cleared first so the saved IDs replace any current ones. If no list was saved, the set
        // stays empty.
        moveTargetIdSet.clear();
        ArrayList<Parcelable> parcelableArrayList = savedState.getParcelableArrayList(KEY_STATE_TARGET_ID_SET);
        if (parcelableArrayList != null) {
            for (Parcelable mailID : parcelableArrayList) {
                moveTargetIdSet.add((MailID) mailID);
            }
        }
        // A missing key reads as false. Both fields are restored before the base class recovers
        // its own state.
        continually = savedState.getBoolean(KEY_STATE_CONTINUALLY);
        super.onRecoverState(savedState);
    }

    private void onMoveMailFolderSelected(int folderSN) {
        // A pending thread move posts only the folder. Otherwise the stored set is handed to the
        // event, and the field gets a fresh empty set so a later move does not reuse these IDs.
        if (moveThread) {
            postEvent(new ConversationItemEvent.MoveThreadEvent(folderSN));
        } else {
            Set<MailID> targetIdSet = moveTargetIdSet;
            moveTargetIdSet = new HashSet<MailID>();
            postEvent(new MailEvent.MoveMailListEvent(targetIdSet, folderSN, continually));
        }
        // Both branches end with the thread flag reset and all checks cleared.
        moveThread = false;
        adapter.clearAllCheckedStatus();
    }

    private void actionReportSpam() {
        // With more than 80 checked mails, only a notice is shown and nothing is posted. The same
        // happens, with a caution message, when any checked mail is from the user. In both cases
        // the action mode stays open.
        if (adapter.getCheckedItemCount() > 80) {
            new AlertDialog.Builder(getActivityContext()).setMessage(R.string.maillist_limit_spam_popup)
                    .setCancelable(true).setPositiveButton(R.string.popup_confirm, null).create().show();
        } else if (adapter.hasFromMeCheckedItem()) {
            new AlertDialog.Builder(getActivityContext()).setMessage(R.string.maillist_spam_caution_popup)
                    .setCancelable(true).setPositiveButton(R.string.popup_confirm, null).create().show();
        } else {
            postEvent(new MailEvent.SpamReportEvent(adapter.getCheckIdSet(), true));
            adapter.clearAllCheckedStatus();
            finishActionMode();
        }
    }

    private void actionCancelSpam() {
        // Same limit of 80 checked mails as reporting. Above it only a notice is shown; otherwise
        // the unspam event is posted.
        if (adapter.getCheckedItemCount() > 80) {
            new AlertDialog.Builder(getActivityContext()).setMessage(R.string.maillist_warning_spamcancel_limit)
                    .setCancelable(true).setPositiveButton(R.string.popup_confirm, null).create().show();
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
                // Any non-zero result code counts as no move and just clears the checks.
                if (resultCode != 0) {
                    adapter.clearAllCheckedStatus();
                    break;
                }
                // A missing extra reads as -1, and every negative value is treated as no folder
                // chosen.
                int selectedFolderSN = resultData.getIntExtra("keySelectedFolderSN", -1);
                if (selectedFolderSN < 0) {
                    adapter.clearAllCheckedStatus();
                    break;
                }
                onMoveMailFolderSelected(selectedFolderSN);
                break;
        }
    }

    @Override
    public void onMailListLoaded(Cursor mailDataCursor, SyncInfo syncInfo, String displayName, int unreadCount,
            boolean hasMoreTransaction, boolean moveToNextRange) {
        super.onMailListLoaded(mailDataCursor, syncInfo, displayName, unreadCount, hasMoreTransaction, moveToNextRange);
        // Close this thread view once a later load finds it empty
        if (firstDataLoaded == true && MailDBUtil.isEmpty(mailDataCursor)) {
            // The right-hand container is removed through an event, and finish is posted to the UI
            // thread.
            postEvent(new FragmentsEvent.RemoveRightContainerEvent());
            UIUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    finish();
                }
            });
        }
        // Set after the check, so the very first load never closes the screen, even when it is
        // empty.
        if (firstDataLoaded == false)
            firstDataLoaded = true;
    }

    @Override
    public void onFolderChanged(Folder folder, ListFilter listFilter) {
        super.onFolderChanged(folder, listFilter);
        // After a folder change, rows show their folder names.
        adapter.setShowFolderName(true);
    }

    @Override
    public void onLandscapeMailReadDone(int mailSN) {
        // Highlighting applies only on a wide screen with a right fragment present.
        // notifyDataSetChanged rebinds the rows so bindView can apply the selected background.
        if (UIUtils.isWideScreen(getResources())
                && FragmentContainerController.getRightFragment(getBoundActivity()) != null) {
            adapter.setSelectedItem(mailSN);
            adapter.notifyDataSetChanged();
        }
    }

}
