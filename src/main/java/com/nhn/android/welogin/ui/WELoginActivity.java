/*
 * Login screen where the user types an id and password, branded per service type, with the last
 * used id pre-filled. startLogin checks connectivity and passes a Credential to WELogin.login. The
 * listener hides the keyboard, shows a blinder overlay and saves the id when the call starts. When
 * it finishes, the listener either sets RESULT_OK and finishes, opens a password-change WebView
 * for first-login users, or shows an error text mapped from the result type. The activity also
 * receives the WebView handler's callbacks, and back press reports RESULT_CANCELED.
 */
package com.nhn.android.welogin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.android.welogin.R;
import com.nhn.android.welogin.WELogin;
import com.nhn.android.welogin.WELoginConstant.WELoginApiType;
import com.nhn.android.welogin.WELoginConstant.WELoginResultType;
import com.nhn.android.welogin.WELoginConstant.WELoginServiceType;
import com.nhn.android.welogin.WELoginListener;
import com.nhn.android.welogin.model.LoginResult;
import com.nhn.android.welogin.service.Credential;
import com.nhn.android.welogin.util.WEReflectionUtil;

import org.apache.commons.lang3.StringUtils;

public class WELoginActivity extends Activity implements
		WELoginPasswordWebViewHandler.WELoginPasswordWebViewListener {

	private EditText idEditText;
	private EditText passwordEditText;
	private Button loginButton;
	private WebView passwordWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.welogin_main);

		// 초기 에러 코드가 전달되면 해당 에러 메시지를 보여줌.
		String initialErrorCode = getIntent().getStringExtra(
				"initialErrorCode");

		initContentView();
		setEventListeners();

		// Runs after initContentView because setErrorMessage uses the views found there; the code
		// is looked up as a LOGIN result.
		if (StringUtils.isNotEmpty(initialErrorCode)) {
			WELoginResultType resultType = WELoginResultType
					.findLoginResultByReturnCode(initialErrorCode,
							WELoginApiType.LOGIN);
			String initialErrorMessage = getErrorMessage(resultType);
			setErrorMessage(initialErrorMessage);
		}
	}

	private void initContentView() {
		// ADJUST_PAN pans the window so the focused field stays visible, and STATE_VISIBLE asks
		// for the keyboard when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		idEditText = (EditText) findViewById(R.id.welogin_id_edit);
		passwordEditText = (EditText) findViewById(R.id.welogin_password_edit);
		loginButton = (Button) findViewById(R.id.welogin_login_btn);
		passwordWebView = (WebView) findViewById(R.id.welogin_password_change_webview);

		// 서비스 종류에 따라 hint 값을 다르게 설정
		WELoginServiceType serviceType = WELogin.getServiceType();
		Resources resources = getResources();
		idEditText.setHint(serviceType.getUsernameHint(resources));
		// 타이틀 이미지, corp image도 다르게
		ImageView serviceLogo = (ImageView) findViewById(R.id.welogin_title_image);
		serviceLogo.setImageDrawable(serviceType.getServiceLogo(resources));

		ImageView serviceCorp = (ImageView) findViewById(R.id.welogin_corp_image);
		serviceCorp.setImageDrawable(serviceType.getServiceCorp(resources));

		// The security description starts visible only for NCS; later setErrorMessageVisiblity
		// shows it or hides it opposite to the error banner.
		setViewVisiblity(serviceType == WELoginServiceType.NCS,
				R.id.welogin_security_description);

		String userId = WELogin.getLastLoginUserId();
		// Pre-fills the id saved in onStarted of an earlier login; blank values are skipped.
		if (StringUtils.isNotBlank(userId)) {
			idEditText.setText(userId);
		}
	}

	private void setEventListeners() {
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startLogin();
			}
		});

		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Enabled only when both fields hold non-whitespace text; the same watcher is
				// added to both fields, so editing either one re-evaluates the button.
				boolean enabled = StringUtils.isBlank(idEditText.getText()
						.toString())
						|| StringUtils.isBlank(passwordEditText.getText()
								.toString()) ? false : true;
				loginButton.setEnabled(enabled);
			}
		};

		idEditText.addTextChangedListener(textWatcher);
		passwordEditText.addTextChangedListener(textWatcher);
	}

	/**
	 * 이 액티비티가 화면에 보이고 있는지를 체크하는 모듈에서 동작을 인식하기 위해서 호출함.
	 */
	@Override
	protected void onResume() {
		WEReflectionUtil.invokeAppActiveCheckerResume(this);
		super.onResume();
	}

	/**
	 * 이 액티비티가 화면에 보이고 있는지를 체크하는 모듈에서 동작을 인식하기 위해서 호출함.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		WEReflectionUtil.invokeAppActiveCheckerPause(this);
	}

	@Override
	public void onBackPressed() {
		// Set before super.onBackPressed finishes the activity, so the caller receives a cancel.
		setResult(RESULT_CANCELED);

		super.onBackPressed();
	}

	private void startLogin() {

		if (!isNetworkAvailable(this)) {
			// A null result selects the network-not-connected text, and no login request is sent.
			setErrorMessageVisiblity(true,
					findErrorMessageByResult((LoginResult) null));
			return;
		}

		String id = idEditText.getText().toString().trim();
		// Both values are trimmed, so leading or trailing spaces in the password are not sent.
		String password = passwordEditText.getText().toString().trim();

		if (StringUtils.isBlank(id) || StringUtils.isBlank(password)) {
			// A null message makes setErrorMessageVisiblity fall back to the
			// confirm-id-and-password text.
			setErrorMessageVisiblity(true, null);
			return;
		}

		WELogin.login(new Credential(id, password),
				new WELoginListener<LoginResult>() {

					@Override
					public void onStarted() {
						setKeyboardHidden(true);
						setBlinderVisiblity(true);
						setErrorMessageVisiblity(false, null);

						// Saved untrimmed, unlike the id placed in the Credential.
						String savedId = idEditText.getText().toString();
						WELogin.setLastLoginUserId(savedId);
					}

					@Override
					public void onFinished(LoginResult loginResult) {
						setBlinderVisiblity(false);

						if (loginResult.isSuccess()) {
							setSuccessStateAndFinish();
						} else {
							if (loginResult.isFirstLoginUser()) {

								String passwordWebUrl = loginResult.getData();
								boolean isStartWebview = startPasswordChangeWebView(passwordWebUrl);
								// When the handler reports it could not start, the mapped error is
								// shown, and setErrorMessage hides the WebView again.
								if (!isStartWebview) {
									String errorMessage = findErrorMessageByResult(loginResult);
									setErrorMessage(errorMessage);
								}
							} else {
								String errorMessage = findErrorMessageByResult(loginResult);
								setErrorMessage(errorMessage);
							}
						}
					}

					@Override
					public boolean postUIEvent() {
						return true;
					}
				});
	}

	private boolean startPasswordChangeWebView(String passwordWebUrl) {
		// Shown before the handler loads the page; setErrorMessage and onPasswordChangeSuccess
		// hide it again.
		passwordWebView.setVisibility(View.VISIBLE);
		WELoginPasswordWebViewHandler weLoginPasswordWebViewHandler = new WELoginPasswordWebViewHandler();
		return weLoginPasswordWebViewHandler.startPasswordChangeWebView(
				passwordWebView, passwordWebUrl, this);
	}

	private void setErrorMessage(String errorMessage) {
		passwordWebView.setVisibility(View.GONE);

		setErrorMessageVisiblity(true, errorMessage);
		// Clears the password, focuses it and shows the keyboard so the user can retype at once.
		passwordEditText.setText("");
		passwordEditText.requestFocus();
		setKeyboardHidden(false);
	}

	private void setSuccessStateAndFinish() {
		setErrorMessageVisiblity(false, null);

		setResult(RESULT_OK);
		finish();
	}

	private void setErrorMessageVisiblity(boolean isShown, String errorMessage) {
		if (isShown) {
			TextView errorMessageTextView = (TextView) findViewById(R.id.welogin_error_message_textview);
			// getErrorMessage returns null for OK, so a null message here also falls back to the
			// default text.
			errorMessageTextView
					.setText(errorMessage != null ? errorMessage
							: getString(R.string.welogin_error_message_confirm_id_and_password));
		}

		setViewVisiblity(isShown, R.id.welogin_failedmessage);

		// NCS 서비스의 경우 로그인 실패가 아닌 경우에도 로그인 영역에 설명문구를 보이고 있음.
		if (WELogin.getServiceType() == WELoginServiceType.NCS) {
			// For NCS the description and the error banner do not show together: the description
			// hides while an error shows.
			setViewVisiblity(!isShown, R.id.welogin_security_description);
		}
	}

	private void setBlinderVisiblity(boolean isShown) {
		setViewVisiblity(isShown, R.id.we_blinder_layout);
	}

	private void setViewVisiblity(boolean isShown, int resourceId) {
		View view = findViewById(resourceId);
		view.setVisibility(isShown ? View.VISIBLE : View.GONE);
	}

	private boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connectivityManager
				.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, which counts as
		// offline.
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}

		return false;
	}

	private void setKeyboardHidden(boolean hidden) {

		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (hidden) {
			// HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED; the
			// request is made with each field's window token.
			inputManager.hideSoftInputFromWindow(idEditText.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			inputManager.hideSoftInputFromWindow(
					passwordEditText.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			inputManager.showSoftInput(passwordEditText,
					InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Gets the error message.
	 * 
	 * @param result
	 *            the login result, or null when the network is not connected
	 * @return the error message
	 */
	private String findErrorMessageByResult(LoginResult result) {
		String message;

		if (result == null) {
			message = getResources().getString(
					R.string.welogin_network_notconnect_description);
		} else {
			final WELoginResultType type = result.getResultType();
			message = getErrorMessage(type);
		}

		return message;
	}

	private String getErrorMessage(WELoginResultType type) {
		String errorMessage = null;
		// Integer.MIN_VALUE marks no message; only OK leaves it unset, so the method returns null
		// for OK.
		int messageRid = Integer.MIN_VALUE;

		switch (type) {
		// 성공
		case OK:
			break;

		case ACCOUNT_LOCKED:
			messageRid = R.string.welogin_error_message_account_locked;
			break;

		// WE 서비스가 아니면 아래 case로 이어서 처리됨
		case MOBILE_APP_BLOCKED_USER:
			if (WELogin.getServiceType() == WELoginServiceType.WE) {
				messageRid = R.string.welogin_error_message_mobile_access_denied;
				break;
			}

		case PASSWORD_EXPIRED:
			if (WELogin.getServiceType() == WELoginServiceType.WE) {
				messageRid = R.string.welogin_error_message_password_expired;
				break;
			}

		case USER_STATUS_STOP:
			if (WELogin.getServiceType() == WELoginServiceType.WE) {
				messageRid = R.string.welogin_error_message_temporary_blocked;
				break;
			}

		case APP_INTERANL_ERROR:
			messageRid = R.string.welogin_error_message_login_failed_internal_error;
			break;

		case UNEXPECTED_ERROR:
			messageRid = R.string.welogin_error_message_login_failed_server_error;
			break;

		case DOMAIN_STATUS_WAIT:
			messageRid = R.string.welogin_error_message_domain_status_wait;
			break;

		case NO_SERVICE_AUTH:
			messageRid = R.string.welogin_error_message_no_service_auth;
			break;

		default:
			// Any type not listed, such as FAIL_LOGIN, gets the confirm-id-and-password text.
			messageRid = R.string.welogin_error_message_confirm_id_and_password;
			break;
		}

		if (messageRid != Integer.MIN_VALUE) {
			errorMessage = getResources().getString(messageRid);
		}

		return errorMessage;
	}

	/**
	 * Page-load events from the password WebView trigger no action here.
	 */
	@Override
	public void onPageLoadStart() {
	}

	@Override
	public void onPageLoadFinishied() {
	}

	@Override
	public void onPasswordChangeSuccess() {
		// After a successful change the WebView closes and the old password is cleared so the user
		// logs in with the new one; no error banner is shown.
		passwordWebView.setVisibility(View.GONE);
		passwordEditText.setText("");
		passwordEditText.requestFocus();
	}

	@Override
	public void onPasswordChangeFail() {
		// Failure and load errors both show the generic confirm text through setErrorMessage,
		// which also closes the WebView.
		setErrorMessage(getResources().getString(
				R.string.welogin_error_message_confirm_id_and_password));
	}

	@Override
	public void onReceivedError() {
		setErrorMessage(getResources().getString(
				R.string.welogin_error_message_confirm_id_and_password));
	}
}
