/*
 * Background task that asks the remote read store to add one sender address to the list of
 * addresses whose mail images are shown, and returns the server's Result.
 * MailReadService.allowImageAddress builds this task and runs it.
 */
package com.nhn.pwe.android.mail.core.read.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.read.store.MailReadLocalStore;
import com.nhn.pwe.android.mail.core.read.store.MailReadRemoteStore;

public class AllowImageAddressTask extends MailTask<Void, Void, Result>
{
    private MailReadLocalStore mailReadLocalStore;
    private MailReadRemoteStore mailReadRemoteStore;
    private final String allowAddress;

    /**
     * allowAddress is final and fixed for each task, so every address needs its own task instance.
     */
    public AllowImageAddressTask(String allowAddress, MailReadLocalStore mailReadLocalStore,
            MailReadRemoteStore mailReadRemoteStore)
    {
        this.allowAddress = allowAddress;
        this.mailReadLocalStore = mailReadLocalStore;
        this.mailReadRemoteStore = mailReadRemoteStore;
    }

    @Override
    protected Result doTaskInBackground(Void... params) throws MailException
    {
        Result result = mailReadRemoteStore.addShowImageAddress(allowAddress);
        return result;
    }

}
