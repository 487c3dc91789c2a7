package com.nhn.pwe.android.mail.core.write.model;

import com.nhn.pwe.android.mail.core.common.model.Result;

///////////////////////////////////////////////////////////////////////////////
/// Big-file upload server address (a host without scheme) and the lookup result.
///////////////////////////////////////////////////////////////////////////////

public class BigFileServerAddressModel extends Result {

	private String serverAddress;

	public BigFileServerAddressModel(String serverAddress, String result) {
		super(result);

		this.serverAddress = serverAddress;
	}

	public String getServerAddress() {
		return serverAddress;
	}
}
