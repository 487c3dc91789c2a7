/*
 * Mail exception for network failures, always tagged as network unavailable. It keeps the failing
 * URL for getMessage, and the cause's message as the description.
 */
package com.nhn.pwe.android.mail.core.common.exception;

import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;

public class NetworkException extends MailException {
    private final String url;

    public NetworkException(final String url, final Throwable throwable) {
        // The throwable must be non-null; only its message is kept, not the throwable as cause.
        super(throwable.getMessage(), MailResultCode.RESULT_FAIL_NETWORK_UNAVAILABLE);
        this.url = url;
    }

    @Override
    public String getMessage() {
        return "network error. url = " + url;
    }
}
