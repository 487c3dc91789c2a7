/*
 * Lazily builds one process-wide `AccountService` through a holder class, which is created on the
 * first `getAccountService` call.
 */
package com.nhn.pwe.android.mail.core.common.service.login;

import com.nhn.pwe.android.mail.core.provider.ContextProvider;

public class AccountServiceProvider {

    private static class AccountServiceHolder {
        public static AccountService INSTANCE = new AccountService(ContextProvider.getContext());
    }

    public static AccountService getAccountService() {
        return AccountServiceHolder.INSTANCE;
    }

}
