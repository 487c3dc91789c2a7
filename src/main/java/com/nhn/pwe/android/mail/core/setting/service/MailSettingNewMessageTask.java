/*
 * Background task that updates this device's push registration for a token and device id,
 * registering the device anew when the server reports it unregistered. It returns the update
 * response only on a clean success, otherwise null.
 */
package com.nhn.pwe.android.mail.core.setting.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.NPushModel;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.common.service.login.LoginRemoteStore;

import org.apache.commons.lang3.StringUtils;

public class MailSettingNewMessageTask extends MailTask<Void, Void, Result> {
    private LoginRemoteStore loginRemoteStore;
    private String value;
    private final String type;
    private final String token;
    private String deviceId;

    public MailSettingNewMessageTask(LoginRemoteStore loginRemoteStore, String type, String token, String deviceId, String value) {
        this.loginRemoteStore = loginRemoteStore;
        this.type = type;
        this.token = token;
        this.deviceId = deviceId;
        this.value = value;
    }

    @Override
    protected Result doTaskInBackground(Void... params) throws MailException {
        try {
            NPushModel.UpdateDeviceInfoModel result = loginRemoteStore.updateNPush("GCM", token, deviceId, value);
            NPushModel.DeviceInfo updateDeviceInfo = result.getUpdateDeviceInfo();

            // Success needs all three checks: the Result flag, a device info object, and an empty
            // action type; any non-empty action type falls through to the branch below.
            if (result.isSuccess() && updateDeviceInfo != null && StringUtils.isEmpty(updateDeviceInfo.getActionType())) {
                return result;
            } else if (updateDeviceInfo.getActionType().equalsIgnoreCase("NotRegistered")) {
                // Registers again with the same token, device id and value; this call's response
                // is discarded, so the task still returns null afterwards.
                loginRemoteStore.registerNPush("GCM", token, deviceId, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
