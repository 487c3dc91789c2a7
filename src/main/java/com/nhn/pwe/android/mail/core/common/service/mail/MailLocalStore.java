/*
 * Base for local stores, giving them the database of the account last loaded by the account
 * service.
 */
package com.nhn.pwe.android.mail.core.common.service.mail;

import com.nhn.pwe.android.mail.core.common.database.DatabaseSelector;
import com.nhn.pwe.android.mail.core.common.database.MailDatabase;
import com.nhn.pwe.android.mail.core.common.service.login.AccountService;

public class MailLocalStore {
    protected final DatabaseSelector databaseSelector;
    protected final AccountService accountService;

    public MailLocalStore(DatabaseSelector databaseSelector, AccountService accountService) {
        this.databaseSelector = databaseSelector;
        this.accountService = accountService;
    }

    /**
     * Resolves the database on every call rather than caching it, so it follows whichever account
     * loadLastAccount returns at that moment.
     */
    public MailDatabase getDatabase() {
        return databaseSelector.getDatabase(accountService.loadLastAccount());
    }
}
