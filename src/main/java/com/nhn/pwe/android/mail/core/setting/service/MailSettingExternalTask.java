/*
 * Background task that fetches the external POP3 import settings and returns the store's
 * ExternalMailRemoteMail unchanged; a MailException from the store propagates out of
 * doTaskInBackground.
 */
package com.nhn.pwe.android.mail.core.setting.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.setting.model.MailSettingRemoteModel;
import com.nhn.pwe.android.mail.core.setting.store.MailSettingRemoteStore;

public class MailSettingExternalTask extends MailTask<Void, Void, MailSettingRemoteModel.ExternalMailRemoteMail> {
    private MailSettingRemoteStore remoteStore;

    public MailSettingExternalTask(MailSettingRemoteStore remoteStore) {
        this.remoteStore = remoteStore;
    }

    @Override
    protected MailSettingRemoteModel.ExternalMailRemoteMail doTaskInBackground(Void... params) throws MailException {
        return remoteStore.getExternalFolder();
    }
}
