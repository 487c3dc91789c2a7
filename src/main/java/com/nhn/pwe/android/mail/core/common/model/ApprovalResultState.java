/*
 * Lists the three outcomes of an approval request as Gson reads them from JSON. Each constant's
 * @SerializedName matches its value string, so getValue returns the same text the server sent.
 * Each is-method tests identity against exactly one constant.
 */
package com.nhn.pwe.android.mail.core.common.model;

import com.google.gson.annotations.SerializedName;

public enum ApprovalResultState {
    @SerializedName("success")
    SUCCESS("success"),
    @SerializedName("alreadyAccept")
    ALREADYACCEPT("alreadyAccept"),
    @SerializedName("alreadyReject")
    ALREADYREJECT("alreadyReject");

    private String value;

    ApprovalResultState(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public boolean isSuccessed() {
        return this == ApprovalResultState.SUCCESS;
    }

    public boolean isAlreadyAccepted() {
        return this == ApprovalResultState.ALREADYACCEPT;
    }

    public boolean isAlreadyRejected() {
        return this == ApprovalResultState.ALREADYREJECT;
    }
}
