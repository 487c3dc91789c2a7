/*
 * Holds one address entry that Gson reads from JSON: an address number, email, list and name, all
 * kept as strings and offered through getters only.
 */
package com.nhn.pwe.android.mail.core.write.model;

import com.google.gson.annotations.SerializedName;

public class WriteSuccessJSONAddressData {
	
	@SerializedName("addressNo")
	private String addressNo;
	
	@SerializedName("email")
	private String email;
	
	@SerializedName("list")
	private String list;
	
	@SerializedName("name")
	private String name;

	public String getAddressNo() {
		return addressNo;
	}

	public String getEmail() {
		return email;
	}

	public String getList() {
		return list;
	}

	public String getName() {
		return name;
	}
	
}
