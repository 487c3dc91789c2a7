/*
 * Lazily builds one shared DatabaseSelector from the application context the first time
 * getDatabaseSelector is called, then returns that same instance on every later call.
 */
package com.nhn.pwe.android.mail.core.common.database;

import com.nhn.pwe.android.mail.core.provider.ContextProvider;

public class DatabaseSelectorProvider {

    /**
     * The JVM initializes this holder once, on first access, so ContextProvider.getApplication()
     * must return non-null by then.
     */
    private static class DatabaseSelectorHolder {
        private final static DatabaseSelector INSTANCE = new DatabaseSelector(ContextProvider.getApplication().getApplicationContext());
    }

    public static DatabaseSelector getDatabaseSelector() {
        return DatabaseSelectorHolder.INSTANCE;
    }
}
