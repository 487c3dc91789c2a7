/*
 * Connects the NPush messaging library and the mail server's login store to the saved account.
 * Registering with the library reports only success. registeNPushTokenInMail sends a
 * caller-supplied token to the server and, when the server accepts it, saves that token and the
 * server's show-message flag on the account. The expire methods clear the stored push id after the
 * server confirms. Every public method is synchronized on the instance, so these calls never
 * overlap within one PushService.
 */
package com.nhn.pwe.android.mail.core.common.service.push;

import com.nhn.npush.NPushMessaging;
import com.nhn.pwe.android.mail.core.Configuration;
import com.nhn.pwe.android.mail.core.MailApplication;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.model.NPushModel;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.common.service.login.AccountService;
import com.nhn.pwe.android.mail.core.common.utils.ApiCompatUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.provider.store.MailRemoteStoreProvider;
import com.nhn.pwe.log.PWELog;

import org.apache.commons.lang3.StringUtils;

/**
 * N 푸시 관련된 로직을 외부와 연결해주는 service 계층
 */
public class PushService {
  /**
   * Device type used by registration, option updates and current-account expiry; NNI_DEVICE_TYPE
   * is chosen only by expireNPushInMail.
   */
  public static final String GCM_DEVICE_TYPE = "GCM";
  /**
   * Either action type counts as success in registeNPushTokenInMail, compared case-sensitively.
   */
  private static final String NPUSH_RESULT_REGISTERED = "Register";
  private static final String NPUSH_RESULT_ALREADY_REGISTERED = "AlreadyRegistered";
  public static final String NNI_DEVICE_TYPE = "NNI";
  private static final String TAG = PushService.class.getSimpleName();

  private final MailApplication mailApplication;
  private final AccountService accountService;

  public PushService(final MailApplication mailApplication, final AccountService accountService) {
    this.mailApplication = mailApplication;
    this.accountService = accountService;
  }

  /**
   * NCP(GCM)에서 토큰을 받아온다.
   */
  public synchronized boolean registNPushTokenInGCM() {
    PWELog.debug(TAG, "registNPushService");

    // Stays false when there is no account, so no library call is made.
    boolean result = false;
    Account account = accountService.getAccount();

    if (account == null) {
      PWELog.debug(TAG, "account null or store uri null");
    } else {
      Configuration configuration = this.mailApplication.getConfiguration();
      configuration.getPushServiceName();
      // The manifest check result is only logged; the returned value comes from register alone.
      int nniResult = NPushMessaging.checkManifest(this.mailApplication, 17);
      result = NPushMessaging
        .register(this.mailApplication, configuration.getGCMServiceId(), 17);
      // For example, register returning true with a check result of 1 logs the values but still
      // returns true.
      if (nniResult != 0 || !result) {
        PWELog.debug(TAG, "NNI Registration result is {} / Error Code = {}", result, nniResult);
      }
    }

    return result;
  }

  public synchronized void unRegistNPushTokenInGCM() {
    NPushMessaging.unregister(ContextProvider.getContext(), 17);
  }

  /**
   * 서버에 NPUSH 정보를 등록한다. 성공이면 TRUE, 실패이면 FALSE
   */
  public synchronized boolean registeNPushTokenInMail(final String token, final boolean currentShowMessage)
    throws MailException {
    boolean result = true;

    // Derived the same way as in updateNPush (unique device id, then makeMD5), so both requests
    // identify the device identically.
    String deviceId = ApiCompatUtils.getUniqueDeviceId(ContextProvider.getContext());
    deviceId = Utils.makeMD5(deviceId);

    NPushModel.RegisterInfoModel nPushResult;
    nPushResult = MailRemoteStoreProvider.getLoginStore()
      .registerNPush(GCM_DEVICE_TYPE, token, deviceId, currentShowMessage ? "Y" : "N");

    // A null or unrecognised action type returns false and leaves the account unchanged.
    if (nPushResult.getActionType() != null) {
      if (nPushResult.getActionType().equals(NPUSH_RESULT_REGISTERED)
        || nPushResult.getActionType().equals(NPUSH_RESULT_ALREADY_REGISTERED)) {
        Account account = accountService.getAccount();

        // The flag comes from the server's reply, compared ignoring case, so "y" also enables it.
        account.setNewMessage(StringUtils.equalsIgnoreCase(nPushResult.getShowMessage(), "Y"));
        account.setNPushId(token);

        // save to account manager
        accountService.saveAccount();
      } else {
        result = false;
      }
    } else {
      result = false;
    }

    return result;
  }

  /**
   * 서버에 nottification ID를 만료시킨다.
   */
  public synchronized void expireNPushInMail(final String deviceId) throws MailException {
    String deviceType = GCM_DEVICE_TYPE;
    // For example, "nni.123" selects NNI and "123" keeps GCM; StringUtils.contains returns false
    // for a null id, so null stays GCM.
    if (StringUtils.contains(deviceId, "nni.")) {
      deviceType = NNI_DEVICE_TYPE;
    }
    final Result result = MailRemoteStoreProvider.getLoginStore().expireNPush(deviceType, deviceId);

    // On failure the stored push id is kept; a MailException from the store propagates before this
    // check.
    if (result.isSuccess()) {
      Account account = accountService.getAccount();

      // save to account manager
      account.setNPushId(null);
      accountService.saveAccount();
    }
  }

  /**
   * 현재 사용중인 계정에 (nPush 서버에) expire 요청한다.
   */
  public synchronized void expireCurrentAccountNPushInMail() throws MailException {
    Account account = accountService.getAccount();

    // Without an account, no expire request is sent.
    if (account != null) {
      final Result result = MailRemoteStoreProvider.getLoginStore().expireNPush(GCM_DEVICE_TYPE, account.getNPushId());

      if (result.isSuccess()) {
        // The account is fetched again after the remote call, before the id is cleared and saved.
        account = accountService.getAccount();

        // save to account manager
        account.setNPushId(null);
        accountService.saveAccount();
      }
    }
  }

  /**
   * 서버에 nottification 메시지 표시 옵션을 업데이트한다.
   */
  public synchronized void updateNPush(final String token, final boolean isShowMessage) throws MailException {
    String deviceId = ApiCompatUtils.getUniqueDeviceId(ContextProvider.getContext());
    deviceId = Utils.makeMD5(deviceId);
    // Only the server is updated; unlike registration, the account's stored flag is not changed
    // here.
    MailRemoteStoreProvider.getLoginStore()
      .updateNPush(GCM_DEVICE_TYPE, token, deviceId, isShowMessage ? "Y" : "N");
  }
}
