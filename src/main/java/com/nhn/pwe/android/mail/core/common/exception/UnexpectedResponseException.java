package com.nhn.pwe.android.mail.core.common.exception;

import com.nhn.pwe.android.mail.core.common.model.Result;

import retrofit.converter.ConversionException;

/**
 * Thrown by the response converter for a body that parsed into a failed Result, so the error
 * handler can classify the failure by that Result.
 */
public class UnexpectedResponseException extends ConversionException {

    private final Result result;

    public UnexpectedResponseException(Result result) {
        super("Unexpected response. " + result);
        this.result = result;
    }

    public Result getResult() {
        return result;
    }
}
