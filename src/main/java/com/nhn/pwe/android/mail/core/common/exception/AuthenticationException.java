/*
 * Exception for authentication failures, always tagged with the authentication result code.
 * getMessage reports the status and reason, while the result description keeps the cause's message
 * or the reason text.
 */
package com.nhn.pwe.android.mail.core.common.exception;

import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;

public class AuthenticationException extends MailException {

    private int status;
    private String reason;

    public AuthenticationException(int status, String reason, Throwable e) {
        // With a cause, the description is only the cause's message and the reason is dropped from
        // it. Without one it becomes " REASON : " plus the reason.
        super(e != null ? e.getMessage() : " REASON : " + reason, MailResultCode.RESULT_FAIL_AUTHENTICATION);
        this.status = status;
        this.reason = reason;
    }

    public AuthenticationException(String reason, Throwable e) {
        // Constructors without a status record 200.
        this(200, reason, e);
    }

    public AuthenticationException(String reason) {
        this(200, reason, null);
    }

    @Override
    public String getMessage() {
        // Built from the stored fields, so it differs from the description passed to the
        // superclass.
        return "protocol error. status = " + status + " reason = " + reason;
    }
}
