/*
 * Server exception for a mail that does not exist, tagged with the mail-not-exists result code.
 * Constructors without a status use 200.
 */
package com.nhn.pwe.android.mail.core.common.exception;

import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;

public class ServerNotExistMailException extends ServerException {
    /**
     * Hides ServerException's field of the same name, so each constructor here passes this code
     * explicitly.
     */
    private static final MailResultCode DEFAULT_ERROR_CODE = MailResultCode.RESULT_FAIL_MAIL_NOT_EXISTS;

    public ServerNotExistMailException(int status, String reason, Throwable e) {
        super(status, reason, e, DEFAULT_ERROR_CODE);
    }

    public ServerNotExistMailException(String reason, Throwable e) {
        super(200, reason, e, DEFAULT_ERROR_CODE);
    }

    public ServerNotExistMailException(String reason) {
        super(200, reason, null, DEFAULT_ERROR_CODE);
    }

}
