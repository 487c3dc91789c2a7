/*
 * Invitation response states that Gson deserializes from lowercase strings, with one identity test
 * per constant. getValue returns the same string used in @SerializedName, so it maps back to the
 * JSON form.
 */
package com.nhn.pwe.android.mail.core.common.model;

import com.google.gson.annotations.SerializedName;

public enum CalendarStatus {
    @SerializedName("expire")
    EXPIRE("expire"),
    @SerializedName("accept")
    ACCEPT("accept"),
    @SerializedName("tentative")
    TENTATIVE("tentative"),
    @SerializedName("reject")
    REJECT("reject"),
    @SerializedName("invalid")
    INVALID("invalid"),
    @SerializedName("wait")
    WAIT("wait");

    /**
     * Holds the constant's JSON string. The constructor sets it once and nothing here changes it.
     */
    private String value;

    CalendarStatus(String value) {
        this.value = value;
    }
    public String getValue() {
        return this.value;
    }

    public boolean isExpire() {
        return this == CalendarStatus.EXPIRE;
    }

    public boolean isAccept() {
        return this == CalendarStatus.ACCEPT;
    }

    public boolean isTentative() {
        return this == CalendarStatus.TENTATIVE;
    }

    public boolean isReject() {
        return this == CalendarStatus.REJECT;
    }

    public boolean isInvalid() {
        return this == CalendarStatus.INVALID;
    }

    public boolean isWait() {
        return this == CalendarStatus.WAIT;
    }

}
