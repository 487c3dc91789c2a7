/*
 * Launches the login-related screens for a result, passing the caller's request code through.
 */
package com.nhn.pwe.android.mail.core.common.service.login;

public interface LoginActivityController {

	void startLoginActivityForResult(int requestCode);
	
	void startLoginInfoActivityForResult(int requestCode);
	
	void startLoginInfoActivityForResultNotPermitted(int requestCode);
}
