/*
 * Hands out one AccountSweepService, created lazily on the first getAccountService call.
 */
package com.nhn.pwe.android.mail.core;

import com.nhn.pwe.android.mail.core.common.database.DatabaseSelectorProvider;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

public class AccountSweepServiceProvider {
    private static AccountSweepService accountSweepService;


    public static AccountSweepService getAccountService() {
        return AccountSweepServiceHolder.INSTANCE;
    }

    private static class AccountSweepServiceHolder {
        /**
         * The JVM initializes this holder class once, on first access, so the context, account
         * service and database selector must be available by then.
         */
        static final AccountSweepService INSTANCE = new AccountSweepService(
                ContextProvider.getContext(), AccountServiceProvider.getAccountService(),
                DatabaseSelectorProvider.getDatabaseSelector());

    }
}
