/*
 * Read-receipt list response; Gson fills the entry list from the "mailData" key, and it stays null
 * when that key is absent.
 */
package com.nhn.pwe.android.mail.core.list.receipt.item.store;

import com.google.gson.annotations.SerializedName;
import com.nhn.pwe.android.mail.core.common.model.Result;

import java.util.List;

public class ReadStatusListModel extends Result {
	@SerializedName("mailData")
	private List<ReadStatusListData> readStatusDataList;

	public List<ReadStatusListData> getReadStatusDataList() {
		return readStatusDataList;
	}

	public void setReadStatusDataList(List<ReadStatusListData> readStatusDataList) {
		this.readStatusDataList = readStatusDataList;
	}
}
