/*
 * Shared login flow for the concrete login services. After login it may report success at once,
 * when the same user logs in again with a referer matching the API host. It then starts an
 * `AccountSettingDataLoadTask` on the UI thread and maps the result to callbacks.
 * `accountSettingDataRequested` allows one task at a time and is reset in the result listener's
 * finally block. Subclasses supply the SSO login, and logout clears only the last-account marker.
 */
package com.nhn.pwe.android.mail.core.common.service.login;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.nhn.pwe.android.core.mail.appwidget.front.MailAppWidgetConstant;
import com.nhn.pwe.android.mail.core.Configuration;
import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.base.MailTaskPreconditionChecker;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.service.notification.MailNotificationCenter;
import com.nhn.pwe.android.mail.core.common.service.push.PushService;
import com.nhn.pwe.android.mail.core.common.service.send.MailSendService;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.log.PWELog;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseLoginService implements LoginService {
	private static final String TAG = BaseLoginService.class.getSimpleName();

	protected final Context context;
	protected final AccountService accountService;
	protected final PushService pushService;
	protected final LoginRemoteStore loginRemoteStore;
	protected final Configuration configuration;

	/**
	 * True while a settings task is outstanding. Repeated `onLoginFinished` calls during a run
	 * start no second task and get no result-based callback from it.
	 */
	private final AtomicBoolean accountSettingDataRequested = new AtomicBoolean(false);

	public BaseLoginService(Context context, AccountService accountService, PushService pushService, LoginRemoteStore loginRemoteStore, Configuration configuration) {
		this.context = context;
		this.accountService = accountService;
		this.pushService = pushService;
		this.loginRemoteStore = loginRemoteStore;
		this.configuration = configuration;
	}

	@Override
	public void onLoginFinished(final AccountStateCallback loginCallback) {
		UIUtils.sendBroadcast(MailAppWidgetConstant.ACTION_LOGIN);
		NLog.d("LifeCycle", "LoginService : onLoginFinished");

		// Decided before the sync task saves anything, so it reflects the account stored by the
		// previous login.
		final boolean eagerlyDispatchable = dicideEagerlyDispatchAccountStateChagedEvent();
		// 로그인이 끝나면 먼저 success 콜백을 주고, 계정 예외처리에 따라 이후에 또다른 콜백을 줄 수 있다.
		if (eagerlyDispatchable) {
			PWELog.debug(TAG, "LoginService : Last login certificates is not changed. callback succeed event eagerly.");
			// This early success can still be followed by `onAccountNotPermitted` or
			// `onAccountStateChageFailed` once the task finishes.
			loginCallback.onAccountStateChageSuccessed();
		}

		syncAccountSettingDatas(loginCallback, eagerlyDispatchable);
	}

	/**
	 * True only when a last account exists, its user id equals `getUserId()`, and its stored
	 * referer starts with the configured API base URL.
	 */
	private boolean dicideEagerlyDispatchAccountStateChagedEvent() {
		boolean eagerlyDispatchable = false;
		final Account lastLoginAccount = accountService.loadLastAccount();
		if (lastLoginAccount != null) {
			final String lastLoginUserId = lastLoginAccount.getUserId();
			final String beforeReferer = lastLoginAccount.getReferer();
			String apiHost = configuration.getMailApiBaseUrl();

			// `StringUtils.startsWith` returns false for a null referer, so an account saved
			// without a referer is never dispatched early.
			eagerlyDispatchable = StringUtils.equals(getUserId(), lastLoginUserId) && StringUtils.startsWith(beforeReferer, apiHost);
			PWELog.debug(TAG, "eagerly dispach result = {}", eagerlyDispatchable);
		}
		return eagerlyDispatchable;
	}

	private void syncAccountSettingDatas(final AccountStateCallback loginCallback, final boolean eagerlyDispatched) {
		UIUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// `compareAndSet` on the UI thread claims the flag, so only the first caller
				// creates the task.
				if (!accountSettingDataRequested.compareAndSet(false, true)) {
					NLog.d("LifeCycle", "LoginService : [save account from config model] task is already in progress.");
				} else {
					// The last user id is read now, before the task saves the new account. This
					// lets the task compare against the previous login.
					AccountSettingDataLoadTask accountSettingDataLoadTask = new AccountSettingDataLoadTask(getUserId(), getLastLoginUserId(), accountService, pushService, BaseLoginService.this,
							loginRemoteStore);


					// The network precondition gates execution, and the listener below maps the
					// result code to exactly one branch.
					accountSettingDataLoadTask.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK).setOnTaskResultListener(new MailTask.OnTaskResultListener<Boolean>() {
						@Override
						public void onTaskResult(int taskId, MailResultCode taskResultCode, Boolean taskResultValue) {
							try {
								Boolean accountChanged = taskResultValue;
								// A null result is treated as "not changed", which decides the
								// branch taken in the default case.
								if (accountChanged == null) {
									accountChanged = false;
								}
								PWELog.debug(TAG, "taskResult value = {}", taskResultCode);
								PWELog.debug(TAG, "accountChaged value = {}", accountChanged);

								switch (taskResultCode) {
									case RESULT_SUCCESS:
										// On a user switch, notifications and pending sends left
										// from the previous account are cancelled before reporting
										// success.
										if (accountChanged) {
											// 메일을 앱의 최초 실행이후, 초기화를 하고 로그아웃을 하지 않는 상태에서 다른 이메일아이디로 login을 할 경우 로컬에 존재하는 Push 및 digest 를 cancel 시켜 줘야 한다.
											MailNotificationCenter.cancelAllNotifications();
											MailSendService.cancelAll(ContextProvider.getContext());

											loginCallback.onAccountStateChageSuccessed();
										} else if (!eagerlyDispatched) {
											NLog.d(TAG, "LoginService : Last login certificates is not changed. not callback succeed event eagerly.");
											loginCallback.onAccountStateChageSuccessed();
										}
										break;

									// The background logout is started first, then the caller is
									// told the account is not permitted.
									case RESULT_FAIL_ACCOUNT_NOT_PERMITTED:
										asyncLogout();
										loginCallback.onAccountNotPermitted();
										break;

									// Any other failure logs out after a user switch. Otherwise
									// the outcome depends on whether a last account is stored: for
									// example, a network failure for a returning user with a saved
									// account still reports success.
									default:
										if (accountChanged) {
											asyncLogout();
											loginCallback.onAccountStateChageFailed();
										} else {
											// Reads through the shared `AccountServiceProvider`
											// instance rather than the injected field.
											final Account account = AccountServiceProvider.getAccountService().loadLastAccount();
											if (account == null) {
												loginCallback.onAccountStateChageFailed();
											} else {
												loginCallback.onAccountStateChageSuccessed();
											}
										}
										break;
								}
							} finally {
								// Resetting in finally clears the flag even when a callback
								// throws, so later logins can start a new task.
								accountSettingDataRequested.set(false);
							}
						}
					}).executeTask();
				}
			}
		});
	}

	/**
	 * Runs `doLogout` in the background behind the network precondition, and its result is
	 * discarded through the `EMPTY` callback.
	 */
	private void asyncLogout() {
		new MailTask<Void, Void, Void>() {
			@Override
			protected Void doTaskInBackground(final Void... params) throws MailException {
				doLogout(AccountStateCallback.EMPTY);
				return null;
			}
		}.addPrecondition(MailTaskPreconditionChecker.MailTaskPrecondition.PRECONDITION_NETWORK).executeTask();
	}

	@Override
	public final void ssoLogin(AccountStateCallback accountStateCallback) {
		NLog.d("LifeCycle", "LoginService : trying to sso login ...");

		ssoLoginInternal(accountStateCallback);
	}

	/**
	 * Returns "" when there is no last account or it cannot be parsed.
	 * `AccountSettingDataLoadTask` then sees a differing id for any current user.
	 */
	private String getLastLoginUserId() {
		Account lastAccount = null;
		try {
			lastAccount = accountService.loadLastAccount();
		} catch (JsonSyntaxException e) {
		}
		return lastAccount == null ? "" : lastAccount.getUserId();
	}

	protected abstract void ssoLoginInternal(AccountStateCallback accountStateCallback);

	@Override
	public void onLogoutFinished(AccountStateCallback accountStateCallback) {
		UIUtils.sendBroadcast(MailAppWidgetConstant.ACTION_LOGOUT);

		// 계정을 삭제하지는 않으며 다만 마지막 로그인한 계정을 기억하고 있기 위해 lastUuid 를 삭제한다.
		accountService.deleteLastUuid();
	}
}
