/*
 * Callbacks through which the folder presenter hands the drawer view the loaded folder list, a
 * failed folder change and the current account.
 */
package com.nhn.pwe.android.mail.core.folder.front;

import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.folder.model.Folder;

import java.util.List;

public interface MailFolderContainerInterface {
    void onFolderListLoaded(List<Folder> folderList);

    void onFolderChangeFailed();

    void onProfileChanged(Account account);

    /**
     * No-op instance held while no view is attached, so callers can invoke these methods without a
     * null check.
     */
    MailFolderContainerInterface EMPTY = new MailFolderContainerInterface() {
        @Override
        public void onFolderListLoaded(List<Folder> folderList) {
        }

        @Override
        public void onFolderChangeFailed() {
        }

        @Override
        public void onProfileChanged(Account account) {
        }
    };
}
