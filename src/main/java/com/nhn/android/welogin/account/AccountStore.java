/*
 * Keeps the login session in the Android account manager as one account per account type. The type
 * is chosen from the service type in LoginContext's configuration, so that configuration must be
 * set before any call. addAccount and updateAccountData write a LoginStatus's Set-Cookie lines,
 * joined by newlines, and its user id number as account user data. getAccountLoginStatus and
 * loadAccountLoginStatus read them back and rebuild a LoginStatus around the auth token cookie.
 */
package com.nhn.android.welogin.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.nhn.pwe.android.mail.core.common.exception.AuthenticationException;
import com.nhn.android.welogin.R;
import com.nhn.android.welogin.WELoginConstant;
import com.nhn.android.welogin.service.LoginContext;
import com.nhn.android.welogin.service.LoginStatus;
import com.nhn.android.welogin.util.Cookie;
import com.nhn.android.welogin.util.WECookieUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class AccountStore {

	private static final String ACCOUNT_SET_COOKIES_KEY = "account.setCookies";
	private static final String ACCOUNT_USER_ID_NO_KEY = "account.neo.useIdNo";
	private static final String TAG = AccountStore.class.getSimpleName();
	private final Context context;
	private final AccountManager accountManager;

	public AccountStore(Context context) {
		this.context = context;
		this.accountManager = AccountManager.get(context);
	}

	/**
	 * Replaces any existing account of the current type. If removing the old one returns false,
	 * nothing is added and false is returned.
	 */
	public boolean addAccount(LoginStatus loginStatus) {
		Account account = getAccount();

		boolean result = true;
		if (account != null) {
			result = removeAccount(account);
		}
		Log.d(TAG, "account remvoe result = " + result);

		if (result) {
			Bundle userDataBundle = new Bundle();
			userDataBundle.putString(ACCOUNT_SET_COOKIES_KEY, toHeaderString(loginStatus.getSetCookies()));
			userDataBundle.putString(ACCOUNT_USER_ID_NO_KEY, Long.toString(loginStatus.getUserIdNo()));

			account = createAccount(loginStatus.getUserId());
			result = this.accountManager.addAccountExplicitly(account, null, userDataBundle);
			Log.d(TAG, "account create result = " + result);
		}
		return result;
	}

	/**
	 * Joins the cookies with '\n' between them and no trailing newline. For example, ["a=1",
	 * "b=2"] becomes "a=1\nb=2", and an empty list becomes "".
	 */
	public String toHeaderString(List<String> setCookies) {
		StringBuilder setCookieHeaderString = new StringBuilder();

		for (int i = 0; i < setCookies.size(); i++) {
			String setCookie = setCookies.get(i);
			setCookieHeaderString.append(setCookie);
			if (i < setCookies.size() - 1) {
				setCookieHeaderString.append('\n');
			}
		}

		return setCookieHeaderString.toString();
	}

	/**
	 * Matches only on account name within the current account type.
	 */
	public boolean existAccount(String userId) {
		boolean existAccount = false;
		for (Account account : this.accountManager.getAccountsByType(getAccountType())) {
			if (StringUtils.equals(account.name, userId)) {
				existAccount = true;
				break;
			}
		}
		return existAccount;
	}

	/**
	 * Discards the removal result, so callers cannot tell whether the account was removed.
	 */
	public void removeAccount(String userId) {
		removeAccount(createAccount(userId));
	}

	/**
	 * Blocks for up to 5000 ms waiting for the removal. Cancellation, authenticator and IO errors
	 * are only logged, and false is returned.
	 */
	private boolean removeAccount(Account account) {
		AccountManagerFuture<Boolean> future = this.accountManager.removeAccount(account, null, null);
		boolean result = false;
		try {
			result = future.getResult(5000L, TimeUnit.MILLISECONDS);
		} catch (OperationCanceledException e) {
			Log.d(TAG, "account remove error", e);
		} catch (AuthenticatorException e) {
			Log.d(TAG, "account remove error", e);
		} catch (IOException e) {
			Log.d(TAG, "account remove error", e);
		}
		return result;
	}

	public void removeAccountIfExist(String userId) {
		if (existAccount(userId)) {
			removeAccount(userId);
		}
	}

	private String getAccountType() {
		WELoginConstant.WELoginServiceType currentServiceType = LoginContext.getConfiguration().getServiceType();

		return currentServiceType == WELoginConstant.WELoginServiceType.WE
				? context.getString(R.string.welogin_works_account_type)
				: context.getString(R.string.welogin_ncs_account_type);
	}

	private Account createAccount(String userId) {
		return new Account(userId, getAccountType());
	}

	/**
	 * Returns the first account of the current type, or null if there is none.
	 */
	public Account getAccount() {
		Account[] accounts = this.accountManager.getAccountsByType(getAccountType());

		return accounts != null && accounts.length > 0 ? accounts[0] : null;
	}

	/**
	 * Returns null when the cookie data is missing, empty or unreadable, because any exception
	 * from getUserData is swallowed.
	 */
	public LoginStatus getAccountLoginStatus(Account account) throws AuthenticationException {
		String setCookieHeader = "";
		try {
			setCookieHeader = this.accountManager.getUserData(account, ACCOUNT_SET_COOKIES_KEY);
		} catch (Exception e) {
		}

		if (StringUtils.isEmpty(setCookieHeader)) {
			return null;
		}

		// StringUtils.split treats adjacent newlines as one separator, so empty lines stored by
		// toHeaderString do not come back.
		String[] setCookies = StringUtils.split(setCookieHeader, "\n");
		List<String> setCookieList = Arrays.asList(setCookies);

		Cookie authTokenCookie = WECookieUtils.getAuthTokenCookie(setCookieList);
		String userIdNo = this.accountManager.getUserData(account, ACCOUNT_USER_ID_NO_KEY);
		long parsedUserIdNo = Long.parseLong(userIdNo);
		return new LoginStatus(authTokenCookie, setCookieList, account.name, parsedUserIdNo);
	}

	/**
	 * Overwrites both user-data keys on an existing account, keeping its name.
	 */
	public void updateAccountData(Account account, LoginStatus loginStatus) {
		this.accountManager.setUserData(account, ACCOUNT_SET_COOKIES_KEY,
				toHeaderString(loginStatus.getSetCookies()));
		this.accountManager.setUserData(account, ACCOUNT_USER_ID_NO_KEY,
				Long.toString(loginStatus.getUserIdNo()));
	}

	/**
	 * Returns null when there is no account, no stored cookies, or when getAccountLoginStatus
	 * throws AuthenticationException.
	 */
	public LoginStatus loadAccountLoginStatus() {
		Account account = getAccount();

		LoginStatus accountLoginStatus = null;
		if (account != null) {
			try {
				accountLoginStatus = getAccountLoginStatus(account);
			} catch (AuthenticationException e) {
				Log.e(TAG, "load account login status error", e);
			}
		}

		return accountLoginStatus;
	}

}
