/*
 * Drives the read-receipt detail screen for one sent mail: a header with subject, sent time, total
 * status and read count, and a per-recipient list held by the adapter. Binding the header posts an
 * event to load recipient details, and these come back later through
 * onReadStatusDetailBodyChanged. Cancel-send requests, for one recipient or for all cancellable
 * ones, go through a confirm dialog. They then add addresses to retrievingAddressSet and post an
 * event. The done and failed callbacks remove addresses and update rows. Because the set is shared
 * with the adapter, each change is followed by a list redraw and a cancel-all button refresh.
 */
package com.nhn.pwe.android.mail.core.list.receipt.item.front;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.base.BaseContainer;
import com.nhn.pwe.android.mail.core.common.base.MailActionBar;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.utils.DateUtils;
import com.nhn.pwe.android.mail.core.common.utils.WordHighlighter;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.list.receipt.group.store.ReadStatusDetailData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ReadStatusDetailContainer extends BaseContainer 
implements ReadStatusDetailContainerInterface, ReadStatusDetailAdapter.OnAdapterEventListener, View.OnClickListener {

	private static final String STATE_SAVE_KEY_LISTVIEW = "stateSaveKeyListView";
	
	private TextView detailSubjectView;
	private TextView detailTimeView;
	private TextView detailReceiverCountView;
	private TextView cancelAllButton;
	private ProgressBar cancelAllProgressView;
	private ReadStatusDetailAdapter detailListAdapter;
	private ListView detailListView;
	private TextView detailTotalStatusView;
	private ViewGroup detailTotalStatusContainer;
	private View detailDivider1;

	/**
	 * Passed by reference to the adapter, which reads it while drawing. Only this class changes
	 * it. A non-empty set means some cancel-send is still pending.
	 */
	private Set<String> retrievingAddressSet = new HashSet<String>();
	
	/**
	 * Kept from state recovery until the first recipient data arrives, because restoring onto an
	 * empty list would have no effect.
	 */
	private Parcelable listViewSavedState = null;
	/**
	 * Filled in onCreateContainerView, where resources are available. It replaces an empty subject
	 * in the header.
	 */
	private String STR_NO_SUBJECT = "";
	
	@Override
	protected View onCreateContainerView(LayoutInflater inflater, ViewGroup contentViewContainer) {
		STR_NO_SUBJECT = getResources().getString(R.string.maillist_no_subject);
		return inflater.inflate(R.layout.check_read_detail_fragment_layout, contentViewContainer);
	}

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		getActionBar().showHomeAsUpButton(MailActionBar.HomeAsUpStyle.STYLE_PREV);
		getActionBar().setTitle(getResources().getString(R.string.mailbox_receipt_confirmed), 0);
		
		detailTotalStatusContainer = (ViewGroup)findViewById(R.id.readStatusDetailTotalStatusContainer);
		detailDivider1 = findViewById(R.id.readStatusDetailDivider1);
		detailSubjectView = (TextView)findViewById(R.id.readStatusDetailSubjectView);
		detailSubjectView.setOnClickListener(this);
		detailTimeView = (TextView)findViewById(R.id.readStatusDetailTimeView);
		detailTotalStatusView = (TextView)findViewById(R.id.readTotalStatusDetailTimeView);
		detailReceiverCountView = (TextView)findViewById(R.id.readStatusDetailReceiverCountView);
		cancelAllButton = (TextView)findViewById(R.id.readStatusDetailAllCancelButton);
		// Stays hidden until loaded rows show that some recipient can be cancelled.
		cancelAllButton.setVisibility(View.GONE);
		cancelAllButton.setOnClickListener(this);
		cancelAllProgressView = (ProgressBar)findViewById(R.id.readStatusDetailCancelAllProgress);
		
		detailListView = (ListView)findViewById(R.id.readStatusDetailListView);
		// Starts empty and is filled by swapData once recipient data arrives.
		detailListAdapter = new ReadStatusDetailAdapter(getActivityContext(), 0, new ArrayList<ReadStatusDetailData>(), retrievingAddressSet);
		detailListView.setAdapter(detailListAdapter);
		detailListAdapter.setOnAdapterEventListener(this);

		blockFolderDrawerOpening();
	}
	
	@Override
	public void onResetActionBar() {
		super.onResetActionBar();
		getActionBar().setTitle(getResources().getString(R.string.mailbox_receipt_confirmed), 0);
		getActionBar().showHomeAsUpButton(MailActionBar.HomeAsUpStyle.STYLE_PREV);
	}

	@Override
	protected void onSaveState(Bundle stateBundle) {
		// Saves the list's scroll state so a recreated screen can return to the same position.
		stateBundle.putParcelable(STATE_SAVE_KEY_LISTVIEW, detailListView.onSaveInstanceState());
	}
	
	@Override
	protected void onRecoverState(Bundle savedInstanceState) {
		if(savedInstanceState != null && savedInstanceState.containsKey(STATE_SAVE_KEY_LISTVIEW)) {
			listViewSavedState = savedInstanceState.getParcelable(STATE_SAVE_KEY_LISTVIEW);
		}
	}

	@Override
	public void onReadStatusDetailHeaderChanged(MailBasicData mailData) {
		bindView(mailData);
	}

	@Override
	public void onReadStatusDetailBodyChanged(List<ReadStatusDetailData> detailDataList) {
		detailListAdapter.swapData(detailDataList);
		// Runs after swapData so hasCancelAvailableData checks the new rows.
		invalidateCancalAllButton();
		
		// Applied once and then cleared, so later data refreshes do not jump the list back to the
		// saved position.
		if(listViewSavedState != null) {
			detailListView.onRestoreInstanceState(listViewSavedState);
			listViewSavedState = null;
		}
	}
	
	/**
	 * While any address is pending, the button is made INVISIBLE rather than GONE, which keeps its
	 * space, and the spinner takes its place. Otherwise the button shows only if at least one row
	 * can still be cancelled.
	 */
	private void invalidateCancalAllButton() {
		if(retrievingAddressSet.size() > 0) {
			cancelAllProgressView.setVisibility(View.VISIBLE);
			cancelAllButton.setVisibility(View.INVISIBLE);
		} else {
			cancelAllProgressView.setVisibility(View.GONE);
			cancelAllButton.setVisibility(detailListAdapter.hasCancelAvailableData() ? View.VISIBLE : View.GONE);
		}
	}
	
	private void bindView(MailBasicData mailData) {
		// A null or empty subject uses the placeholder. Only CR-LF pairs are removed, so a lone
		// newline stays.
		String subject = StringUtils.isEmpty(mailData.getSubject()) ? STR_NO_SUBJECT : mailData.getSubject().replaceAll("\\r\\n", "");
		detailSubjectView.setText(subject);
		detailTimeView.setText(DateUtils.formatDetailDate(mailData.getSentDateTime()));
		// Text appears only for TEXT mail; every other total status gives an empty string.
		detailTotalStatusView.setText(convertStatusCodeToString(mailData.getTotalReadStatus(), mailData.getReceiverCount()));
		detailTotalStatusView.setTextColor(getResources().getColor(convertStatusCodeToColorResourceId(mailData.getTotalReadStatus())));
		
		// Builds the read-count line from the receiver and read counts, with the read-count phrase
		// drawn in the settingSignColunt color.
		Spanned countMessage = WordHighlighter.create(R.string.maillist_receipt_read_count, mailData.getReceiverCount(), mailData.getReadCount())
				.highlight(getString(R.string.maillist_receipt_someone, mailData.getReadCount()), R.color.settingSignColunt)
				.getResult();
		detailReceiverCountView.setText(countMessage);
		// Hidden on every header bind until the body arrives and invalidateCancalAllButton decides
		// again.
		cancelAllButton.setVisibility(View.GONE);
		// The total-status row and its divider appear only for two or more receivers; one receiver
		// hides both.
		detailTotalStatusContainer.setVisibility(mailData.getReceiverCount() >= 2 ? View.VISIBLE : View.GONE);
		detailDivider1.setVisibility(mailData.getReceiverCount() >= 2 ? View.VISIBLE : View.GONE);
		// Each header bind starts a fresh remote load of recipient details.
		loadDetailData();
	}

	private void loadDetailData() {
		postEvent(new ReadStatusDetailEvent.LoadRemoteReadStatusDetailEvent());
	}

	@Override
	public void onRetrivevMailFromSingleRecipient(ReadStatusDetailData item) {
		retrieveMailFromSingleRecipient(item);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.readStatusDetailSubjectView: 
				postEvent(new ReadStatusDetailEvent.OpenMail());
				break;
			case R.id.readStatusDetailAllCancelButton: {
				// Takes the cancellable rows at click time. The confirm dialog then works on this
				// snapshot.
				List<ReadStatusDetailData> cancelAvailableDataList = detailListAdapter.getCancelAvailableDataList();
				retrieveMailFromMultiRecipient(cancelAvailableDataList);
				break;
			}
		}
	}

	@Override
	public void onRetrievingDone(List<ReadStatusDetailData> refreshedData) {
		// Clears every pending address before merging, so rows stop showing progress when the
		// adapter redraws.
		retrievingAddressSet.clear();
		detailListAdapter.onMailRetrieved(refreshedData);
		invalidateCancalAllButton();
	}
	
	@Override
	public void onRetrievingFailed(List<ReadStatusDetailData> refreshedData) {
		retrievingAddressSet.clear();
		detailListAdapter.onMailRetrievingFailed(refreshedData);
		invalidateCancalAllButton();
	}
	
	@Override
	public void onRetrievingFromRecipientDone(String address) {
		// Results for addresses that are no longer pending are ignored, for example after a bulk
		// result has cleared the set. The lookup is exact-case.
		if(retrievingAddressSet.contains(address)) {
			retrievingAddressSet.remove(address);
			detailListAdapter.onMailRetrievedFromRecipient(address);
			invalidateCancalAllButton();
		}
	}
	
	@Override
	public void onRetrievingFromRecipientFailed(MailResultCode resultCode, String address) {
		if(retrievingAddressSet.contains(address)) {
			retrievingAddressSet.remove(address);
			detailListAdapter.onMailRetrievingFromRecipientFailed(address);
			invalidateCancalAllButton();
		}
	}
	
	/**
	 * The positive button runs the given action. The negative button has no listener, so it only
	 * dismisses the dialog.
	 */
	private void showRetrievingConfirmDialog(final Runnable positiveRunnable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());
		builder.setTitle(R.string.noti_cancel_sending);
		builder.setMessage(R.string.maillist_delete_if_cancel_sending_popup);
		builder.setPositiveButton(R.string.popup_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(positiveRunnable != null) positiveRunnable.run();
			}
		});
		builder.setNegativeButton(R.string.dialogue_no, null);
		builder.create().show();
	}
	
	private void retrieveMailFromSingleRecipient(final ReadStatusDetailData item) {
		showRetrievingConfirmDialog(new Runnable() {
			@Override
			public void run() {
				// The address is marked pending and the list redrawn before the event is posted,
				// so the row shows its spinner and the cancel-all button switches to progress
				// right away.
				retrievingAddressSet.add(item.getRecipientAddress());
				detailListAdapter.notifyDataSetChanged();
				invalidateCancalAllButton();
				postEvent(new ReadStatusDetailEvent.RetrieveMailFromRecipientEvent(item.getMessageID(), item.getRecipientAddress()));
			}
		});
	}	
	
	private void retrieveMailFromMultiRecipient(final List<ReadStatusDetailData> cancelAvailableDataList) {
		showRetrievingConfirmDialog(new Runnable() {
			@Override
			public void run() {
				ArrayList<String> addressList = new ArrayList<String>();
				String messageID = "";
				for(ReadStatusDetailData data : cancelAvailableDataList) {
					if(StringUtils.isEmpty(messageID)) {
						messageID = data.getMessageID();
					}
					addressList.add(data.getRecipientAddress());
					// Each address is marked pending so its row shows progress after the redraw
					// below.
					retrievingAddressSet.add(data.getRecipientAddress());
				}
				postEvent(new ReadStatusDetailEvent.RetrieveMailEvent());
				detailListAdapter.notifyDataSetChanged();
				invalidateCancalAllButton();
			}
		});
	}
	
	/**
	 * Gives a header label only for TEXT; any other or null code gives an empty string.
	 */
	private String convertStatusCodeToString(String statusCode, int receiverCount) {
		if(StringUtils.equals(statusCode, ReadStatusCode.TEXT.getValue())) {
			return getResources().getString(R.string.read_texttype_mail);
		}
		return "";
	}
	
	/**
	 * TEXT gets the mailListConfidential color; everything else, null included, gets
	 * textItemColor_7A.
	 */
	private int convertStatusCodeToColorResourceId(String statusCode) {
		if(StringUtils.equals(statusCode, ReadStatusCode.TEXT.getValue())) {
			return R.color.mailListConfidential;
		}
		return R.color.textItemColor_7A;
	}
}
