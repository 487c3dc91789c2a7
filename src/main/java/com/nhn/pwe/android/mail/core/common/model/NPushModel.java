package com.nhn.pwe.android.mail.core.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson models of the push device registration calls of LoginRemoteStore.
 */
public class NPushModel {

    /**
     * One registered device. actionType tells what the server did with it, e.g. "Register",
     * "AlreadyRegistered" or "NotRegistered"; it is empty for a plain update.
     */
    public static class DeviceInfo {
        @SerializedName("actionType")
        private String actionType;

        public String getActionType() {
            return actionType;
        }
    }

    /**
     * Reply of registerDeviceInfo. showMessage is "Y" or "N".
     */
    public static class RegisterInfoModel extends Result {
        @SerializedName("actionType")
        private String actionType;

        @SerializedName("showMessage")
        private String showMessage;

        public String getActionType() {
            return actionType;
        }

        public String getShowMessage() {
            return showMessage;
        }
    }

    /**
     * Reply of getDeviceInfoList: the account's registered devices.
     */
    public static class DeviceInfoListModel extends Result {
        @SerializedName("deviceInfoList")
        private List<DeviceInfo> deviceInfoList;
    }

    /**
     * Reply of updateDeviceInfo: the device as the server now holds it.
     */
    public static class UpdateDeviceInfoModel extends Result {
        @SerializedName("updateDeviceInfo")
        private DeviceInfo updateDeviceInfo;

        public DeviceInfo getUpdateDeviceInfo() {
            return updateDeviceInfo;
        }
    }
}
