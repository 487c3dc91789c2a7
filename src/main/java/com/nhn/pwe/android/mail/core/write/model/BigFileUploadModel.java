/*
 * Server reply to a big-file upload request, carrying the Result status string plus one numeric
 * response value.
 */
package com.nhn.pwe.android.mail.core.write.model;

import com.nhn.pwe.android.mail.core.common.model.Result;

///////////////////////////////////////////////////////////////////////////////
/// 대용량 첨부파일을 요청했을 때 서버에서 response로 받는 정보가 담겨있다.
///////////////////////////////////////////////////////////////////////////////

public class BigFileUploadModel extends Result{

	/**
	 * Stored as a long and can be replaced later through setResponse.
	 */
	private long response;

	public BigFileUploadModel(long response, String result) {
		super(result);

		this.response = response;
	}

	public long getResponse() {
		return response;
	}

	public void setResponse(long response) {
		this.response = response;
	}
	
	
}
