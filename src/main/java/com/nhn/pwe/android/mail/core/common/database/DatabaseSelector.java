package com.nhn.pwe.android.mail.core.common.database;

import android.content.Context;

import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.utils.NLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Picks the mail database of an account. Each account has its own database file, named after the
 * account uuid, and its open helper is kept for the life of the process, so the in-memory
 * SendingStatus table attached on open stays with it.
 */
public class DatabaseSelector {

    private final Context context;

    private final Map<String, MailDBOpenHelper> openHelperMap = new HashMap<String, MailDBOpenHelper>();

    public DatabaseSelector(Context context) {
        this.context = context;
    }

    /**
     * Never returns null. Without an account, or when the database cannot be opened, the caller
     * gets a DisconnectedMailDatabase.
     */
    public synchronized MailDatabase getDatabase(Account account) {
        return MailDatabaseFactory.getWritableDatabase(getOpenHelper(account));
    }

    /**
     * Closes the account's database and deletes its file.
     */
    public synchronized void removeDatabase(Account account) {
        String storeKey = account.getUuid();
        MailDBOpenHelper openHelper = openHelperMap.remove(storeKey);
        if (openHelper != null) {
            openHelper.close();
        }
        boolean deleted = context.deleteDatabase(storeKey);
        NLog.d("Database", "removeDatabase : %1$s deleted : %2$s", storeKey, deleted);
    }

    private MailDBOpenHelper getOpenHelper(Account account) {
        if (account == null) {
            return null;
        }

        String storeKey = account.getUuid();
        MailDBOpenHelper openHelper = openHelperMap.get(storeKey);
        if (openHelper == null) {
            try {
                // The helper opens the database in its constructor, which may fail on a full disk.
                openHelper = new MailDBOpenHelper(storeKey, context);
                openHelperMap.put(storeKey, openHelper);
            } catch (Exception e) {
                NLog.w("Database", "Failed to open database : %1$s", e.getMessage());
                return null;
            }
        }
        return openHelper;
    }
}
