/*
 * Registers this device's push registration ID with the mail server for the current account, first
 * expiring the previously stored ID when it differs. Any failure marks the task failed, and the
 * post-execute step then clears the stored push ID and new-message flag. With no account, nothing
 * is sent and the task is not marked failed.
 */
package com.nhn.pwe.android.mail.core.common.service.login;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.service.push.PushService;

import org.apache.commons.lang3.StringUtils;

public class NPushDeviceInfoTask extends MailTask<Void, Void, Void> {
    private final LoginRemoteStore loginRemoteStore;
    private final PushService pushService;
    private final AccountService accountService;
    private final String registrationId;

    public NPushDeviceInfoTask(LoginRemoteStore loginRemoteStore, PushService pushService,
                               String registrationId, AccountService accountService) {
        this.loginRemoteStore = loginRemoteStore;
        this.pushService = pushService;
        this.accountService = accountService;
        this.registrationId = registrationId;
    }

    @Override
    protected Void doTaskInBackground(Void... params) throws MailException {
        Account account = accountService.getAccount();

        if (account != null) {
            String oldRegistrationId = account.getNPushId();

            // Expiring happens only when an old ID exists and differs ignoring case; old "abc"
            // with new "ABC" skips the expire, while a null or empty old ID always skips it.
            if (StringUtils.isNotEmpty(oldRegistrationId)
                    && !StringUtils.equalsIgnoreCase(oldRegistrationId, registrationId)) {
                // A failed expire ends the task before registering, so the new ID is never sent in
                // that case.
                try {
                    pushService.expireNPushInMail(oldRegistrationId);
                } catch (MailException e) {
                    e.printStackTrace();
                    setTaskFailed(MailResultCode.RESULT_FAIL_SERVER_ERROR);
                    return null;
                }
            }

            // The account's current new-message setting is passed along with the new ID.
            boolean registered = pushService.registeNPushTokenInMail(registrationId, account.isNewMessage());

            if (!registered) {
                setTaskFailed(MailResultCode.RESULT_FAIL_SERVER_ERROR);
            }
        }

        return null;
    }

    @Override
    protected void onTaskPostExecute(MailResultCode taskResultCode, Void taskResultValue) {
        super.onTaskPostExecute(taskResultCode, taskResultValue);

        // After a failure the stored ID becomes null, so the next run sees no old ID and skips the
        // expire step.
        if (!taskResultCode.isSuccess()) {
            saveAccount(null, false);
        }
    }

    /**
     * Changes the cached account's flag and push ID, then asks accountService to save it.
     */
    private void saveAccount(String registrationId, boolean newMessage) {
        Account account = accountService.getAccount();
        account.setNewMessage(newMessage);
        account.setNPushId(registrationId);
        accountService.saveAccount();
    }
}
