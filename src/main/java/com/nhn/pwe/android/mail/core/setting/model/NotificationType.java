/*
 * Two notification modes, each tied to the API string the server uses; the @SerializedName values
 * match the constructor strings, so Gson parsing and find agree on the same names.
 */
package com.nhn.pwe.android.mail.core.setting.model;

import com.google.gson.annotations.SerializedName;

public enum NotificationType {

    @SerializedName("mailbox")
    TYPE_FOLDER("mailbox"),     //폴더 선택
    @SerializedName("address")
    TYPE_VIP("address");        //VIP 발신자 선택

    private String value;
    private NotificationType(String value) {
        this.value = value;
    }
    public String getApiName() {
        return value;
    }
    public boolean isNotificaionVIP() {
        return this == TYPE_VIP;
    }
    public NotificationType reverseType() {
        return this == TYPE_FOLDER ? TYPE_VIP : TYPE_FOLDER;
    }
    /**
     * Linear scan over all constants with an exact, case-sensitive comparison; an unknown or null
     * apiName returns null instead of throwing.
     */
    public static NotificationType find(String apiName) {
        NotificationType type = null;
        NotificationType allTypes[] = NotificationType.values();
        for (NotificationType nType : allTypes) {
            if (nType.value.equals(apiName)) {
                type = nType;
                break;
            }
        }
        return type;
    }
}
