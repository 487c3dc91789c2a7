/*
 * Holds one read-receipt entry deserialized by Gson, with each field filled from the JSON key
 * named in its SerializedName. Entries are matched to mails by mailSN, and their counts and
 * totalStatus are copied onto the mail data.
 */
package com.nhn.pwe.android.mail.core.list.receipt.item.store;

import com.google.gson.annotations.SerializedName;

public class ReadStatusListData {

	@SerializedName("mailSN")
	private int mailSN;

	@SerializedName("receiverCount")
	private int receiverCount;

	@SerializedName("readCount")
	private int readCount;

	/**
	 * Has only a getter, so it is set only by deserialization.
	 */
	@SerializedName("totalStatus")
	private String totalStatus;

	@SerializedName("messageID")
	private String messageID;

	public int getMailSN() {
		return mailSN;
	}

	public void setMailSN(int mailSN) {
		this.mailSN = mailSN;
	}

	public int getReceiverCount() {
		return receiverCount;
	}

	public void setReceiverCount(int receiverCount) {
		this.receiverCount = receiverCount;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public String getMessageID() {
		return this.messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public String getTotalStatus() {
		return totalStatus;
	}
}
