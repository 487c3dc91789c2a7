/*
 * Mail exception for storage shortage whose result code is chosen by the caller. The throwable
 * constructor keeps only the throwable's message, not the throwable as cause.
 */
package com.nhn.pwe.android.mail.core.common.exception;

import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;

public class InsufficientStorageException extends MailException {

    public InsufficientStorageException(MailResultCode mailResultCode) {
        super(mailResultCode);
    }

    public InsufficientStorageException(String detailMessage, MailResultCode mailResultCode) {
        super(detailMessage, mailResultCode);
    }

    public InsufficientStorageException(Throwable throwable, MailResultCode mailResultCode) {
        // The throwable must be non-null, since getMessage is called on it here.
        super(throwable.getMessage(), mailResultCode);
    }
}
