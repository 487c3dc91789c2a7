/*
 * Mail exception for server protocol errors that carries an HTTP-style status and a reason.
 * getMessage reports the status and reason. The description joins the cause's message with the
 * reason. Subclasses reuse the four-argument constructor to supply their own result code.
 */
package com.nhn.pwe.android.mail.core.common.exception;

import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;

public class ServerException extends MailException {

    private int status;
    private String reason;
    /**
     * Not final, and it is only read by the two reason-only constructors.
     */
    private static MailResultCode DEFAULT_ERROR_CODE = MailResultCode.RESULT_FAIL_SERVER_ERROR;

    public ServerException(int status, String reason, Throwable e, MailResultCode resultCode) {
        // Example: status 500, reason "x", no cause gives the description " REASON : x" and the
        // message "protocol error. status = 500 reason = x".
        super(getThrowableMessage(e) + " REASON : " + reason, resultCode);
        this.status = status;
        this.reason = reason;
    }

    public ServerException(int status, String reason, Throwable e) {
        this(status, reason, e, MailResultCode.RESULT_FAIL_SERVER_ERROR);
    }

    public ServerException(String reason, Throwable e) {
        this(200, reason, e, DEFAULT_ERROR_CODE);
    }

    public ServerException(String reason) {
        this(200, reason, null, DEFAULT_ERROR_CODE);
    }

    private static String getThrowableMessage(Throwable e) {
        // A null cause contributes an empty string, so the description still starts with " REASON
        // : ".
        return e != null ? e.getMessage() : "";
    }

    @Override
    public String getMessage() {
        return "protocol error. status = " + status + " reason = " + reason;
    }

}
