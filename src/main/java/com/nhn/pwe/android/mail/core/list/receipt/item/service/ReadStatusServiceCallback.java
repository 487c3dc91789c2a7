package com.nhn.pwe.android.mail.core.list.receipt.item.service;

import android.database.Cursor;

import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.list.receipt.group.store.ReadStatusDetailData;

import java.util.List;

/**
 * Every method is a no-op, so callers override only the events they handle; for example,
 * resyncRecentReadStatusList overrides only the two list events. The receiver owns each cursor
 * passed to onReadStatusListLoaded and must close it.
 */
public class ReadStatusServiceCallback {

	public void onReadStatusListLoaded(Cursor readStatusList, SyncInfo syncInfo, boolean hasMoreTransaction) {

	}

	public void onReadStatusListLoadFailed(MailResultCode taskResultCode, SyncInfo syncInfo) {

	}

    public void onReadStatusDetailLoaded(int mailSN, MailBasicData mailBasicData, List<ReadStatusDetailData>
            detailData) {

    }

    public void onReadStatusDetailLoadFailed(MailResultCode taskResultCode, int mailSN) {

    }

    public void onRetrieveMail(int mailSN, List<ReadStatusDetailData> detailData) {

    }

    public void onRetrieveMailFailed(MailResultCode taskResultCode, int mailSN, List<ReadStatusDetailData>
            detailData) {

    }

	public void onRetrieveMailFromRecipient(int mailSN, String address) {
	}

	public void onRetrieveMailFromRecipientFailed(MailResultCode taskResultCode, int mailSN, String address) {
	}
}
