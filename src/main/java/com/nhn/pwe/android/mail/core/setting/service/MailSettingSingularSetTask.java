/*
 * Writes one setting value to the server in the background through LoginRemoteStore.setInitData,
 * using a section name and key name chosen by the caller, such as "Write" and "FromName" for the
 * sender name, and returns its Result as the task result.
 */
package com.nhn.pwe.android.mail.core.setting.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.common.service.login.LoginRemoteStore;

public class MailSettingSingularSetTask extends MailTask<Void, Void, Result> {
    private LoginRemoteStore loginRemoteStore;

    /**
     * The three strings are passed in constructor order as setInitData's first, second and fourth
     * arguments.
     */
    private String apiClassName;
    private String apiKeyName;
    private String value;


    public MailSettingSingularSetTask(LoginRemoteStore loginRemoteStore, String apiClassName, String apiKeyName,
                                      String value) {
        this.loginRemoteStore = loginRemoteStore;
        this.apiClassName = apiClassName;
        this.apiKeyName = apiKeyName;
        this.value = value;
    }

    @Override
    protected Result doTaskInBackground(Void... params) throws MailException {
        Result result = loginRemoteStore.setInitData(apiClassName, apiKeyName, 0, value);
        return result;
    }
}
