/*
 * Base for remote stores that turns missing or unsuccessful server results into exceptions.
 */
package com.nhn.pwe.android.mail.core.common.service.mail;

import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.exception.ServerException;
import com.nhn.pwe.android.mail.core.common.model.Result;

public abstract class MailRemoteStore {

    /**
     * Returns the same object when it succeeded. A null result, or one whose isSuccess is false,
     * becomes a ServerException; the second case carries the result's message.
     */
    protected <T extends Result> T checkResult(T result) throws MailException {
        if (result == null) {
            throw new ServerException("Result is empty");
        }

        if (!result.isSuccess()) {
            throw new ServerException(result.getMessage());
        }
        return result;
    }

}
