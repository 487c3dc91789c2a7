/*
 * Removes a user's locally stored account. It finds the account by user id without loading it,
 * deletes its database through the DatabaseSelector, and then drops the account from the
 * AccountService.
 */
package com.nhn.pwe.android.mail.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.nhn.pwe.android.mail.core.common.database.DatabaseSelector;
import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.service.login.AccountService;
import com.nhn.pwe.log.PWELog;

public class AccountSweepService {
    private static final String TAG = AccountSweepService.class.getSimpleName();

    private final DatabaseSelector databaseSelector;
    private final AccountService accountService;
    private Context context;
    private SharedPreferences sharedPreferences;

    public AccountSweepService(Context context, AccountService accountService,
            DatabaseSelector databaseSelector) {
        sharedPreferences = context.getSharedPreferences("SweetInfo", Context.MODE_PRIVATE);
        this.context = context;
        this.accountService = accountService;
        this.databaseSelector = databaseSelector;
    }

    public void sweepAccount(String userId) {
        Account account = accountService.getAccountNotLoad(userId);
        // When no account matches the id, only a debug line is logged and nothing is removed.
        if (account == null) {
            PWELog.debug(TAG, "not exist account object = {}", userId);
            //todo : 여기서 검증 서버로 부터 사용자 리스트를 받아와 그 중 없을 경우 지워야 할까?
        } else {
            // The local database is removed first; the account is only removed if that succeeds.
            try {
                databaseSelector.removeDatabase(account);
            } catch (Exception e) {
                PWELog.error(TAG, "remove local store failed = {}", e);
                // Returning leaves the account registered, so a later sweepAccount call with the
                // same id finds it again and retries the database removal.
                return;
            }
            accountService.removeAccount(account);
        }
    }
}
