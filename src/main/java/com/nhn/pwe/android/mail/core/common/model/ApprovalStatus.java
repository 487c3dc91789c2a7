/*
 * Maps the approval states accept, reject and before between Gson JSON strings and constants, with
 * is-methods that compare by identity.
 */
package com.nhn.pwe.android.mail.core.common.model;

import com.google.gson.annotations.SerializedName;

public enum ApprovalStatus {
    @SerializedName("accept")
    ACCEPT("accept"),
    @SerializedName("reject")
    REJECT("reject"),
    @SerializedName("before")
    BEFORE("before"),
    STATUE("status");

    private String value;

    ApprovalStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public boolean isAccepted() {
        return this == ApprovalStatus.ACCEPT;
    }

    public boolean isRejected() {
        return this == ApprovalStatus.REJECT;
    }

    public boolean isBefore() {
        return this == ApprovalStatus.BEFORE;
    }
}
