/*
 * Background task that stores on the server which folder the app opens first.
 */
package com.nhn.pwe.android.mail.core.setting.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.common.service.login.LoginRemoteStore;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;

public class MailSettingReadSetTask extends MailTask<Void, Void, Result> {
    private LoginRemoteStore loginRemoteStore;
    private int appFirstFolderSN;

    public MailSettingReadSetTask(LoginRemoteStore loginRemoteStore, int appFirstFolderSN) {
        this.loginRemoteStore = loginRemoteStore;
        this.appFirstFolderSN = appFirstFolderSN;
    }

    @Override
    protected Result doTaskInBackground(Void... params) throws MailException {
        // The app's folder serial number is turned into the server's mailbox string, the opposite
        // direction of ReadSettingModel.getFirstFolderSN, which maps it back when the setting is
        // read.
        return loginRemoteStore.setRemoteReadSetting(FolderUtils.folderSnToMailBox(appFirstFolderSN));
    }
}
