/*
 * Stores mail accounts as Gson JSON in the app's private SharedPreferences. Each account gets its
 * own entry, keyed by a name-based UUID derived from its user id, and one more entry records the
 * UUID of the last saved account. The constructor restores that last account into the cached
 * `account` field. `saveAccount` and the load methods replace that cache, while `newAccount` and
 * `getAccountNotLoad` read without touching it. Logout removes only the last-UUID marker, so the
 * stored account entries stay in place.
 */
package com.nhn.pwe.android.mail.core.common.service.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nhn.pwe.android.mail.core.common.model.Account;

import java.util.UUID;

public class AccountService {
    private static final String PREFERENCE_OLD_ACCOUNT = "preference_account_id";
    private static final String PREFERENCE_ACCOUNT = ".prefence_account";
    private static final String TAG = AccountService.class.getSimpleName();
    private final Context context;
    /**
     * Cached current account. It is null until something is loaded or saved, and it is replaced by
     * `saveAccount`, `loadAccount` and `loadLastAccount`.
     */
    private Account account;

    private Gson gson = new Gson();

    public AccountService(Context context) {
        this.context = context;
        // The field is still null at this point, so `loadLastAccount` reads from preferences. It
        // leaves null when there is no marker or the stored JSON cannot be parsed.
        this.account = loadLastAccount();
    }

    /**
     * Returns the stored account for this user when it parses, and otherwise a fresh `Account`
     * holding the UUID and user id. Nothing is persisted and the cache is not changed, so the
     * caller must call `saveAccount`.
     */
    public Account newAccount(String userId) {
        String uuid = getAccountUUID(userId);
        Account account = null;
        if (getSharedPreference().contains(uuid + PREFERENCE_ACCOUNT)) {
            try {
                String accountStr = getSharedPreference().getString(uuid + PREFERENCE_ACCOUNT, null);
                // Any parse failure is swallowed here, so the fallback below supplies a new
                // account instead.
                account = gson.fromJson(accountStr, Account.class);
            } catch (Exception e) {
            }
        }

        if (account == null) {
            account = new Account(uuid, userId);
        }
        return account;
    }

    public Account getAccount() {
        return account;
    }

    public synchronized void saveAccount(Account account) {
        if (account != null) {
            SharedPreferences.Editor editor = getSharedPreference().edit();
            // `commit()` writes synchronously before the marker is pointed at this UUID, so
            // `loadLastAccount` can find this account after a restart.
            editor.putString(account.getUuid() + PREFERENCE_ACCOUNT, gson.toJson(account));
            editor.commit();
            saveLastUuid(account.getUuid());
            this.account = account;
        }
    }

    public synchronized void saveAccount() {
        saveAccount(this.account);
    }

    /**
     * Also replaces the cached account. That includes replacing it with null when no entry exists
     * for the user.
     */
    public synchronized Account loadAccount(String userid) throws JsonSyntaxException {
        return loadAccountOfUuid(getAccountUUID(userid));
    }

    private synchronized Account loadAccountOfUuid(String accuuid) throws JsonSyntaxException {
        String accountStr = getSharedPreference().getString(accuuid + PREFERENCE_ACCOUNT, null);

        // Gson returns null for null input, so a missing entry yields null. Malformed JSON throws
        // `JsonSyntaxException` to the caller.
        Account account = gson.fromJson(accountStr, Account.class);
        this.account = account;
        return account;
    }

    /**
     * Same lookup as `loadAccount`, but the cached account stays as it was.
     */
    public synchronized Account getAccountNotLoad(String userid) {
        String uuid = getAccountUUID(userid);
        String accountStr = getSharedPreference().getString(uuid + PREFERENCE_ACCOUNT, null);
        Account account = gson.fromJson(accountStr, Account.class);
        return account;
    }

    /**
     * `nameUUIDFromBytes` is deterministic, so the same user id always maps to the same preference
     * key across runs. A null user id throws `NullPointerException`.
     */
    public static String getAccountUUID(String userid) {
        return UUID.nameUUIDFromBytes(userid.getBytes()).toString();
    }

    private String getAccountPreferenceKey(String userid) {
        return getAccountUUID(userid) + PREFERENCE_ACCOUNT;
    }

    /**
     * Deletes only the stored JSON for that user id. The last-UUID marker and the cached field are
     * left as they are.
     */
    public synchronized void removeAccount(Account account) {
        SharedPreferences.Editor edit = getSharedPreference().edit();
        edit.remove(getAccountPreferenceKey(account.getUserId()));
        edit.commit();
    }

    /**
     * Preferences file named after the package and opened in private mode, shared by every key
     * above.
     */
    private synchronized SharedPreferences getSharedPreference() {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Returns the cache when it is set, and otherwise follows the marker. For example, in a new
     * process after `deleteLastUuid`, the marker is absent and this returns null.
     */
    public Account loadLastAccount() {
        if (this.account != null) {
            return this.account;
        }
        String uuid = loadLastUuid();
        if (uuid != null) {
            try {
                this.account = loadAccountOfUuid(uuid);
                return this.account;
            } catch (JsonSyntaxException e) {
            }
        }
        return null;
    }

    private String loadLastUuid() {
        String uuid = getSharedPreference().getString(PREFERENCE_OLD_ACCOUNT, null);
        return uuid;
    }

    private void saveLastUuid(String uuid) {
        if (uuid != null) {
            SharedPreferences.Editor edit = getSharedPreference().edit();
            edit.putString(PREFERENCE_OLD_ACCOUNT, uuid);
            edit.commit();
        }
    }

    /**
     * Removes only the marker, so a later `newAccount` for the same user still finds the saved
     * settings.
     */
    public void deleteLastUuid() {
        SharedPreferences.Editor edit = getSharedPreference().edit();
        edit.remove(PREFERENCE_OLD_ACCOUNT);
        edit.commit();
    }
}
