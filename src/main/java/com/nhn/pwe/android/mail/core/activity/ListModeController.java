/*
 * Holds the mail list's active folder, list type and filter, and notifies
 * OnListModeControllerListener when they change. changeFolder, changeViewMode and
 * changeFilterOption update the state first and then choose between a filter-changed and a
 * type-changed notification; a type change also writes the type back into the folder. The
 * controller also shows ListModeFragment as a dialog under a fixed tag, and an animated banner in
 * the activity's listModeInfoContainer. init must run before changeFolder or a type notification,
 * because both depend on a non-null activeFolder.
 */
package com.nhn.pwe.android.mail.core.activity;

import android.animation.Animator;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.service.stats.StatsService;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.LoggingUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.folder.model.Folder;

public class ListModeController {
	private FragmentActivity ownerActivity;

	private OnListModeControllerListener controllerListener;

	/**
	 * Default until init copies the folder's own list type.
	 */
	private ListType activeListType = ListType.MODE_TIME;

	private ListFilter activeListFilter = ListFilter.FILTER_NONE;

	private Folder activeFolder;

	private ViewGroup modeInfoContainer = null;
	private int timeViewmodeTopMargin;
	private int conversationViewModeTopMargin;
	private int senderViewModeTopMargin;

	private StatsService statsService;

	public ListModeController(FragmentActivity ownerActivity, StatsService statsService, OnListModeControllerListener controllerListener) {
		this.ownerActivity = ownerActivity;
		this.statsService = statsService;
		this.controllerListener = controllerListener;

		// Looked up once from the activity's current layout; showListModeInfoView uses it without
		// a null check, so the view must already exist when this constructor runs.
		modeInfoContainer = (ViewGroup) ownerActivity.findViewById(R.id.listModeInfoContainer);
		
		// Pixel top margins read once here; showListModeInfoView picks one per list type.
		timeViewmodeTopMargin = ownerActivity.getResources().getDimensionPixelOffset(R.dimen.time_viewmode_text_margin_top);
		conversationViewModeTopMargin = ownerActivity.getResources().getDimensionPixelOffset(R.dimen.conversation_viewmode_text_margin_top);
		senderViewModeTopMargin = ownerActivity.getResources().getDimensionPixelOffset(R.dimen.sender_viewmode_text_margin_top);
	}

	/**
	 * Takes the list type from the folder but always resets the filter to FILTER_NONE, and sends
	 * no listener notification.
	 */
	public void init(Folder folder) {
		setActiveFolder(folder);
		setActiveListType(folder.getListType());
		setActiveListFilter(ListFilter.FILTER_NONE);
	}

	/**
	 * The dialog receives only int ids of the current state; with no active folder it logs a
	 * warning and shows nothing.
	 */
	public void showCurrentMode() {
		if (activeFolder == null) {
			NLog.w("active folder is null");
		} else {
			ListModeFragment listModeFragment = ListModeFragment.createFragment(
					activeFolder.getFolderSN(), activeListType.getId(), activeListFilter.getId());
			listModeFragment.show(ownerActivity.getSupportFragmentManager(), "ListModeFragmentTag");
		}
	}

	public boolean isListModeViewVisible() {
		Fragment listModeView = ownerActivity.getSupportFragmentManager().findFragmentByTag("ListModeFragmentTag");
		// A fragment that is already being removed counts as hidden, so a dismiss in progress does
		// not report the view as visible.
		return listModeView != null && !listModeView.isRemoving();
	}

	public void hideListModeView() {
		DialogFragment listModeFragment = (DialogFragment) ownerActivity.getSupportFragmentManager()
				.findFragmentByTag("ListModeFragmentTag");

		if (listModeFragment != null) {
			// Allowing state loss lets this dismiss run even after the activity has saved its
			// state, where a plain dismiss would throw.
			listModeFragment.dismissAllowingStateLoss();
		}
	}

	/**
	 * Returns false for the six listed folder SNs; any other SN, unknown ones included, returns
	 * true.
	 */
	public static boolean canChangeListOptions(int folderSN) {
		switch (folderSN) {
		case FolderUtils.FOLDER_VIP:
		case FolderUtils.FOLDER_ATTCHMENT:
		case FolderUtils.FOLDER_FLAGGED:
		case FolderUtils.FOLDER_UNREAD:
		case FolderUtils.FOLDER_TRACKING:
		case FolderUtils.FOLDER_DRAFT:
			return false;
		default:
			return true;
		}
	}

	/**
	 * Swaps in fresher data for the same folder, matched by SN, while keeping the current type and
	 * filter and sending no notification.
	 */
	public void changeFolderDataIfEqual(Folder folder) {
		if (folder == null || activeFolder == null) {
			return;
		}

		if (folder.getFolderSN() == activeFolder.getFolderSN()) {
			activeFolder = folder;
		}
	}

	public void changeFolder(Folder folder) {
		if (folder == null || activeFolder == null) {
			NLog.w("changeFolder is called with null value : currentActiveFolder : " + LoggingUtils.getClassName(activeFolder) + " changedFolder : " + LoggingUtils.getClassName(folder));
			return;
		}

		NLog.d("changeFolder : name : " + folder.getFolderName() + " listType : " + folder.getListType());
		// Re-selecting the current folder sends no notification and keeps the current filter.
		if (FolderUtils.equals(activeFolder, folder)) {
			NLog.d("changeFolder : skipped. already in the folder.");
			return;
		}

		// If either the old or the new folder is a tracking folder, a full type change is
		// reported. Otherwise, moving from time mode to a time-mode folder only reports a filter
		// change, because the list type is unchanged. Every other pairing reports a type change.
		// All three branches reset the filter to FILTER_NONE.
		if (FolderUtils.isMailTrackingFolder(folder.getFolderSN()) || FolderUtils.isMailTrackingFolder(activeFolder.getFolderSN())) {
		    setActiveInfo(folder, folder.getListType(), ListFilter.FILTER_NONE);
			notifyListTypeChanged();
		} else {				
			if (activeListType == ListType.MODE_TIME && folder.getListType() == ListType.MODE_TIME) {
	            setActiveInfo(folder, folder.getListType(), ListFilter.FILTER_NONE);
				notifyFilterChanged();
			} else {
	            setActiveInfo(folder, folder.getListType(), ListFilter.FILTER_NONE);
				notifyListTypeChanged();
			}
		}
	}

	private void showListModeInfoView(ListType listType) {
		// Cancelling first stops any fade still running, so a rapid second call restarts from
		// alpha 0.
		modeInfoContainer.animate().cancel();

		modeInfoContainer.setVisibility(View.VISIBLE);
		modeInfoContainer.setAlpha(0.0f);

		TextView viewModeText = (TextView) modeInfoContainer.findViewById(R.id.listModeInfoText);
		viewModeText.setText(listType.getTextResId());
		
		LinearLayout.LayoutParams textViewLayoutParam = (LinearLayout.LayoutParams) viewModeText.getLayoutParams();
		// Any list type other than the three checked keeps a top margin of 0.
		int topMargin = 0;
		if(listType == ListType.MODE_TIME) {
			topMargin = timeViewmodeTopMargin;
		} else if(listType == ListType.MODE_CONVERSATION) {
			topMargin = conversationViewModeTopMargin;
		} else if(listType == ListType.MODE_SENDER) {
			topMargin = senderViewModeTopMargin;
		}
		textViewLayoutParam.setMargins(0, topMargin, 0, 0);
		viewModeText.setLayoutParams(textViewLayoutParam);

		ImageView viewModeIcon = (ImageView) modeInfoContainer.findViewById(R.id.listModeInfoIcon);
		viewModeIcon.setImageResource(listType.getIconResId());

		// Fades in over 400 ms, then waits 1250 ms and fades out over 300 ms before going GONE,
		// about 1.95 s in all. If the fade-in is cancelled, the banner is hidden at once.
		modeInfoContainer.animate().alpha(1.0f).setDuration(400).setListener(new AnimationDoneListener() {
			@Override
			protected void onAnimationDone(Animator animation, boolean canceled) {
				if (canceled) {
					modeInfoContainer.setVisibility(View.GONE);
				} else {
					// A ViewPropertyAnimator keeps its start delay and listener for later
					// animations, so both are reset here and again at the end to stop the 1250 ms
					// delay or a stale listener leaking into the next call.
					modeInfoContainer.animate().setStartDelay(0).setListener(null);
					modeInfoContainer.animate().alpha(0.0f).setDuration(300).setStartDelay(1250).setListener(new AnimationDoneListener() {
						@Override
						protected void onAnimationDone(Animator animation, boolean canceled) {
							modeInfoContainer.animate().setStartDelay(0).setListener(null);
							modeInfoContainer.setVisibility(View.GONE);
						}
					});
				}
			}
		});
	}

	/**
	 * The public form always resets the filter to FILTER_NONE.
	 */
	public void changeViewMode(ListType listType) {
		changeViewMode(listType, ListFilter.FILTER_NONE);
	}

	private void changeViewMode(ListType listType, ListFilter listFilter) {
		// Does nothing if both values are unchanged. Example: in MODE_CONVERSATION with
		// FILTER_NONE, changeViewMode(MODE_TIME) switches the type, notifies a type change and
		// shows the MODE_TIME banner.
		if (activeListType != listType || activeListFilter != listFilter) {
			setActiveListType(listType);
			setActiveListFilter(listFilter);

			notifyListTypeChanged();
			showListModeInfoView(activeListType);
		}
	}

	public void changeFilterOption(ListFilter listFilter) {
		// Filters apply only in time mode. From any other mode, a filter request switches to
		// MODE_TIME with that filter, which sends a type-change notification and shows the banner.
		switch (activeListType) {
			case MODE_TIME:
				if (activeListFilter != listFilter) {
					setActiveListFilter(listFilter);

					notifyFilterChanged();
				}
				break;

			default:
				changeViewMode(ListType.MODE_TIME, listFilter);
				break;
		}
	}

	private void notifyFilterChanged() {
		controllerListener.onListFilterChanged(activeFolder, activeListFilter);
	}

	/**
	 * The listener is told first, and then the folder's own list type is updated so the folder
	 * keeps its last mode; activeFolder must be non-null here.
	 */
	private void notifyListTypeChanged() {
		controllerListener.onListTypeChanged(activeFolder, activeListType, activeListFilter);

		activeFolder.setListType(activeListType);
	}

	public Folder getActiveFolder() {
		return activeFolder;
	}

	public ListType getActiveListType() {
		return activeListType;
	}

	public ListFilter getActiveListFilter() {
		return activeListFilter;
	}

    /**
     * Only sets the three values and notifies no listener; callers that need an update must
     * trigger one themselves.
     */
    public void setActiveInfo(Folder activeFolder, ListType activeListType, ListFilter activeListFilter) {
        setActiveFolder(activeFolder);
        setActiveListType(activeListType);
        setActiveListFilter(activeListFilter);
    }

	private void setActiveFolder(Folder activeFolder) {
		NLog.d("setActiveFolder : activeFolder : " + activeFolder.getFolderName());
		this.activeFolder = activeFolder;
	}

	public void setActiveListType(ListType activeListType) {
		NLog.d("setActiveListType : activeListType : " + activeListType);
		this.activeListType = activeListType;
	}

	public void setActiveListFilter(ListFilter activeListFilter) {
		NLog.d("setActiveListFilter : activeListFilter : " + activeListFilter);
		this.activeListFilter = activeListFilter;
	}

	public interface OnListModeControllerListener {
		void onListTypeChanged(Folder activeFolder, ListType changedListType, ListFilter currentListFilter);

		void onListFilterChanged(Folder activeFolder, ListFilter changedListFilter);
	}
}
