/*
 * Retrofit ConversionException subtype whose three constructors pass the message and cause
 * straight to the superclass.
 */
package com.nhn.pwe.android.mail.core.common.exception;

import retrofit.converter.ConversionException;

public class ResponseConversionException extends ConversionException {

    public ResponseConversionException(String message) {
        super(message);
    }

    public ResponseConversionException(String message, Throwable cause) {
        super(message, cause);
    }

    public ResponseConversionException(Throwable cause) {
        super(cause);
    }
}
