/*
 * Gson-mapped result that exposes only the approval outcome, read from the JSON "status" key
 * through getStatus.
 */
package com.nhn.pwe.android.mail.core.read.model;

import com.google.gson.annotations.SerializedName;
import com.nhn.pwe.android.mail.core.common.model.ApprovalResultState;
import com.nhn.pwe.android.mail.core.common.model.Result;

public class ApprovalResult extends Result {
    @SerializedName("status")
    private ApprovalResultState status;

    public ApprovalResultState getStatus() {
        return status;
    }
}
