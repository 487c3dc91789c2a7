/*
 * Server exception for a failed send, tagged with the send-mail failure code. Constructors without
 * a status record 200.
 */
package com.nhn.pwe.android.mail.core.common.exception;

import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;

public class ServerSendException extends ServerException {
    /**
     * Hides the parent's same-named field and is passed to the four-argument ServerException
     * constructor.
     */
    private static final MailResultCode DEFAULT_ERROR_CODE = MailResultCode.RESULT_FAIL_SEND_MAIL;

    public ServerSendException(int status, String reason, Throwable e) {
        super(status, reason, e, DEFAULT_ERROR_CODE);
    }

    public ServerSendException(String reason, Throwable e) {
        super(200, reason, e, DEFAULT_ERROR_CODE);
    }

    public ServerSendException(String reason) {
        super(200, reason, null, DEFAULT_ERROR_CODE);
    }

}
