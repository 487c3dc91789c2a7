/*
 * Runs a background mail task that writes the given folders over their existing rows in the local
 * Folder table, matched by folder SN. It returns how many folders it was handed.
 */
package com.nhn.pwe.android.mail.core.folder.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderLocalStore;
import com.nhn.pwe.android.mail.core.provider.store.MailLocalStoreProvider;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 로컬에 폴더 정보를 업데이트한다.
 */
public class UpdateLocalFoldersTask extends MailTask<Void, Void, Integer> {
    private Folder[] folders;

    public UpdateLocalFoldersTask(Folder... folders) {
        this.folders = folders;
    }

    @Override
    protected Integer doTaskInBackground(Void... params) throws MailException {
        MailFolderLocalStore mailFolderLocalStore = MailLocalStoreProvider.getMailFolderLocalStore();
        mailFolderLocalStore.updateMailFolder(folders);
        // This is the length of the input array, not the number of rows that were updated.
        // ArrayUtils.getLength gives 0 for a null array.
        return ArrayUtils.getLength(folders);
    }
}
