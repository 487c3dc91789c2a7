/*
 * Background task run after login. It fetches the login check and the init config from the remote
 * store, copies them onto the current user's `Account`, saves it and registers the push token. The
 * task result is true when the current user id differs from the last one. Failures surface as
 * `MailException`: the not-permitted case keeps its own code, and any other exception is wrapped
 * as an account-setting failure. Attachment limits come from the server config for the Works app
 * type and from the local `Configuration` otherwise.
 */
package com.nhn.pwe.android.mail.core.common.service.login;

import android.util.Log;

import com.nhn.pwe.android.mail.core.Configuration;
import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.model.CheckLoginModel;
import com.nhn.pwe.android.mail.core.common.model.InitConfigModel;
import com.nhn.pwe.android.mail.core.common.service.push.PushService;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import org.apache.commons.lang3.StringUtils;

public class AccountSettingDataLoadTask extends MailTask<Void, Void, Boolean> {

	private static final String TAG = AccountSettingDataLoadTask.class.getSimpleName();
	/**
	 * Compared with `currentUserId` to detect a user switch. `BaseLoginService` passes "" when
	 * there is no previous account.
	 */
	private String currentUserId;
	private String lastUserId;
	private AccountService accountService;
	private PushService pushService;
	private LoginService loginService;
	private LoginRemoteStore loginRemoteStore;

	public AccountSettingDataLoadTask(String currentUserId, String lastUserId, AccountService accountService, PushService pushService, LoginService loginService,
			LoginRemoteStore loginRemoteStore) {
		this.currentUserId = currentUserId;
		this.lastUserId = lastUserId;
		this.accountService = accountService;
		this.pushService = pushService;
		this.loginService = loginService;
		this.loginRemoteStore = loginRemoteStore;
	}

	@Override
	protected Boolean doTaskInBackground(Void... params) throws MailException {
		try {
            boolean accountChanged = saveAccountFromRemote();
            return accountChanged;
		} catch (MailException e) {
			Log.e(TAG, "mail login error",e);
			throw e;
		} catch (Exception e) {
			Log.e(TAG, "save account error", e);
			throw new MailException(MailResultCode.RESULT_FAIL_ACCOUNT_SETTING, e);
		}
	}

	protected boolean saveAccountFromRemote() throws MailException {
		boolean accountChanged = false;

		NLog.d("LifeCycle", "AccountSettingDataLoadTask : save account from config model start");

		// Starts from the stored account when one exists, so fields not overwritten below keep
		// their saved values.
		Account account = accountService.newAccount(currentUserId);

		// The referer is stored so that a later login can compare it against the API base URL when
		// deciding on an early success callback.
		CheckLoginModel checkLogin = loginRemoteStore.checkLogin();
		String referer = checkLogin.getReferer();
		account.setReferer(referer);

		InitConfigModel configModel = loginRemoteStore.getInitData();
		account.setUserName(configModel.getUserName());
		account.setPrimaryEmail(configModel.getUserEmail());
		account.setWritePrimaryEmail(configModel.getPrimaryEmailAddr());
		// The server gives the first screen as a mailbox value, which is converted to a folder SN
		// before it is stored.
		account.setAppFirstScreen(FolderUtils.mailBoxToFolderSN(configModel.getAppFirstScreen()));
		account.setSelectedFromName(configModel.getSelectedFromName());
		account.setFromNameList(configModel.getFromNameList());
		account.setReceiveBlock(configModel.getReceiveBlock());
		account.setSpamMoveType(configModel.getSpamMoveType());
		account.setDocThumbServer(configModel.getDocThumbServer());
		account.setNdriveServer(configModel.getNdriveServer());
		//idomain 설정 정보.
		account.setIdomainInUse(configModel.isIdomainInUse());
		account.setIdomainInfos(configModel.getIdomainInfos());
		account.setUseMultidepth(configModel.getUseMultidepth());
		
		account.setHasAppAuth(configModel.isHasAppAuth());
		account.setHasDriveAppAuth(configModel.isHasDriveAppAuth());
		account.setHasOfficeAppAuth(configModel.isHasOfficeAppAuth());
		account.setDownloadRestricted(configModel.isDownloadRestricted());
		
		// Checked after the fields are copied but before saving. A user without app auth therefore
		// gets an exception, and the account is neither saved nor push-registered.
		if (!account.isHasAppAuth()) {
			throw new MailException(MailResultCode.RESULT_FAIL_ACCOUNT_NOT_PERMITTED);
		}
		// Null-safe comparison. For example, last "" and current "user1" give true, while "user1"
		// and "user1" give false.
		if (!StringUtils.equals(lastUserId, currentUserId)) {
			accountChanged = true;
		}

		account.getNotificationSetting().setNotificaionType(configModel.getNotiType());
		String notiMailBox = configModel.getNotiMailBox();
		account.getNotificationSetting().setAlarmFolderSN(FolderUtils.convertFolderSN(notiMailBox));

		// The app type decides whether attachment limits come from the server config or the local
		// configuration.
		if (ContextProvider.getApplication().getConfiguration().getAppType().isWorks()) {
			setWorksAttachSetting(account, configModel);
		} else {
			setOtherAttachSetting(account);
		}

		// Saving makes this the cached and last-used account in `AccountService`.
		accountService.saveAccount(account);
		
		// Runs after the save, so an exception thrown here reaches `doTaskInBackground` even
		// though the account is already stored.
		pushService.registNPushTokenInGCM();

		return accountChanged;
	}

	/**
	 * Uses the limits from the app's local configuration, ignoring the server values.
	 */
	private void setOtherAttachSetting(Account account) {
		Configuration appConfiguration = ContextProvider.getApplication().getConfiguration();
		account.setAttachFileMaxSize(appConfiguration.getAttachFileMaxSize());
		account.setBigFileMaxCount(appConfiguration.getBigFileMaxCount());
		account.setBigFileMaxSize(appConfiguration.getBigFileMaxSize());
		account.setBigFileUse(appConfiguration.isBigFileUse());
		account.setExternalPop3Use(appConfiguration.isExternalPop3Use());
		account.setHideImageUse(appConfiguration.isHideImageUse());
	}
	
	/**
	 * Uses the limits sent by the server in the init config.
	 */
	private void setWorksAttachSetting(Account account, InitConfigModel configModel) {
		account.setAttachFileMaxSize(configModel.getAttachFileMaxSize());
		account.setBigFileMaxCount(configModel.getBigFileMaxCount());
		account.setBigFileMaxSize(configModel.getBigFileMaxSize());
		account.setBigFileUse(configModel.isBigFileUse());
		account.setExternalPop3Use(configModel.isExternalPop3Use());
		account.setHideImageUse(configModel.isHideImageUse());
	}


	/**
	 * Acts only when a non-empty last id differs from the current one. It loads the last user's
	 * account, which also replaces the `AccountService` cache, and expires that account's push id
	 * in mail when one is set.
	 */
	private void expireDeviceTokenIfAccountChanged(String currentUserId, String lastUserId) throws MailException {
		if (!StringUtils.isEmpty(lastUserId) && !StringUtils.equals(currentUserId, lastUserId)) {
            Account account = accountService.loadAccount(lastUserId);
            String deviceToken = null;
            if (account != null) {
                deviceToken = account.getNPushId();
            }
			if (StringUtils.isNotEmpty(deviceToken)) {
				pushService.expireNPushInMail(deviceToken);
			}
		}
	}

}
