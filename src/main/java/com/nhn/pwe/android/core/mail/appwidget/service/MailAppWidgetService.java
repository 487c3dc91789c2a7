/*
 * Supplies the widget with the name, unread count and mail cursor of the folder set as the
 * account's first screen. Every call looks the account up again, so the values follow account
 * changes. Store errors are swallowed and become empty results.
 */
package com.nhn.pwe.android.core.mail.appwidget.service;

import android.database.Cursor;
import android.support.annotation.Nullable;

import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;

public class MailAppWidgetService {
    private MailFolderLocalStore mailFolderLocalStore;
    private MailListLocalStore mailListLocalStore;

    public MailAppWidgetService(MailFolderLocalStore mailFolderLocalStore, MailListLocalStore mailListLocalStore) {
        this.mailFolderLocalStore = mailFolderLocalStore;
        this.mailListLocalStore = mailListLocalStore;
    }

    public String getWidgetMailFolderName() {
        Folder folder = getFirstScreenFolder();
        return (folder != null) ? folder.getFolderName() : "";
    }

    @Nullable
    public Cursor getWidgetMailList() {
        Cursor cursor = null;
        try {
            // Any store error leaves the cursor null, so callers must handle null and must close a
            // returned cursor.
            cursor = mailListLocalStore.queryMailBasicDataList(getFirstScreenFolderSN());
        } catch (Exception e) {
        }
        return cursor;
    }

    public int getFirstScreenFolderSN() {
        Account account = AccountServiceProvider.getAccountService().getAccount();
        // With no account the folder SN stays 0, and that 0 is passed on to the stores.
        int firstScreenFolderSN = 0;
        if (account != null) {
            firstScreenFolderSN = account.getAppFirstScreen();
        }
        return firstScreenFolderSN;
    }

    public int getWidgetMailBoxUnReadCount() {
        Folder folder = getFirstScreenFolder();
        return (folder != null) ? folder.getUnreadCount() : 0;
    }

    @Nullable
    private Folder getFirstScreenFolder() {
        Folder folder = null;
        try {
            // Errors give a null folder, which the callers turn into an empty name or a count of
            // 0.
            folder = mailFolderLocalStore.getFolder(getFirstScreenFolderSN());
        } catch (Exception e) {
            //무시
        }
        return folder;
    }
}
