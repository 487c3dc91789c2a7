/*
 * Holds the outcome of a login or logout API call: a result type, a user number and a data string.
 * parse builds one from a JSON response body, choosing the result type from returnCode and copying
 * userIdNo and data only when those keys are present. Any JSON error in parse is replaced by
 * makeFailMessage for the same API type. isSuccess and isFirstLoginUser delegate to the result
 * type.
 */
package com.nhn.android.welogin.model;

import com.nhn.android.welogin.WELoginConstant.WELoginApiType;
import com.nhn.android.welogin.WELoginConstant.WELoginResultType;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResult {

	/**
	 * 로그인 결과 타입
	 */
	private WELoginResultType resultType;

	/**
	 * UserID의 PK, 기본값은 -1
	 */
	private long userIdNo;

	/**
	 * Extra payload from the response, empty until set; the login screen reads it as the
	 * password-change page URL for first-login users.
	 */
	private String data;

	public LoginResult(WELoginResultType resultType) {
		this.resultType = resultType;
		// -1 means no user number; parse keeps it when the response lacks a userIdNo key.
		this.userIdNo = -1;
		this.data = "";
	}

	public WELoginResultType getResultType() {
		return resultType;
	}

	public long getUserIdNo() {
		return userIdNo;
	}

	public void setUserIdNo(long userIdNo) {
		this.userIdNo = userIdNo;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public boolean isSuccess() {
		return resultType.isSuccess();
	}

	public boolean isFirstLoginUser() {
		return resultType.isFirstLoginUser();
	}

	// 로그인 API 응답(JSON)을 파싱해 결과를 생성해주는 메소드
	public static LoginResult parse(String jsonresult, WELoginApiType type) {
		LoginResult result = null;
		try {
			JSONObject jsonobject = new JSONObject(jsonresult);
			// getString throws JSONException when returnCode is missing, so such a response
			// becomes the fail result for the API type.
			String returnCode = jsonobject.getString("returnCode");
			WELoginResultType resultType = WELoginResultType
					.findLoginResultByReturnCode(returnCode, type);
			result = new LoginResult(resultType);

			if (jsonobject.has("userIdNo")) {
				// If userIdNo cannot be read as a long, the JSONException discards everything
				// parsed so far and a fail result is returned instead.
				long userIdNo = jsonobject.getLong("userIdNo");
				result.setUserIdNo(userIdNo);
			}

			if (jsonobject.has("data")) {
				String data = jsonobject.getString("data");
				result.setData(data);
			}
		} catch (JSONException e) {
			// Example: a malformed body on a LOGIN call yields FAIL_LOGIN with userIdNo -1 and
			// empty data.
			result = makeFailMessage(type);
		}

		return result;
	}

	/**
	 * Create login failed message.
	 * 
	 * @param type
	 *            the type
	 * @return the login result
	 */
	public static LoginResult makeFailMessage(WELoginApiType type) {
		LoginResult result;
		// Only LOGIN and LOGOUT have their own failure types; any other value, including null,
		// maps to NOT_AVAILABLE_PARAM.
		if (WELoginApiType.LOGIN == type) {
			result = new LoginResult(WELoginResultType.FAIL_LOGIN);
		} else if (WELoginApiType.LOGOUT == type) {
			result = new LoginResult(WELoginResultType.FAIL_LOGOUT);
		} else {
			result = new LoginResult(WELoginResultType.NOT_AVAILABLE_PARAM);
		}

		return result;
	}

	/**
	 * Make success message.
	 * 
	 * @return the login result
	 */
	public static LoginResult makeSuccessMessage() {
		return new LoginResult(WELoginResultType.OK);
	}

	@Override
	public String toString() {
		return "WELoginResultType : " + resultType.getReturnMessage() + "("
				+ resultType.getReturnCode() + "), userIdNo : " + this.userIdNo;
	}
}
