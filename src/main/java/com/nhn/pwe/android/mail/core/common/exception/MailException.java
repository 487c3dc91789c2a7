/*
 * Checked base exception that pairs a message with a MailResultCode and an optional description.
 * Subclasses pick the code and often override getMessage, leaving the description as the readable
 * detail.
 */
package com.nhn.pwe.android.mail.core.common.exception;

import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;

public class MailException extends Exception {

    private MailResultCode resultCode;
    /**
     * Stays empty unless the detail-message constructor is used.
     */
    private String resultDescription = "";

    public MailException(MailResultCode resultCode) {
        // resultCode must not be null here, because toString is called on it before the field is
        // set.
        super(resultCode.toString());
        this.resultCode = resultCode;
    }

    public MailException(MailResultCode resultCode, Throwable throwable) {
        super(resultCode.toString(), throwable);
        this.resultCode = resultCode;
    }

    public MailException(String detailMessage, MailResultCode resultCode) {
        super(detailMessage);
        this.resultCode = resultCode;
        // The same text becomes both the exception message and the result description.
        this.resultDescription = detailMessage;
    }

    public MailResultCode getMailResultCode() {
        return resultCode;
    }

    public String getMailResultDescription() {
        return resultDescription;
    }
}
