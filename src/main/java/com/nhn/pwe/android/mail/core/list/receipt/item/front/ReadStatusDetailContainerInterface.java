/*
 * Callback interface through which ReadStatusDetailPresenter pushes header, detail-list and
 * retrieval results to the screen showing one mail's per-recipient read status. The presenter
 * holds EMPTY until a container attaches and goes back to it on detach, so results that arrive
 * with no screen bound are dropped.
 */
package com.nhn.pwe.android.mail.core.list.receipt.item.front;

import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.list.receipt.group.store.ReadStatusDetailData;

import java.util.List;

public interface ReadStatusDetailContainerInterface {
	/**
	 * No-op implementation: each callback returns at once, so the presenter never needs a null
	 * check.
	 */
	ReadStatusDetailContainerInterface EMPTY = new ReadStatusDetailContainerInterface() {
		@Override
		public void onReadStatusDetailHeaderChanged(MailBasicData mailData) {
		}

		@Override
		public void onReadStatusDetailBodyChanged(List<ReadStatusDetailData> detailDataList) {
		}

		@Override
		public void onRetrievingDone(List<ReadStatusDetailData> refreshedData) {
		}

		@Override
		public void onRetrievingFailed(List<ReadStatusDetailData> refreshedData) {
		}

		@Override
		public void onRetrievingFromRecipientDone(String address) {
		}

		@Override
		public void onRetrievingFromRecipientFailed(MailResultCode resultCode, String address) {
		}
	};

	void onReadStatusDetailHeaderChanged(MailBasicData mailData);

	void onReadStatusDetailBodyChanged(List<ReadStatusDetailData> detailDataList);

	void onRetrievingDone(List<ReadStatusDetailData> refreshedData);

	/**
	 * Failure still carries a list; the service substitutes an empty list when the task yields
	 * null.
	 */
	void onRetrievingFailed(List<ReadStatusDetailData> refreshedData);

	void onRetrievingFromRecipientDone(String address);

	void onRetrievingFromRecipientFailed(MailResultCode resultCode, String address);
}
