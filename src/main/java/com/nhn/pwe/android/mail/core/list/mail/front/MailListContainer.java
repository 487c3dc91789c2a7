package com.nhn.pwe.android.mail.core.list.mail.front;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.nhn.pwe.android.common.stats.PWESplogManager;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.CommonPickerType;
import com.nhn.pwe.android.mail.core.activity.FragmentContainerController;
import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.activity.ListFilter;
import com.nhn.pwe.android.mail.core.activity.ListModeController;
import com.nhn.pwe.android.mail.core.common.attach.thumbnail.ThumbnailCacheKey;
import com.nhn.pwe.android.mail.core.common.attach.thumbnail.ThumbnailLruCache;
import com.nhn.pwe.android.mail.core.common.attach.thumbnail.ThumbnailServiceProvider;
import com.nhn.pwe.android.mail.core.common.front.MailEvent;
import com.nhn.pwe.android.mail.core.common.front.picker.folder.FolderPickerContainer;
import com.nhn.pwe.android.mail.core.common.front.picker.folder.FolderPickerScheme;
import com.nhn.pwe.android.mail.core.common.service.login.CommonServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.stats.StatsService;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.common.utils.AccessibilityUtils;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Mail list screen for one folder. It picks a plain or attachment-thumbnail adapter, runs action
 * mode over checked mails, and sends move, read, delete and spam requests as events.
 */
public class MailListContainer extends MailListBaseContainer
			implements MailListSingleAttachItemAdapter.OnAttachItemClickListener {
	private static final int REQUEST_CODE_FOLDER_PICKER = 100;

	private static final String KEY_STATE_TARGET_ID_SET = "keyStateTargetIdSet";
	private static final String KEY_STATE_CONTINUALLY = "keyStateContinually";

	private MailListBaseAdapter adapter;
	
	private StatsService statsService = CommonServiceProvider.getStatsService();

	/**
	 * Checked mail IDs, kept from the moment the folder picker opens until its result arrives.
	 * They are saved and restored with the state so a move still has its targets after the
	 * container is recreated.
	 */
	private Set<MailID> moveTargetIdSet = new HashSet<MailID>();
	private boolean continually = false;
	
	@Override
	protected View onCreateContainerView(LayoutInflater inflater,
			ViewGroup contentViewContainer) {
		PWESplogManager.getInstance().setCurPageName("MailListView");
		PWESplogManager.getInstance().willLoadDataWith("MailListView");
		
		return super.onCreateContainerView(inflater, contentViewContainer);
	}

	/**
	 * Every other method uses the adapter stored in the field here. An attachment folder or the
	 * attachment filter gets the thumbnail adapter, with this container as its click listener.
	 * Drafts get the state bubble turned off.
	 */
	@Override
	protected MailListBaseAdapter getListAdapter(int folderSN, ListFilter listFilter, boolean showFolderName) {
		if (FolderUtils.isAttachmentFolder(folderSN) || listFilter == ListFilter.FILTER_ATTACHMENT) {
			ThumbnailLruCache<ThumbnailCacheKey> cache = ThumbnailServiceProvider.getThumbnailLruCache();
			MailListSingleAttachItemAdapter attachAdapter = new MailListSingleAttachItemAdapter(getActivityContext(), R.layout.mail_list_item_attach_layout, null, cache); 
			attachAdapter.setOnAttachItemClickListener(this);
			adapter = attachAdapter;
		} 
		else {
			adapter = new MailListSingleItemAdapter(getActivityContext(), R.layout.mail_list_item_layout, null);
		}
		adapter.setShowFolderName(showFolderName);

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
	public void onCreateOptionMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionMenu(menu, inflater);
		inflater.inflate(R.menu.primary_mail_list_normal_mode_menu, menu);
	}

	@Override
	public void onPrepareOptionMenu(Menu menu) {
		super.onPrepareOptionMenu(menu);

		if (menu.findItem(R.id.actionChangeViewMode) != null) {
			menu.findItem(R.id.actionChangeViewMode).setVisible(
					ListModeController.canChangeListOptions(folderSN));
			
			if (getBoundActivity() != null) {
				menu.findItem(R.id.actionChangeViewMode).setIcon(
						isListModeViewVisible() ? getCurrentListType()
								.getMenuIconFocusedResid()
								: getCurrentListType().getMenuIconResId());
			}

		}
	}

	@Override
	public boolean onOptionItemSelected(MenuItem item) {
		boolean handled = false;

		// When this container is not the one that should respond, it returns false without calling
		// super, so nothing here or in the base class handles the item.
		if (!shouldIDealWithThisEvent()) {
			return false;
		}

		switch (item.getItemId()) {
		case R.id.actionSearch:
			postEvent(new FragmentsEvent.OpenSearchFragmentEvent(getBoundFragment()));
			
			statsService.sendNclicks("lst.search");
			
			handled = true;
			break;
		case R.id.actionChangeViewMode:
			postEvent(new FragmentsEvent.ShowCurrentListModeEvent());
			
			statsService.sendNclicks("lst.viewfilter");
			AccessibilityUtils.announce(getContainerView(), getResources().getString(
					R.string.app_accessible_expand_view_type));
			
			handled = true;
			break;
		default:
			handled = super.onOptionItemSelected(item);
			break;
		}

		return handled;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		super.onCreateActionMode(mode, menu);

		getActionBar().hideWriteButton();

		mode.getMenuInflater().inflate(R.menu.mail_list_action_mode_menu, menu);

		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		super.onPrepareActionMode(mode, menu);

		// Drafts and tracking folders offer only check-all and delete-type actions. Elsewhere,
		// Read shows when any checked mail is unread; otherwise Unread shows.
		if (FolderUtils.isDraftFolder(folderSN)
				|| FolderUtils.isMailTrackingFolder(folderSN)) {
			menu.findItem(R.id.actionMore).setVisible(false);
			menu.findItem(R.id.actionRead).setVisible(false);
			menu.findItem(R.id.actionUnread).setVisible(false);
			menu.findItem(R.id.actionAllCheck).setVisible(true);
		} 
		else {
			menu.findItem(R.id.actionAllCheck).setVisible(true);
			menu.findItem(R.id.actionMore).setVisible(true);
			menu.findItem(R.id.actionRead).setVisible(adapter.hasUnreadCheckedItem());
			menu.findItem(R.id.actionUnread).setVisible(!adapter.hasUnreadCheckedItem());
			
			// Write-to-me and sent mail offer no spam action. The spam folder offers cancel, and
			// every other folder offers report.
			if (FolderUtils.isWriteToMeFolder(folderSN)
					|| FolderUtils.isSentFolder(folderSN)) {
				menu.findItem(R.id.actionReportSpamOnMoreMenu).setVisible(false);
				menu.findItem(R.id.actionCancelSpamOnMoreMenu).setVisible(false);
			}
			else {
				if (FolderUtils.isSpamFolder(folderSN)) {
					menu.findItem(R.id.actionReportSpamOnMoreMenu).setVisible(false);
					menu.findItem(R.id.actionCancelSpamOnMoreMenu).setVisible(true);
				}
				else {
					menu.findItem(R.id.actionReportSpamOnMoreMenu).setVisible(true);
					menu.findItem(R.id.actionCancelSpamOnMoreMenu).setVisible(false);
				}
			}
		}

		// 선택된 메일이 없으면 하위 메뉴를 비활성화
		UIUtils.setEnableChildMenu(menu, adapter.getCheckedItemCount() > 0,
				R.id.actionAllCheck, R.id.actionMore);

		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.actionMoveOnMoreMenu:
			actionMove(false);
			
			statsService.sendNclicks("lst*m.move");
			
			handled = true;
			break;
		case R.id.actionRead:
			actionRead();
			
			statsService.sendNclicks("lst*m.read");
			
			handled = true;
			break;
		case R.id.actionUnread:
			actionUnread();
			
			// Unread sends the same stats key as Read.
			statsService.sendNclicks("lst*m.read");
			
			handled = true;
			break;
		case R.id.actionDelete:
			actionDelete();
			
			// Deleting from trash or spam sends a separate stats key from an ordinary delete.
			if (FolderUtils.isTrashFolder(folderSN) || FolderUtils.isSpamFolder(folderSN)) {
				statsService.sendNclicks("lst*m.delout");
			}
			else {
				statsService.sendNclicks("lst*m.del");
			}
			
			handled = true;
			break;
		case R.id.actionMore:
			AccessibilityUtils.announce(getContainerView(), getResources().getString(
					R.string.app_accessible_open_attach_drawer));
			
			handled = true;
			break;
		case R.id.actionMoveContinuallyOnMoreMenu:
			actionMove(true);
			
			statsService.sendNclicks("lst*m.move");
			
			handled = true;
			break;
		case R.id.actionReportSpamOnMoreMenu:
			actionReportSpam();
			
			statsService.sendNclicks("lst*m.spam");
			
			handled = true;
			break;
		case R.id.actionCancelSpamOnMoreMenu:
			actionCancelSpam();
			
			statsService.sendNclicks("lst*m.unspam");
			
			handled = true;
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
		
		// Checks are cleared before super runs and the action bar is refreshed, so every way out
		// of action mode leaves nothing checked.
		adapter.clearAllCheckedStatus();

		super.onDestroyActionMode(mode);

		invalidateActionBar();
	}

	@Override
	public void onFolderChanged(Folder folder, ListFilter listFilter) {
		super.onFolderChanged(folder, listFilter);

		if (StringUtils.isNotEmpty(folder.getFolderName())) {
			getActionBar().setTitle(folder.getFolderName());
		}

		invalidateOptionsMenu();
	}

	@Override
	public void onLandscapeMailReadDone(int mailSN) {
		// The selected-row highlight is only updated on a wide screen that is also showing a
		// right-hand fragment.
		if (UIUtils.isWideScreen(getResources()) == false)
			return;

		// 랜드스케이프 모드일 경우에만 깊이 있는 UI 대응
		if (FragmentContainerController.getRightFragment(getBoundActivity()) == null)
			return;

		adapter.setSelectedItem(mailSN);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void updateActionBarCountData(int unreadCount) {
		getActionBar().setCount(unreadCount);
	}

	@Override
	public void onMailListLoaded(Cursor mailDataCursor, SyncInfo syncInfo,
			String displayName, int unreadCount, boolean hasMoreTransaction,
			boolean moveToNextRange) {
		
		super.onMailListLoaded(mailDataCursor, syncInfo, displayName, unreadCount,
				hasMoreTransaction, moveToNextRange);
		
		PWESplogManager.getInstance().didLoadDataWith("MailListView");
	}

	/**
	 * In the unread folder or under the unread filter, action mode ends and the checks are
	 * cleared. Elsewhere the checked rows are updated in place and the menu is rebuilt so Read and
	 * Unread swap. The event is posted after the list is updated, in either case.
	 */
	private void actionRead() {
		Set<MailID> checkedIDs = getReadStatusTargetMailIDs(true);
		if (checkedIDs.isEmpty()) {
			return;
		}

		if (FolderUtils.isUnreadFolder(folderSN)
				|| getCurrentListFilter() == ListFilter.FILTER_UNREAD) {
			adapter.clearAllCheckedStatus();
			finishActionMode();
		} else {
			adapter.changeReadStatusOfAllItems(true);
			invalidateActionMode();
		}

		postEvent(new MailEvent.ChangeReadStatusEvent(checkedIDs, true));
	}

	private void actionUnread() {
		Set<MailID> checkedIDs = adapter.getCheckIdSet();
		if (checkedIDs.isEmpty()) {
			return;
		}

		adapter.changeReadStatusOfAllItems(false);
		invalidateActionMode();
		postEvent(new MailEvent.ChangeReadStatusEvent(checkedIDs, false));
	}

	private void actionDelete() {
		Set<MailID> checkedIDs = adapter.getCheckIdSet();
		// The second argument is true only when exactly one mail is checked.
		postEvent(new MailEvent.DeleteMailListEvent(checkedIDs, checkedIDs.size() == 1));
		adapter.clearAllCheckedStatus();

		finishActionMode();
	}

	private void actionMove(boolean continually) {
		// The IDs are taken before finishActionMode, because ending action mode clears all checks
		// in onDestroyActionMode.
		moveTargetIdSet = adapter.getCheckIdSet();
		this.continually = continually;

		Bundle args;
		// The continual move passes an extra VALUE_CONFIRM_DIALOG_TYPE_MOVE_CONTINUALLY to
		// makeArguments. The plain move uses the two-argument form.
		if (continually) {
			args = FolderPickerContainer.makeArguments(folderSN,
					adapter.areAllItemFromMe(),
					FolderPickerScheme.Request.VALUE_CONFIRM_DIALOG_TYPE_MOVE_CONTINUALLY);
		} 
		else {
			args = FolderPickerContainer.makeArguments(folderSN,
					adapter.areAllItemFromMe());
		}
		finishActionMode();
		this.openCommonPickerForResult(CommonPickerType.TYPE_FOLDER,
				REQUEST_CODE_FOLDER_PICKER, args);
	}

	@Override
	protected void onSaveState(Bundle outState) {
		super.onSaveState(outState);

		// MailID is written as a Parcelable list and cast back in onRecoverState.
		ArrayList<Parcelable> outList = new ArrayList<Parcelable>();
		for (MailID mailID : moveTargetIdSet) {
			outList.add(mailID);
		}
		outState.putParcelableArrayList(KEY_STATE_TARGET_ID_SET, outList);
		outState.putBoolean(KEY_STATE_CONTINUALLY, continually);
	}

	@Override
	protected void onRecoverState(Bundle savedState) {
		// Clearing first means no IDs from before survive. A missing list leaves the set empty,
		// and a missing flag reads as false. Super runs last.
		moveTargetIdSet.clear();

		ArrayList<Parcelable> outList = savedState
				.getParcelableArrayList(KEY_STATE_TARGET_ID_SET);
		if (outList != null) {
			for (Parcelable parcelable : outList) {
				moveTargetIdSet.add((MailID) parcelable);
			}
		}

		continually = savedState.getBoolean(KEY_STATE_CONTINUALLY);

		super.onRecoverState(savedState);
	}

	private void onMoveMailFolderSelected(int folderSN) {
		// A fresh set replaces the field, so a later picker result cannot move these mails again.
		// The event keeps the old set.
		Set<MailID> targetIdSet = moveTargetIdSet;
		moveTargetIdSet = new HashSet<MailID>();
		
		postEvent(new MailEvent.MoveMailListEvent(targetIdSet, folderSN, continually));

		adapter.clearAllCheckedStatus();
	}

	private void actionReportSpam() {
		// More than 80 checked mails only shows a notice. Nothing is posted, and the checks and
		// action mode stay.
		if(adapter.getCheckedItemCount() > 80) {
			new AlertDialog.Builder(getActivityContext())
			.setMessage(R.string.maillist_limit_spam_popup)
			.setCancelable(true)
			.setPositiveButton(R.string.popup_confirm, null)
			.create()
			.show();
			return;
		}
		
		// A report is blocked when any checked mail was sent by the user.
		if (adapter.hasFromMeCheckedItem() == true) {
			// 보낸메일이 포함된 경우. 경고 메세지 출력 후 중지
			new AlertDialog.Builder(getActivityContext())
					.setMessage(R.string.maillist_spam_caution_popup)
					.setCancelable(true)
					.setPositiveButton(R.string.popup_confirm, null)
					.create()
					.show();
			return;
		}

		postEvent(new MailEvent.SpamReportEvent(adapter.getCheckIdSet(), true));

		adapter.clearAllCheckedStatus();

		finishActionMode();
	}

	@Override
	public void onHiddenStatusChanged(boolean hidden) {
		super.onHiddenStatusChanged(hidden);
	}

	private void actionCancelSpam() {
		if(adapter.getCheckedItemCount() > 80) {
			new AlertDialog.Builder(getActivityContext())
			.setMessage(R.string.maillist_warning_spamcancel_limit)
			.setCancelable(true)
			.setPositiveButton(R.string.popup_confirm, null)
			.create()
			.show();
			return;
		}
		postEvent(new MailEvent.SpamReportEvent(adapter.getCheckIdSet(), false));
		adapter.clearAllCheckedStatus();
		finishActionMode();
	}

	@Override
	public void onCommonPickerResult(int requestCode, int resultCode, Intent resultData) {
		super.onCommonPickerResult(requestCode, resultCode, resultData);

		switch (requestCode) {
		case REQUEST_CODE_FOLDER_PICKER:
			// Only result code 0 moves mail. A missing or negative folder SN (it defaults to -1),
			// or any other code, just clears the checks.
			if (resultCode == 0) {
				int selectedFolderSN = resultData.getIntExtra("keySelectedFolderSN", -1);
				if (selectedFolderSN < 0) {
					adapter.clearAllCheckedStatus();
					return;
				}

				onMoveMailFolderSelected(selectedFolderSN);
			} 
			else {
				adapter.clearAllCheckedStatus();
			}
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// A long click on an attachment also produces an item click. While the long click is still
		// processing, that click is swallowed and the state moves to LONG_CLICKED.
		if (adapter instanceof MailListSingleAttachItemAdapter) {
			MailListSingleAttachItemAdapter thumbnailListAdapter = (MailListSingleAttachItemAdapter)adapter;
			
			if (thumbnailListAdapter != null && 
					thumbnailListAdapter.getLogLongClickState() 
					== MailListSingleAttachItemAdapter.LongClickState.LONG_CLICK_PROCESSING) {
				
				thumbnailListAdapter.setLongClickState(MailListSingleAttachItemAdapter.LongClickState.LONG_CLICKED);
				
				return;
			}
		}
		
		super.onItemClick(parent, view, position, id);
	}

	@Override
	public void onAttachItemClicked(View view, int mailSN) {
		if (shouldIDealWithThisEvent() == false)
			return;

		List<Integer> mailSNList = adapter.getAllMailSN();
		int position = Utils.findPosition(mailSNList, mailSN);
		// A mail that is no longer in the list is only logged.
		if (position == -1)
			NLog.w("openMail - position = -1");
		else {
			
			if (adapter instanceof MailListSingleAttachItemAdapter) {
				MailListSingleAttachItemAdapter thumbnailListAdapter = (MailListSingleAttachItemAdapter)adapter; 
				// This is the click that follows a finished long click. It toggles the check and
				// resets the state to NORMAL, so the next click behaves normally.
				if (thumbnailListAdapter != null && 
						thumbnailListAdapter.getLogLongClickState() 
							== MailListSingleAttachItemAdapter.LongClickState.LONG_CLICKED) {
					toggleCheckStatus(view, position);
					thumbnailListAdapter.setLongClickState(MailListSingleAttachItemAdapter.LongClickState.NORMAL);
					return;
				}
			}
			
			if (isActionMode() == true) {
				toggleCheckStatus(view, position);
			} 
			else {
				finishActionMode();
				
				statsService.sendNclicks("lsm.read");

				// The read screen gets the full SN list and the position, so it can page between
				// mails.
				postEvent(new FragmentsEvent.OpenReadFragmentEvent(getBoundFragment(), mailSNList,
						position, false, mailSN));
			}
		}
	}
	

	@Override
	public void onAttachItemLongClicked(View view, int mailSN) {
		List<Integer> mailSNList = adapter.getAllMailSN();
		int position = Utils.findPosition(mailSNList, mailSN);
		if (position == -1)
			return;

		// A long click does nothing during action mode, on a pending send in the sent folder, or
		// on a mail with a negative SN. If there is no mail data, the check still toggles.
		if (isActionMode() == true) {
			return;
		}

		// 임시저장/발송대기는 무시
		MailBasicData mailData = adapter.getMailData(position);
		if (mailData != null) {
			if ((FolderUtils.isSentFolder(mailData.getFolderSN()) && mailData
					.isPendingSend()) || mailData.getMailSN() < 0) {
				return;
			}
		}

		toggleCheckStatus(view, position);
		startActionMode();
		
	}
}
