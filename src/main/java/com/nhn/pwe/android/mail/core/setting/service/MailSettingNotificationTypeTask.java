/*
 * Background task that saves on the server the notification mode and the folders to notify for,
 * converting the folder list into the mailbox string form the API takes.
 */
package com.nhn.pwe.android.mail.core.setting.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.common.service.login.LoginRemoteStore;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.setting.model.NotificationType;

import java.util.List;

public class MailSettingNotificationTypeTask extends MailTask<Void, Void, Result> {
    private LoginRemoteStore loginRemoteStore;
    boolean lineUse;
    NotificationType notiType;
    List<Integer> folderSN;

    public MailSettingNotificationTypeTask(LoginRemoteStore loginRemoteStore, NotificationType notiType, List<Integer> folderSN, boolean lineUse) {
        this.loginRemoteStore = loginRemoteStore;
        this.notiType = notiType;
        this.folderSN = folderSN;
        this.lineUse = lineUse;

    }
    @Override
    protected Result doTaskInBackground(Void... params) throws MailException {
        // notiType must be non-null because its API name is read here; the folder list is
        // serialized with FolderUtils.convertMailBox, the counterpart of convertFolderSN used when
        // this setting is read back.
        return loginRemoteStore.setRemoteNotificationSetting(notiType.getApiName(), FolderUtils.convertMailBox(folderSN));
    }
}
