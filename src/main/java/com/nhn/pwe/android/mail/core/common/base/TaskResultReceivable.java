package com.nhn.pwe.android.mail.core.common.base;

import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;

/**
 * Task 완료 시 결과 코드를 전달받기 위한 Callback
 */
public interface TaskResultReceivable {
    /**
     * Receives only the result code, with no result value.
     */
    void onTaskDone(MailResultCode resultCode);
}
