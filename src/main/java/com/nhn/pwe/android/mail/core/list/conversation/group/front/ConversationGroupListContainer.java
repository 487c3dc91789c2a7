package com.nhn.pwe.android.mail.core.list.conversation.group.front;

import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.CommonPickerType;
import com.nhn.pwe.android.mail.core.activity.FragmentContainerController;
import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.activity.ListFilter;
import com.nhn.pwe.android.mail.core.activity.ListModeController;
import com.nhn.pwe.android.mail.core.common.front.MailEvent;
import com.nhn.pwe.android.mail.core.common.front.picker.folder.FolderPickerContainer;
import com.nhn.pwe.android.mail.core.common.front.picker.folder.FolderPickerScheme;
import com.nhn.pwe.android.mail.core.common.model.MailStatusUtil;
import com.nhn.pwe.android.mail.core.common.utils.AccessibilityUtils;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.list.mail.front.MailCheckable;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListBaseAdapter;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListBaseContainer;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 대화 목록 화면에서 메인역할을 하는 클래스.
 *
 */
public class ConversationGroupListContainer extends MailListBaseContainer {
    private static final int REQUEST_CODE_FOLDER_PICKER = 100;

    private static final String KEY_STATE_TARGET_ID_SET = "keyStateTargetIdSet";
    private static final String KEY_STATE_CONTINUALLY = "keyStateContinually";

    /** 액션모드 상태에서 메일 이동 시 이 아이디셋을 이용(선택 해제 됨으로) */
    private Set<String> moveTargetIdSet = new HashSet<String>();
    private boolean continually = false;

    private ConversationGroupAdapter adapter;

    @Override
    protected MailListBaseAdapter getListAdapter(int folderSN, ListFilter listFilter, boolean showFolderName) {
        // The adapter field is set only here. Every other method dereferences it, so this must run
        // first.
        adapter = new ConversationGroupAdapter(getActivityContext(),
                R.layout.mail_list_item_layout, null);
        adapter.setShowFolderName(showFolderName);
        // Drafts do not show the state bubble.
        adapter.setStateBubbleDisable(FolderUtils.isDraftFolder(folderSN));
        return adapter;
    }

    @Override
    public void onResetActionBar() {
        super.onResetActionBar();
        getActionBar().setTitle(folderName, unreadCount);
        getActionBar().showHomeButton();
        getActionBar().showWriteButton();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        getActionBar().hideWriteButton();
        super.onCreateActionMode(mode, menu);
        mode.getMenuInflater().inflate(R.menu.mail_list_action_mode_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        super.onPrepareActionMode(mode, menu);

        menu.findItem(R.id.actionMore).setVisible(true);

        // Exactly one of Read or Unread is shown. Read appears while any checked item is unread.
        menu.findItem(R.id.actionRead).setVisible(adapter.hasUnreadCheckedItem());
        menu.findItem(R.id.actionUnread).setVisible(!adapter.hasUnreadCheckedItem());

        // 더보기 메뉴 처리
        menu.findItem(R.id.actionMoveOnMoreMenu).setVisible(true);
        // 대화 하나 이상 선택되면 보이지 않게
        menu.findItem(R.id.actionMoveContinuallyOnMoreMenu).setVisible(!adapter.isConversationChecked());
        // Spam items are hidden in the write-to-me folder or when any conversation is checked. The
        // spam folder offers only cancel, and other folders offer only report.
        if (FolderUtils.isWriteToMeFolder(folderSN) || adapter.isConversationChecked()) {
            menu.findItem(R.id.actionReportSpamOnMoreMenu).setVisible(false);
            menu.findItem(R.id.actionCancelSpamOnMoreMenu).setVisible(false);
        } else if (FolderUtils.isSpamFolder(folderSN)) {
            menu.findItem(R.id.actionReportSpamOnMoreMenu).setVisible(false);
            menu.findItem(R.id.actionCancelSpamOnMoreMenu).setVisible(true);
        } else {
            menu.findItem(R.id.actionReportSpamOnMoreMenu).setVisible(true);
            menu.findItem(R.id.actionCancelSpamOnMoreMenu).setVisible(false);
        }

        // all check 제외하고는 disable 상태가 될 수 있음
        UIUtils.setEnableChildMenu(menu, adapter.getCheckedItemCount() > 0 | false, R.id.actionAllCheck, R.id.actionMore);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean result = true;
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
                AccessibilityUtils.announce(getContainerView(), getResources().getString(R.string.app_accessible_open_attach_drawer));
                break;

            // 연속 이동
            case R.id.actionMoveContinuallyOnMoreMenu:
                actionMove(true);
                statsService.sendNclicks("lst*m.move");
                break;

            // 스팸신고
            case R.id.actionReportSpamOnMoreMenu:
                actionReportSpam();
                statsService.sendNclicks("lst*m.spam");
                break;

            case R.id.actionCancelSpamOnMoreMenu:
                statsService.sendNclicks("lst*m.unspam");
                break;

            default:
                result = super.onActionItemClicked(mode, item);
                break;
        }
        return result;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Checks are cleared on every exit from action mode, before super and the action bar
        // refresh run.
        statsService.sendNclicks("lst*m.desel");
        adapter.clearAllCheckedStatus();
        super.onDestroyActionMode(mode);
        invalidateActionBar();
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
            changeViewModeMenu.setVisible(ListModeController.canChangeListOptions(folderSN));
            // The icon is set only while an activity is bound. The item's visibility is set
            // regardless.
            if (getBoundActivity() != null) {
                menu.findItem(R.id.actionChangeViewMode).setIcon(isListModeViewVisible() ? getCurrentListType().getMenuIconFocusedResid() : getCurrentListType().getMenuIconResId());
            }
        }
    }

    @Override
    public boolean onOptionItemSelected(MenuItem item) {
        // Returning false leaves the menu event unconsumed for other handlers.
        if (!shouldIDealWithThisEvent()) {
            return false;
        }

        boolean result = true;
        switch (item.getItemId()) {
            case R.id.actionSearch:
                postEvent(new FragmentsEvent.OpenSearchFragmentEvent(getBoundFragment()));
                break;

            case R.id.actionChangeViewMode:
                postEvent(new FragmentsEvent.ShowCurrentListModeEvent());
                AccessibilityUtils.announce(getContainerView(), getResources().getString(R.string.app_accessible_expand_view_type));
                break;

            default:
                result = super.onOptionItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!shouldIDealWithThisEvent()) {
            return;
        }

        if (isActionMode()) {
            int itemPosition = UIUtils.getListItemPosition(getListView(), position);
            toggleCheckStatus(view, itemPosition);
        } else {
            MailBasicData mailData = getMailData(position);
            if (mailData == null) {
                return;
            }
            int unreadCount = mailData.getThreadTotalCount();
            // A thread total below 2 opens the reader with every mail SN in the adapter, so paging
            // starts at this mail. Totals of 2 or more open the conversation view instead.
            if (unreadCount < 2) {
                List<Integer> mailSNList = adapter.getAllMailSN();
                int openPosition = Utils.findPosition(mailSNList, mailData.getMailSN());
                // If the mail is not in the SN list, it is only logged and nothing opens.
                if (openPosition == -1) {
                    NLog.w("openMail - position = -1");
                } else {
                    statsService.sendNclicks("lsm.read");
                    postEvent(new FragmentsEvent.OpenReadFragmentEvent(getBoundFragment(), mailSNList, openPosition, false, -1));
                    // On wide screens the reader shows beside the list, so the opened row is
                    // highlighted.
                    if (UIUtils.isWideScreen(getResources())) {
                        adapter.setSelectedItem(mailData.getMailSN());
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                statsService.sendNclicks("lsm*c.list");
                postEvent(new FragmentsEvent.OpenConversationItemFragmentEvent(getBoundFragment(), mailData.getMailSN(), mailData.getThreadId()));
            }
        }
    }

    @Override
    public void onFolderChanged(Folder folder, ListFilter listFilter) {
        super.onFolderChanged(folder, listFilter);
        // The title is replaced only when the name is non-empty and an action bar exists. The menu
        // is rebuilt either way.
        if (StringUtils.isNotEmpty(folder.getFolderName()) && getActionBar() != null) {
            getActionBar().setTitle(folder.getFolderName());
        }
        invalidateOptionsMenu();
    }

    @Override
    public void onLandscapeMailReadDone(int mailSN) {
        // The row is highlighted only if the right pane currently holds a fragment.
        if (UIUtils.isWideScreen(getResources()) && FragmentContainerController.getRightFragment(getBoundActivity()) != null) {
            adapter.setSelectedItem(mailSN);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void updateActionBarCountData(int unreadCount) {
        getActionBar().setCount(unreadCount);
    }

    @Override
    public void onSwipedFromLeft(int viewId) {
        MailBasicData mailData = adapter.getMailDataOfSN(viewId);
        if (mailData != null) {
            statsService.sendNclicks("lsm*s.read");
            // 대화목록과 대화아닌목록으로 나눠서 이벤트 처리
            if (mailData.getThreadTotalCount() == 1) {
                postEvent(new MailEvent.ChangeReadStatusEvent(mailData.getMailId(), !MailStatusUtil.isRead(mailData.getMailMessageStatus())));
            } else {
                postEvent(new ConversationGroupEvent.ChangeConversationReadStatusEvent(mailData.getThreadId(), mailData.getThreadUnreadCount() > 0));
            }
        }
    }

    @Override
    public void onSwipedFromRight(int viewId) {
        MailBasicData mailData = adapter.getMailDataOfSN(viewId);
        if (mailData != null) {
            statsService.sendNclicks("lsm*s.del");
            // 대화목록과 대화아닌목록으로 나눠서 이벤트 처리
            if (mailData.getThreadTotalCount() == 1) {
                postEvent(new MailEvent.DeleteMailListEvent(mailData.getMailId(), true));
            } else {
                postEvent(new ConversationGroupEvent.DeleteConversationListEvent(mailData.getThreadId()));
            }
        }
    }

    @Override
    public boolean canSwipingFromLeft(int viewId) {
        return true;
    }

    @Override
    public boolean canSwipingFromRight(int viewId) {
        return true;
    }

    private void actionRead() {
        // If nothing passes the filter, this returns before the adapter or action mode are
        // touched.
        Set<MailID> checkedIdSet = getReadStatusTargetMailIDs(true);
        if (checkedIdSet.size() == 0) {
            return;
        }

        adapter.changeReadStatusOfAllItems(true);
        invalidateActionMode();

        // 대화목록과 대화아닌목록으로 나눠서 이벤트 처리
        if (isSingleItem(checkedIdSet)) {
            postEvent(new MailEvent.ChangeReadStatusEvent(checkedIdSet, true));
        } else {
            postEvent(new ConversationGroupEvent.ChangeConversationReadStatusEvent(adapter.getCheckedThreadIdSet(), true));
        }
    }

    @Override
    protected Set<MailID> getReadStatusTargetMailIDs(final boolean read) {
        // A conversation counts as read only when its unread count is 0. A single mail uses its
        // own read status.
        Set<MailID> checkedIdSet = adapter.getCheckIdSet(new MailCheckable.Filter() {
            @Override
            public boolean doFilter(MailBasicData mailBasicData) {
                if (mailBasicData.getThreadTotalCount() > 1) {
                    // 대화 읽음 처리는 total-unread==0을 읽음으로 간주.
                    boolean isAllRead = mailBasicData.getThreadUnreadCount() == 0;
                    return read == isAllRead;
                } else {
                    return MailStatusUtil.isRead(mailBasicData) == read;
                }
            }
        });
        return checkedIdSet;
    }

    private void actionUnread() {
        // Unlike actionRead, this takes every checked id with no read-status filter.
        Set<MailID> checkedIdSet = adapter.getCheckIdSet();
        if (checkedIdSet.size() == 0) {
            return;
        }

        adapter.changeReadStatusOfAllItems(false);
        invalidateActionMode();

        // 대화목록과 대화아닌목록으로 나눠서 이벤트 처리
        if (isSingleItem(checkedIdSet)) {
            postEvent(new MailEvent.ChangeReadStatusEvent(checkedIdSet, false));
        } else {
            postEvent(new ConversationGroupEvent.ChangeConversationReadStatusEvent(adapter.getCheckedThreadIdSet(), false));
        }
    }

    /**
     * 길게 눌러 삭제
     */
    private void actionDelete() {
        Set<MailID> checkedIdSet = adapter.getCheckIdSet();
        if (checkedIdSet.size() == 0) {
            return;
        }

        // 대화목록과 대화아닌목록으로 나눠서 이벤트 처리
        if (isSingleItem(checkedIdSet)) {
            // Only reached with exactly one id, so the first element is the whole selection.
            postEvent(new MailEvent.DeleteMailListEvent(checkedIdSet.iterator().next(), true));
        } else {
            postEvent(new ConversationGroupEvent.DeleteConversationListEvent(adapter.getCheckedThreadIdSet()));
        }

        // Checks are cleared before ending action mode. onDestroyActionMode clears them again,
        // which is harmless.
        adapter.clearAllCheckedStatus();
        finishActionMode();
    }

    private boolean isSingleItem(Set<MailID> checkedIdSet) {
        // checkedIdSet내 단 하나의 메일이 카운트가 1이면 대화가 아닌목록으로 처리
        if (checkedIdSet.size() == 1) {
            MailID mail = checkedIdSet.iterator().next();
            MailBasicData item = adapter.findItem(mail.getMailSN());
            // An SN not found in the adapter falls back to the conversation path.
            if (item != null) {
                return item.getThreadTotalCount() == 1;
            }
        }
        return false;
    }

    /**
     * 길게 눌러 이동.
     */
    private void actionMove(boolean continually) {
        // 선택된 아이템 id셋을 미리 저장
        moveTargetIdSet = adapter.getCheckedThreadIdSet();
        // The thread ids are copied here because the selection is gone by the time the picker
        // returns. The continually flag is kept alongside them for the move event.
        this.continually = continually;
        Bundle args;
        if (continually) {
            args = FolderPickerContainer.makeArguments(folderSN, adapter.areAllItemFromMe(),
                    FolderPickerScheme.Request.VALUE_CONFIRM_DIALOG_TYPE_MOVE_CONTINUALLY);
        } else {
            args = FolderPickerContainer.makeArguments(folderSN, adapter.areAllItemFromMe());
        }
        // Must stay after the id set and picker arguments are built. Ending action mode runs
        // onDestroyActionMode, which clears every check, so getCheckedThreadIdSet and
        // areAllItemFromMe would then see an empty selection.
        finishActionMode();
        openCommonPickerForResult(CommonPickerType.TYPE_FOLDER, REQUEST_CODE_FOLDER_PICKER, args);
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // A Bundle holds string lists, not sets, so the ids are copied into an ArrayList. Order
        // does not matter because they are read back into a HashSet.
        ArrayList<String> outList = new ArrayList<String>();
        for (String targetId : moveTargetIdSet) {
            outList.add(targetId);
        }
        outState.putStringArrayList(KEY_STATE_TARGET_ID_SET, outList);
        outState.putBoolean(KEY_STATE_CONTINUALLY, continually);
    }

    @Override
    protected void onRecoverState(Bundle savedState) {
        // Cleared first so restored ids replace any current ones instead of merging with them. If
        // nothing was saved, the set stays empty.
        moveTargetIdSet.clear();
        ArrayList<String> savedArrayList = savedState.getStringArrayList(KEY_STATE_TARGET_ID_SET);
        if (savedArrayList != null) {
            for (String mailID : savedArrayList) {
                moveTargetIdSet.add(mailID);
            }
        }
        continually = savedState.getBoolean(KEY_STATE_CONTINUALLY);
        super.onRecoverState(savedState);
    }

    /**
     * 메일 이동 프로세스 완료.
     *
     * @param folderSN 대상폴더SN
     */
    private void onMoveMailFolderSelected(int folderSN) {
        // The set is swapped for a fresh one before posting, so a later picker result cannot
        // resend the same thread ids.
        Set<String> targetIdSet = moveTargetIdSet;
        moveTargetIdSet = new HashSet<String>();

        postEvent(new ConversationGroupEvent.MoveConversationListEvent(targetIdSet, folderSN, continually));

        adapter.clearAllCheckedStatus();
    }

    /**
     * 길게 눌러 스팸신고
     */
    private void actionReportSpam() {
        Set<MailID> checkedIdSet = adapter.getCheckIdSet();
        if (checkedIdSet.size() == 0) {
            return;
        }

        postEvent(new ConversationGroupEvent.SpamReportConversationEvent(checkedIdSet, true));

        adapter.clearAllCheckedStatus();
        finishActionMode();
    }

    @Override
    public void onCommonPickerResult(int requestCode, int resultCode, Intent resultData) {
        super.onCommonPickerResult(requestCode, resultCode, resultData);
        switch (requestCode) {
            case REQUEST_CODE_FOLDER_PICKER:
                // Only result code 0 counts as a selection. Any other code only clears the checks.
                if (resultCode == 0) {
                    int selectedFolderSN = resultData.getIntExtra("keySelectedFolderSN", -1);
                    // A missing folder extra yields the default of -1. It is handled like a
                    // cancel: no move, checks cleared.
                    if (selectedFolderSN < 0) {
                        adapter.clearAllCheckedStatus();
                        break;
                    }

                    onMoveMailFolderSelected(selectedFolderSN);
                } else {
                    adapter.clearAllCheckedStatus();
                }
                break;
        }
    }
}
