/*
 * Gson-mapped entry for one sender display name, read from the JSON keys deleteKey, fromName and
 * fromSN. It has no setters, so Gson fills the fields.
 */
package com.nhn.pwe.android.mail.core.write.model;

import com.google.gson.annotations.SerializedName;

///////////////////////////////////////////////////////////////////////////////
/// 보내는사람 이름의 정보를 담는다.
///////////////////////////////////////////////////////////////////////////////
public class FromNameData {

	@SerializedName("deleteKey")
	private String deleteKey;

	@SerializedName("fromName")
	private String fromName;

	@SerializedName("fromSN")
	private String fromSN;

	public String getDeleteKey() {
		return deleteKey;
	}

	public String getFromName() {
		return fromName;
	}

	public String getFromSN() {
		return fromSN;
	}
}
