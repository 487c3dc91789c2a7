/*
 * Loads one folder by number from the mail folder service inside the task's background step.
 */
package com.nhn.pwe.android.mail.core.common.service.mail;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.provider.store.MailServiceProvider;

public class FolderLoadTask extends MailTask<Void, Void, Folder> {

    private final int folderSN;

    public FolderLoadTask(int folderSN) {
        this.folderSN = folderSN;
    }

    @Override
    protected Folder doTaskInBackground(Void... params) throws MailException {
        Folder folder = MailServiceProvider.getMailFolderService().getFolder(folderSN);

        // A missing folder marks the task failed with a not-exists code, yet null is still
        // returned as the result.
        if (folder == null) {
            setTaskFailed(MailResultCode.RESULT_FAIL_FOLDER_NOT_EXISTS);
        }

        return folder;
    }
}
