/*
 * Holds a big-file upload session id together with the result string handed to Result. Both are
 * set once in the constructor, and the id is only read back afterwards.
 */
package com.nhn.pwe.android.mail.core.write.model;

import com.nhn.pwe.android.mail.core.common.model.Result;

///////////////////////////////////////////////////////////////////////////////
/// Big-file upload session id and the lookup result.
///////////////////////////////////////////////////////////////////////////////

public class BigFileSessionIdModel extends Result {

	private String sessionId;

	public BigFileSessionIdModel(String sessionId, String result) {
		super(result);

		this.sessionId = sessionId;
	}

	public String getSessionId() {
		return sessionId;
	}
}
