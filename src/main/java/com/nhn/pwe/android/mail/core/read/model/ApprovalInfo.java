/*
 * Gson-mapped result with an approval document's status, rejection message and update time. It has
 * no setters, so its values come only from deserialization. Getters return null or 0 for keys
 * missing from the response.
 */
package com.nhn.pwe.android.mail.core.read.model;

import com.google.gson.annotations.SerializedName;
import com.nhn.pwe.android.mail.core.common.model.ApprovalStatus;
import com.nhn.pwe.android.mail.core.common.model.Result;

/**
 * 결재문서 정보
 */
public class ApprovalInfo extends Result {
    @SerializedName("status")
    private ApprovalStatus status;
    @SerializedName("rejectMessage")
    private String rejectMessage;
    @SerializedName("updatedTime")
    private long updatedTime;

    public ApprovalStatus getStatus() {
        return status;
    }

    public String getRejectMessage() {
        return rejectMessage;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }
}
