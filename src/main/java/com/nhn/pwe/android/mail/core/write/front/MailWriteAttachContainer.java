/*
 * Builds the compose screen's attachment drawer: buttons that pick files from the gallery, camera,
 * storage or a drive, and a list of the attachments added so far. A button click hides the
 * keyboard, logs a stats event and is forwarded to an OnAttachContainerListener. The three local
 * sources first need the external storage permission. Added files go to
 * MailWriteAttachListAdapter, which checks them and returns an AddFileResult; failures are shown
 * as an alert dialog. The adapter reports count and size changes and thumbnail taps back to the
 * same listener, and download callbacks are routed to the adapter by contentSN.
 */
package com.nhn.pwe.android.mail.core.write.front;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.nhn.pwe.android.mail.core.Configuration;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.attach.thumbnail.ThumbnailServiceProvider;
import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.model.AttachInfo;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.common.model.AttachmentType;
import com.nhn.pwe.android.mail.core.common.service.login.AccountService;
import com.nhn.pwe.android.mail.core.common.service.stats.StatsService;
import com.nhn.pwe.android.mail.core.common.utils.FileUtils;
import com.nhn.pwe.android.mail.core.common.utils.PermissionUtils;
import com.nhn.pwe.android.mail.core.common.utils.snackbar.PermissionListener;
import com.nhn.pwe.android.mail.core.common.utils.snackbar.SnackbarAdapter;
import com.nhn.pwe.android.mail.core.common.utils.snackbar.SnackbarShop;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.write.model.AddFileResult;
import com.nhn.pwe.android.mail.core.write.model.AttachmentFileSizeState;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MailWriteAttachContainer implements View.OnClickListener {

	public interface OnAttachContainerListener {

		void onAttachFromGalleryClicked();

		void onAttachFromCaptureClicked();

		void onAttachFromStorageClicked();

		void onAttachFromNDriveClicked();

		void onAttachDetailViewClicked(AttachmentModel attachItem);

		void onAttachSizeChanged(int totalAttachCount, long totalAttachSize);
	}

	/**
	 * Picasso tag that the list's scroll listener pauses and resumes.
	 */
	private static final String WRITE_ATTACH_LIST = "WRITE_ATTACH_LIST";

	private OnAttachContainerListener containerListener;

	private View containerView;
	private ImageButton attachFromGalleryButton;
	private ImageButton attachFromCaptureButton;
	private ImageButton attachFromStorageButton;
	private ImageButton attachFromNDriveButton;

	private ListView attachListView;
	private MailWriteAttachListAdapter attachListAdapter;
	private Fragment fragment;

	private AttachmentFileSizeState attachmentFileSizeState;

	/**
	 * Thumbnail size in pixels, read from dimension resources in the constructor.
	 */
	private int attachThumbnailWidth = 0;
	private int attachThumbnailHeight = 0;

	private StatsService statsService;

	private AccountService accountService;

	/**
	 * The fragment must already have a context, since the layout is inflated with
	 * fragment.getContext(). The passed accountService must be non-null, because it is read
	 * directly while the drive button is set up.
	 */
	public MailWriteAttachContainer(Fragment fragment, OnAttachContainerListener containerListener,
			StatsService statsService, AccountService accountService) {
		this.fragment = fragment;
		this.containerListener = containerListener;
		this.statsService = statsService;

		attachThumbnailWidth = ContextProvider.getContext().getResources()
				.getDimensionPixelSize(R.dimen.mail_write_attach_thumbnail_width);
		attachThumbnailHeight = ContextProvider.getContext().getResources()
				.getDimensionPixelSize(R.dimen.mail_write_attach_thumbnail_height);

		containerView = View.inflate(fragment.getContext(), R.layout.mail_write_content_drawer_layout, null);

		attachFromGalleryButton = (ImageButton) containerView.findViewById(R.id.attachFromGalleryButton);
		attachFromGalleryButton.setOnClickListener(this);
		attachFromCaptureButton = (ImageButton) containerView.findViewById(R.id.attachFromCaptureButton);
		attachFromCaptureButton.setOnClickListener(this);
		attachFromStorageButton = (ImageButton) containerView.findViewById(R.id.attachFromStorageButton);
		attachFromStorageButton.setOnClickListener(this);

		attachFromNDriveButton = (ImageButton) containerView.findViewById(R.id.attachFromNDriveButton);
		attachFromNDriveButton.setOnClickListener(this);

		boolean nDriveUse;
		View ndriveDvider = containerView.findViewById(R.id.ndrive_divider);
		Configuration configuration = ContextProvider.getConfiguration();

		boolean bigfileUse = configuration.isBigFileUse();
		Account account = accountService.getAccount();
		// The drive button and its divider show only when big files are enabled and a non-null
		// account has drive app auth. For example, big files enabled with a null account gives
		// false, and both are set to GONE.
		nDriveUse = bigfileUse && account != null && account.isHasDriveAppAuth();

		if (nDriveUse) {
			ndriveDvider.setVisibility(View.VISIBLE);
			attachFromNDriveButton.setVisibility(View.VISIBLE);
			Configuration.AppType appType = ContextProvider.getApplication().getConfiguration().getAppType();
			changeNdriveAttachIcon(appType);
		} else {
			ndriveDvider.setVisibility(View.GONE);
			attachFromNDriveButton.setVisibility(View.GONE);
		}

		attachListView = (ListView) containerView.findViewById(R.id.mailWriteDrawerAttachList);

		attachmentFileSizeState = new AttachmentFileSizeState(ContextProvider.getConfiguration());

		// The adapter starts with an empty list and shares attachmentFileSizeState, whose limits
		// also fill the error messages in showAttachmentErrorMessage.
		attachListAdapter = new MailWriteAttachListAdapter(fragment.getContext(), attachmentFileSizeState, 0,
				new ArrayList<AttachmentModel>(), ThumbnailServiceProvider.getWriteThumbnailPicasso());

		attachListAdapter.setOnAdapterListener(new MailWriteAttachListAdapter.OnAdapterListener() {

			@Override
			public void onTotalAttachListChanged(int totalAttachCount, long totalAttachSize) {
				containerListener.onAttachSizeChanged(totalAttachCount, totalAttachSize);
			}

			@Override
			public void onThumbnameViewClicked(AttachmentModel attachItem) {
				containerListener.onAttachDetailViewClicked(attachItem);
			}
		});

		attachListView.setDivider(null);
		attachListView.setAdapter(attachListAdapter);

		attachListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				final Picasso picasso = ThumbnailServiceProvider.getThumbnailPicasso();
				// Thumbnail loading pauses during a fling and resumes when the list is idle or
				// being dragged by touch, which cuts loading work while the list moves fast.
				if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					picasso.resumeTag(WRITE_ATTACH_LIST);
				} else {
					picasso.pauseTag(WRITE_ATTACH_LIST);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public View getContainerView() {
		return containerView;
	}

	public List<AttachmentModel> getAttachList() {
		return attachListAdapter.getAttachmentList();
	}

	@Override
	public void onClick(View v) {
		// The soft keyboard is hidden before any source is opened.
		hideKeyboard();
		final int viewId = v.getId();

		switch (viewId) {
		// The drive source needs no storage permission, so it is forwarded at once.
		case R.id.attachFromNDriveButton:
			statsService.sendNclicks("wtm_atc.ndrive");
			containerListener.onAttachFromNDriveClicked();
			break;
		default:
			// Gallery, camera and storage need WRITE_EXTERNAL_STORAGE. Without it, a snackbar
			// explains why, and the permission request runs only when its confirm action is
			// tapped.
			if (!PermissionUtils.hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				SnackbarAdapter snackbar = SnackbarShop.makeLongSnack(containerView,
						R.string.request_storage_read_permission);
				snackbar.setAction(R.string.popup_confirm, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PermissionUtils.runWithPermissions(fragment.getActivity(), new PermissionListener() {
									@Override
									public void onAllow() {
										// viewId is final so this callback, which runs later, can
										// still tell which button started the request.
										if (viewId == R.id.attachFromGalleryButton) {
											statsService.sendNclicks("wtm_atc.gallery");
											containerListener.onAttachFromGalleryClicked();
										} else if (viewId == R.id.attachFromCaptureButton) {
											statsService.sendNclicks("wtm_atc.camera");
											containerListener.onAttachFromCaptureClicked();
										} else if (viewId == R.id.attachFromStorageButton) {
											statsService.sendNclicks("wtm_atc.etc");
											containerListener.onAttachFromStorageClicked();
										}
									}

									@Override
									public void onDeny() {
										// On denial only a snackbar is shown, and no source is
										// opened.
										SnackbarShop.makeLongSnack(containerView, R.string.denied_storage_permission)
												.show();
									}
								}, Manifest.permission.WRITE_EXTERNAL_STORAGE
						);
					}
				}).show();
			} else {
				// Permission is already granted, so the dispatch is the same as in onAllow, with
				// no prompt.
				if (viewId == R.id.attachFromGalleryButton) {
					statsService.sendNclicks("wtm_atc.gallery");
					containerListener.onAttachFromGalleryClicked();
				} else if (viewId == R.id.attachFromCaptureButton) {
					statsService.sendNclicks("wtm_atc.camera");
					containerListener.onAttachFromCaptureClicked();
				} else if (viewId == R.id.attachFromStorageButton) {
					statsService.sendNclicks("wtm_atc.etc");
					containerListener.onAttachFromStorageClicked();
				}
			}
			break;
		}
	}

	/**
	 * Adds one attachment and shows a dialog if the result is a failure. The result is still
	 * returned so the caller can react to it.
	 */
	public AddFileResult addAttachment(AttachmentModel attach) {
		AddFileResult result = addAttachmentNotShowToast(attach);
		showAttachmentErrorMessage(result);

		return result;
	}

	private AddFileResult addAttachmentNotShowToast(AttachmentModel attachmentModel) {
		AddFileResult result = attachListAdapter.addAttachmentModel(attachmentModel);

		// Only on success does it select the last row, so an appended item scrolls into view.
		if (result == AddFileResult.SUCCESS) {
			attachListView.setSelection(attachListAdapter.getCount() - 1);
		}

		return result;
	}

	/**
	 * Adds each model without a dialog per item and removes rejected ones from the passed list, so
	 * afterwards the caller's list holds only accepted items. Only the last failure is reported.
	 * Example: results SUCCESS, DUPLICATE_ATTACHE_FILE, OVERFLOW_TOTAL_FILE_SIZE leave one item in
	 * the list and show only the total-size dialog.
	 */
	public void addAttachmentIfValid(List<AttachmentModel> attachmentModelList) {
		AddFileResult result = null;

		// An explicit iterator lets failed items be removed during the loop, which requires a list
		// that supports remove.
		for (Iterator<AttachmentModel> it = attachmentModelList.iterator(); it.hasNext(); ) {
			AttachmentModel attachmentModel = it.next();
			AddFileResult currentResult = addAttachmentNotShowToast(attachmentModel);

			if (currentResult != AddFileResult.SUCCESS) {
				result = currentResult;
				it.remove();
			}
		}

		// If every item succeeded, result is still null; showAttachmentErrorMessage builds no
		// message for null, so nothing is shown.
		if (result != AddFileResult.SUCCESS) {
			showAttachmentErrorMessage(result);

		}
	}

	public AddFileResult addAttachmentFile(File attachment) {
		return addAttachment(new AttachInfo(attachment, AttachmentType.TYPE_NORMAL));
	}

	/**
	 * Maps four failure results to a message that includes the current limit, formatted by
	 * FileUtils.formatFileSize for sizes. Any other result, including SUCCESS or null, leaves
	 * message null and shows nothing.
	 */
	public void showAttachmentErrorMessage(AddFileResult result) {
		String message = null;
		if (result == AddFileResult.OVERFLOW_BIG_FILE_SIZE) {
			message = ContextProvider.getContext().getString(R.string.write_limited_bigfile_attach_size_popup_android,
					FileUtils.formatFileSize(attachmentFileSizeState.getMaxBigFileSize()));
		} else if (result == AddFileResult.OVERFLOW_TOTAL_BIG_FILE_COUNT) {
			message = ContextProvider.getContext().getString(R.string.write_limited_bigfile_attach_count_popup_android,
					attachmentFileSizeState.getMaxBigFileCount());
		} else if (result == AddFileResult.DUPLICATE_ATTACHE_FILE) {
			message = ContextProvider.getContext().getString(R.string.write_attach_not_attach_duplicate_file);
		} else if (result == AddFileResult.OVERFLOW_TOTAL_FILE_SIZE) {
			message = ContextProvider.getContext().getString(R.string.write_limited_attach_size_popup_android,
					FileUtils.formatFileSize(attachmentFileSizeState.getMaxTotalFileSize()));
		}

		if (message != null) {
			// The dialog is built with the fragment's context, while its strings come from the
			// application context.
			new AlertDialog.Builder(fragment.getContext()).setTitle(ContextProvider.getContext().getString(R.string
					.popup_default_title)).setMessage(message)
					.setPositiveButton(R.string.popup_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
		}
	}

	/**
	 * Each file is wrapped as a normal attachment in a local list, so the removal of rejected
	 * items does not touch fileList itself.
	 */
	public void addAttachmentFilesIfValid(List<File> fileList) {

		List<AttachmentModel> attacList = new ArrayList<AttachmentModel>();

		for (File file : fileList) {
			attacList.add(new AttachInfo(file, AttachmentType.TYPE_NORMAL));
		}
		addAttachmentIfValid(attacList);
	}

	public void notifyDataChanged() {
		attachListAdapter.notifyDataSetChanged();
	}

	public void markThumbnailNotExist(int attachIndex) {
		// Sets the flag on the adapter's item at attachIndex. The list is not redrawn here;
		// notifyDataChanged does that.
		AttachmentModel attachmentModel = attachListAdapter.getItem(attachIndex);
		attachmentModel.setThumbnailNotExist(true);
	}

	private void changeNdriveAttachIcon(Configuration.AppType appType) {
		// The icon depends on the app type. The NCS branch changes only the icon and leaves the
		// content description unchanged.
		if (appType == Configuration.AppType.Naver_APP) {
			attachFromNDriveButton.setImageResource(R.drawable.mail_write_attach_ndrive_selector);
			attachFromNDriveButton.setContentDescription(ContextProvider.getContext().getString(R.string
					.app_accessible_attach_from_ncloude));
		} else if (appType == Configuration.AppType.NCS_APP) {
			attachFromNDriveButton.setImageResource(R.drawable.mail_write_attach_officedrive_selector);
		} else {
			attachFromNDriveButton.setImageResource(R.drawable.mail_write_attach_worksdrive_selector);
			attachFromNDriveButton.setContentDescription(ContextProvider.getContext().getString(R.string
					.app_accessible_attach_from_worksdrive));
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) fragment.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Uses the focused view's window token; if nothing has focus, the keyboard is left as it
		// is.
		if (imm != null && fragment.getActivity().getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(fragment.getActivity().getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

		}
	}

	/**
	 * Marks each listed attachment as waiting, matching rows by contentSN.
	 */
	public void onAttachWaitingLoaded(List<AttachmentModel> attachInfos) {
		for (AttachmentModel info : attachInfos) {
			int contentSN = info.getContentSN();
			attachListAdapter.onDownloadWait(attachListView, contentSN);
		}
	}

	public void onAttachWaitAdded(int contentSN, String attachUid) {
		// The adapter finds the row by contentSN within attachListView.
		attachListAdapter.onDownloadWait(attachListView, contentSN);
	}

	public void onAttachDownloadStarted(int contentSN, String attachUid) {
		attachListAdapter.onDownloadStart(attachListView, contentSN);
	}

	public void onAttachDownloadInProgress(int progress, int contentSN) {
		attachListAdapter.onDownloadProgress(attachListView, contentSN, progress);
	}

	public void onAttachDownloadFinished(int contentSN, String attachUid, int resultCode, boolean duplicate) {
		// resultCode is passed before contentSN here, the reverse of the argument order in the
		// other adapter download calls.
		attachListAdapter.onDownloadFinish(attachListView, resultCode, contentSN);
	}

	public void clear() {
		// Does nothing when the adapter is missing or already empty.
		if (attachListAdapter == null || attachListAdapter.getCount() <= 0) {
			return;
		}
		attachListAdapter.clear();
	}
}
