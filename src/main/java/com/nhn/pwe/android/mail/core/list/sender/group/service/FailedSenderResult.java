/*
 * Pairs the Result of a failed operation with the address of the sender that failed.
 */
package com.nhn.pwe.android.mail.core.list.sender.group.service;

import com.nhn.pwe.android.mail.core.common.model.Result;

public class FailedSenderResult {

    // 실패 시점의 result
    public Result result;

    // 실패했던 발송자 주소
    public String senderAddress;

    public FailedSenderResult(Result result, String senderAddress) {
        this.result = result;
        this.senderAddress = senderAddress;
    }
}
