/*
 * Backs the per-recipient list of a read-receipt detail screen: each row shows the recipient's
 * name and address, then a loading spinner, a status label, a read date or nothing, plus an
 * optional cancel-send button. The owning screen passes in its set of addresses whose retrieval is
 * in progress and changes it. Rows whose address is in that set show only the progress bar. The
 * screen pushes data in through swapData and the retrieval callbacks, which patch the rows in
 * place and redraw. A tap on a row's cancel button is passed to the registered listener.
 */
package com.nhn.pwe.android.mail.core.list.receipt.item.front;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.utils.DateUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.list.receipt.group.store.ReadStatusDetailData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ReadStatusDetailAdapter extends ArrayAdapter<ReadStatusDetailData> implements View.OnClickListener{

	/**
	 * Holds the child views found once per inflated row and is stored as the row's tag, so
	 * recycled rows skip findViewById.
	 */
	static class ReadStatusDetailViewHolder {
		private TextView nameView;
		private TextView addressView;
		private TextView readStatusView;
		private TextView cancelStatusView;
		private TextView cancelButton;
		private ProgressBar cancelProgress;
		private TextView readDateView;
		
		public ReadStatusDetailViewHolder(View convertView) {
			nameView = (TextView)convertView.findViewById(R.id.readStatusDetailNameView);
			addressView = (TextView)convertView.findViewById(R.id.readStatusDetailAddressView);
			readStatusView = (TextView)convertView.findViewById(R.id.readStatusView);
			cancelStatusView = (TextView)convertView.findViewById(R.id.cancelStatusView);
			cancelButton = (TextView)convertView.findViewById(R.id.readStatusDetailCancelButton);
			cancelProgress = (ProgressBar)convertView.findViewById(R.id.readStatusDetailCancelProgress);
			readDateView = (TextView)convertView.findViewById(R.id.readStatusDetailReadDateView);
		}
	}
	
	private int profileViewIconSize = 0;
	private int profileViewTextSize = 0;

	private Context context;
	/**
	 * This is the same list handed to ArrayAdapter's constructor, so changing it in place changes
	 * what getItem and getCount see.
	 */
	private List<ReadStatusDetailData> dataList;
	
	/**
	 * The owning screen adds and removes addresses; the adapter only reads the set while drawing
	 * rows.
	 */
	private Set<String> retrievingAddressSet;
	
	public ReadStatusDetailAdapter(Context context, int textViewResourceId,	List<ReadStatusDetailData> objects, Set<String> retrievingAddressSet) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.dataList = objects;
		this.profileViewIconSize = context.getResources().getDimensionPixelSize(R.dimen.profile_view_icon_size);
		this.profileViewTextSize = context.getResources().getDimensionPixelSize(R.dimen.profile_view_text_size);
		this.retrievingAddressSet = retrievingAddressSet;
	}
	
	/**
	 * Empties and refills the shared list instead of replacing the reference, so the list
	 * ArrayAdapter holds stays current.
	 */
	public void swapData(List<ReadStatusDetailData> dataList) {
		this.dataList.clear();
		this.dataList.addAll(dataList);
		this.notifyDataSetChanged();
	}

	/**
	 * Stops at the first cancellable row. An empty list gives false. The screen uses this to show
	 * or hide its cancel-all button.
	 */
	public boolean hasCancelAvailableData() {
		for(ReadStatusDetailData data : dataList) {
			if(data.isCancelAvailable()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns a new list in row order, so the caller can use it without touching the adapter's
	 * rows.
	 */
	public List<ReadStatusDetailData> getCancelAvailableDataList(){
		List<ReadStatusDetailData> cancelAvailableDataList = new ArrayList<ReadStatusDetailData>();
		for(ReadStatusDetailData data : dataList) {
			if(data.isCancelAvailable()) {
				cancelAvailableDataList.add(data);
			}
		}
		return cancelAvailableDataList;
	}
	
	/**
	 * Refreshed entries are matched to rows by exact recipient address. A matching row object is
	 * updated through setData rather than replaced, so list length and order stay the same. Rows
	 * without a refreshed entry keep their old data, and refreshed entries with no row are
	 * dropped.
	 */
	public void onMailRetrieved(List<ReadStatusDetailData> refreshedData) {
		Map<String, ReadStatusDetailData> refreshedDetailDataMap = convertRefreshedDataToMap(refreshedData);
		
		for(ReadStatusDetailData data : dataList) {
			if(refreshedDetailDataMap.containsKey(data.getRecipientAddress())) {
				data.setData(refreshedDetailDataMap.get(data.getRecipientAddress()));
			}
		}
		
		this.notifyDataSetChanged();
	}
	
	/**
	 * Merges in the same way as onMailRetrieved. The screen calls it when a bulk retrieval reports
	 * failure, with whatever refreshed data came back.
	 */
	public void onMailRetrievingFailed(List<ReadStatusDetailData> refreshedData) {
		Map<String, ReadStatusDetailData> refreshedDetailDataMap = convertRefreshedDataToMap(refreshedData);
		
		for(ReadStatusDetailData data : dataList) {
			if(refreshedDetailDataMap.containsKey(data.getRecipientAddress())) {
				data.setData(refreshedDetailDataMap.get(data.getRecipientAddress()));
			}
		}
		
		this.notifyDataSetChanged();
	}

	/**
	 * Unlike the bulk merge, the address match here ignores case and updates only the first
	 * matching row. The list is redrawn even when no row matches.
	 */
	public void onMailRetrievedFromRecipient(String address) {
		for(ReadStatusDetailData data : dataList) {
			if(StringUtils.equalsIgnoreCase(data.getRecipientAddress(), address)) {
				data.setAvailableCancel("N");
				data.setReadStatusCode(ReadStatusCode.CANCEL_SEND);
				break;
			}
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Mirrors onMailRetrievedFromRecipient, but marks the row CANCEL_SEND_FAIL so it shows the
	 * failure label.
	 */
	public void onMailRetrievingFromRecipientFailed(String address) {
		for(ReadStatusDetailData data : dataList) {
			if(StringUtils.equalsIgnoreCase(data.getRecipientAddress(), address)) {
				data.setAvailableCancel("N");
				data.setReadStatusCode(ReadStatusCode.CANCEL_SEND_FAIL);
				break;
			}
		}
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View container = convertView;
		ReadStatusDetailData item = getItem(position);

		ReadStatusDetailViewHolder detailDataViewHolder = null;
		// A fresh view gets a new holder. A recycled view already carries one in its tag from an
		// earlier call.
		if(container == null) {
			container = View.inflate(getContext(), R.layout.read_status_detail_item_layout, null);
			detailDataViewHolder = new ReadStatusDetailViewHolder(container);
		} else {
			detailDataViewHolder = (ReadStatusDetailViewHolder) container.getTag();
		}
		container.setTag(detailDataViewHolder);
		
		detailDataViewHolder.nameView.setVisibility(StringUtils.isEmpty(item.getRecipientName()) ? View.GONE : View.VISIBLE);
		detailDataViewHolder.nameView.setText(item.getRecipientName());
		detailDataViewHolder.addressView.setText(item.getRecipientAddress());
		
		// Exact-case lookup. While an address is pending, every status view and the cancel button
		// are hidden explicitly so a recycled row shows no stale state.
		if(retrievingAddressSet.contains(item.getRecipientAddress())) {
			// 로딩 경과 
			detailDataViewHolder.cancelProgress.setVisibility(View.VISIBLE);
			detailDataViewHolder.readStatusView.setVisibility(View.GONE);
			detailDataViewHolder.cancelButton.setVisibility(View.GONE);
			detailDataViewHolder.readDateView.setVisibility(View.GONE);
			detailDataViewHolder.cancelStatusView.setVisibility(View.GONE);
		} else {
			// Each branch below sets the visibility of all three status views, because recycled
			// rows keep whatever the previous item left.
			detailDataViewHolder.cancelProgress.setVisibility(View.GONE);
			
			switch(item.getReadStatusCode()) {
				case CANCEL_SEND:
				case CANCEL_SEND_FAIL:
					// 발송취소/발송취소실패 
					detailDataViewHolder.readStatusView.setVisibility(View.GONE);
					detailDataViewHolder.readDateView.setVisibility(View.GONE);
					detailDataViewHolder.cancelStatusView.setVisibility(View.VISIBLE);
					// setText with an int loads the enum's string resource, and the color comes
					// from the same constant.
					detailDataViewHolder.cancelStatusView.setText(item.getReadStatusCode().getStringResourceId());
					detailDataViewHolder.cancelStatusView.setTextColor(context.getResources().getColor(item.getReadStatusCode().getColorResourceId()));
					break;
				case READ:
					// 읽음 
					detailDataViewHolder.cancelStatusView.setVisibility(View.GONE);
					detailDataViewHolder.readStatusView.setVisibility(View.GONE);
					detailDataViewHolder.readDateView.setVisibility(View.VISIBLE);
					detailDataViewHolder.readDateView.setText(DateUtils.formatSimpleDate(item.getReadTime()));
					break;
				case TEXT:
					// text mail 
					detailDataViewHolder.cancelStatusView.setVisibility(View.GONE);
					detailDataViewHolder.readStatusView.setVisibility(View.GONE);
					detailDataViewHolder.readDateView.setVisibility(View.GONE);
					break;
				// Covers every remaining status, such as NOT_READ, EXCEED_QUOTA or NOT_AVAILABLE,
				// which shows its label in its own color.
				default:
					// 그외 
					detailDataViewHolder.cancelStatusView.setVisibility(View.GONE);
					detailDataViewHolder.readStatusView.setVisibility(View.VISIBLE);
					detailDataViewHolder.readDateView.setVisibility(View.GONE);
					detailDataViewHolder.readStatusView.setText(item.getReadStatusCode().getStringResourceId());
					detailDataViewHolder.readStatusView.setTextColor(context.getResources().getColor(item.getReadStatusCode().getColorResourceId()));
					
			}
			// The button is tagged with its row's item so onClick can tell which recipient was
			// tapped. The adapter is the single listener for all rows.
			detailDataViewHolder.cancelButton.setVisibility(item.isCancelAvailable() ? View.VISIBLE : View.GONE);
			detailDataViewHolder.cancelButton.setOnClickListener(this);
			detailDataViewHolder.cancelButton.setTag(item);
		}
		
		return container;
	}

	@Override
	public void onClick(View v) {
		// Only the cancel button is handled. With no listener set, the tap does nothing.
		switch(v.getId()) {
			case R.id.readStatusDetailCancelButton:{
				ReadStatusDetailData item = (ReadStatusDetailData)v.getTag();
				if(listener != null) listener.onRetrivevMailFromSingleRecipient(item); 
			}
		}
	}

	private OnAdapterEventListener listener;
	
	public static interface OnAdapterEventListener {
		void onRetrivevMailFromSingleRecipient(ReadStatusDetailData item);
	}

	/**
	 * A null or empty list gives an empty map. If two entries share an address, the later one
	 * wins.
	 */
	private Map<String, ReadStatusDetailData> convertRefreshedDataToMap(List<ReadStatusDetailData> refreshedData) {
		Map<String, ReadStatusDetailData> convertedMap = new HashMap<String, ReadStatusDetailData>();
		if(!Utils.isEmpty(refreshedData)) {
			for(ReadStatusDetailData detailData : refreshedData) {
				convertedMap.put(detailData.getRecipientAddress(), detailData);
			}
		}
		return convertedMap;
	}
	
	public void setOnAdapterEventListener(OnAdapterEventListener listener) {
		this.listener = listener;
	}
}
