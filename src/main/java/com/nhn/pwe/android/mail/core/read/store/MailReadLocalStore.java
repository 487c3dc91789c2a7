/*
 * Reads and updates rows of the local Mail table for the reading screen, using the database from
 * the inherited getDatabase(). The two loaders query by mailSN, newest receivedTime first, build a
 * model from the first row only, and return null when nothing matches. Each of the three updaters
 * runs one UPDATE inside a transaction. Exceptions there are logged rather than thrown, so callers
 * get no failure signal.
 */
package com.nhn.pwe.android.mail.core.read.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.nhn.pwe.android.mail.core.common.database.DatabaseSelector;
import com.nhn.pwe.android.mail.core.common.database.MailDBScheme;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.service.login.AccountService;
import com.nhn.pwe.android.mail.core.common.service.mail.MailLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.read.model.MailExtensionData;

public class MailReadLocalStore extends MailLocalStore {

    private static final String TAG = MailReadLocalStore.class.getSimpleName();

    public MailReadLocalStore(DatabaseSelector databaseSelector, AccountService accountService) {
        super(databaseSelector, accountService);
    }

    /**
     * If several rows share a mailSN, the one with the latest receivedTime is used. The cursor is
     * closed in finally on every path, including the early null return.
     */
    @Nullable
    public MailBasicData loadBasicData(int mailSN) {
        Cursor cursor = null;
        try {
            cursor =
                    getDatabase().query("Mail", MailDBScheme.Mail.PROJECTION_BASIC_DATA,
                            "mailSN = ?", new String[]{
                                    Integer.toString(mailSN)
                            }, null, null, "receivedTime DESC");
            if (!MailDBUtil.moveToFirst(cursor)) {
                return null;
            }

            return MailBasicData.ofCursor(cursor);
        } finally {
            MailDBUtil.closeSilently(cursor);
        }
    }

    /**
     * Same lookup as loadBasicData, but with the extension-data projection and MailExtensionData
     * as the model.
     */
    @Nullable
    public MailExtensionData loadExtensionData(int mailSN) {
        Cursor cursor = null;
        try {
            cursor =
                    getDatabase().query("Mail", MailDBScheme.Mail.PROJECTION_EXTENSION_DATA,
                            "mailSN = ?", new String[]{
                                    Integer.toString(mailSN)
                            }, null, null, "receivedTime DESC");
            if (!MailDBUtil.moveToFirst(cursor)) {
                return null;
            }

            return MailExtensionData.ofCursor(cursor);
        } finally {
            MailDBUtil.closeSilently(cursor);
        }
    }

    /**
     * Updates every stored mail whose fromAddress exactly equals senderAddress, not a single mail;
     * isHide is stored as 1 or 0.
     */
    public void updateHideImageProperty(@NonNull String senderAddress, boolean isHide) {
        getDatabase().beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put("hideImage", isHide ? 1 : 0);
            getDatabase().update("Mail", cv, "fromAddress = ? ",
                    new String[]{
                            senderAddress
                    });

            getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Ending without setTransactionSuccessful rolls the transaction back, so a failed
            // update leaves the table unchanged.
            getDatabase().endTransaction();
        }
    }

    public void updateMailStatus(int mailSN, long status) {
        try {
            getDatabase().beginTransaction();
            ContentValues values = new ContentValues();
            values.put("status", status);
            // The int mailSN is formatted with Long.toString, which gives the same text as
            // Integer.toString (42 becomes "42").
            int updated = getDatabase().update("Mail", values, "mailSN = ? ", new String[]{Long.toString(mailSN)});
            // The affected row count is only logged, and 0 when no mail matches is not treated as
            // an error.
            Log.d("StatusUpate", "update = " + updated);
            getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "status update failed.", e);
        } finally {
            getDatabase().endTransaction();
        }
    }

    public void removeOriginalMailSN(int mailSN) {
        getDatabase().beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // Clears the original link by writing an empty string, not SQL NULL.
            values.put("originalSN", "");
            getDatabase().update("Mail", values,
                    "mailSN" + " = ?",
                    new String[]{Integer.toString(mailSN)});
            getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            getDatabase().endTransaction();
        }
    }
}
