/*
 * Unchecked exception whose four constructors each pass their arguments straight to the matching
 * RuntimeException constructor.
 */
package com.nhn.pwe.android.mail.core.common.exception;

public class UninitializedException extends RuntimeException {

    public UninitializedException() {
        super();
    }

    public UninitializedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UninitializedException(String detailMessage) {
        super(detailMessage);
    }

    public UninitializedException(Throwable throwable) {
        super(throwable);
    }
}
