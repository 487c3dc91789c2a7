/*
 * Copies the current account's mail database into a fresh SQLite file in the app cache directory.
 * backupDatabase builds the file path from the user id and removes any old copy. It then opens the
 * account's database, creates the backup with the same schema, and copies five tables in a fixed
 * order. dumpData copies one table row by row inside its own transaction, keeping each column's
 * stored type.
 */
package com.nhn.pwe.android.mail.core.common.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nhn.pwe.android.mail.core.common.database.DatabaseSelectorProvider;
import com.nhn.pwe.android.mail.core.common.database.MailDBOpenHelper;
import com.nhn.pwe.android.mail.core.common.database.MailDatabase;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import java.io.File;

public class SessionLogUploader {

    private File backupDatabase() {
        Account account = AccountServiceProvider.getAccountService().getAccount();

        // Path is <cacheDir>/<userId>_Backup.db, so each account gets its own backup file.
        final String filePath = ContextProvider.getApplication().getCacheDir() + "/" + account.getUserId() + "_Backup.db";

        File backupFile = new File(filePath);
        // Removing the old file makes openOrCreateDatabase start empty, so rows are not added on
        // top of an earlier backup.
        if (backupFile.exists()) {
            backupFile.delete();
        }

        MailDatabase targetDB = DatabaseSelectorProvider.getDatabaseSelector().getDatabase(account);
        SQLiteDatabase backupDB = SQLiteDatabase.openOrCreateDatabase(filePath, null);

        // The tables must exist before dumpData inserts into them.
        MailDBOpenHelper.cloneDBScheme(backupDB);

        try {
            // Tables are copied in this order. An exception stops the remaining tables, while
            // tables already copied stay committed until the file is deleted below.
            dumpData(targetDB, backupDB, "Folder");
            dumpData(targetDB, backupDB, "Mail");
            dumpData(targetDB, backupDB, "Attachment");
            dumpData(targetDB, backupDB, "Sender");
            dumpData(targetDB, backupDB, "NDriveAttachment");
        } catch (Exception e) {
            NLog.e("Failed to dump data.");
            e.printStackTrace();
            backupDB.close();
            if (backupFile.exists()) {
                backupFile.delete();
            }
        } finally {
            // The isOpen check is needed because the catch block may already have closed the
            // database.
            if (backupDB.isOpen()) {
                backupDB.close();
            }
        }

        return backupFile;
    }

    /**
     * setTransactionSuccessful comes only after every row is copied. An exception partway through
     * therefore rolls back this table's rows when endTransaction runs.
     */
    private void dumpData(MailDatabase targetDB, SQLiteDatabase backupDB, String tableName) {
        Cursor cursor = null;
        try {
            backupDB.beginTransaction();

            // The table name is concatenated into the SQL; only the fixed names from
            // backupDatabase are passed here.
            cursor = targetDB.rawQuery("SELECT * FROM " + tableName, null);
            // When MailDBUtil.isEmpty reports no rows, it returns early, and endTransaction in
            // finally ends a transaction that inserted nothing.
            if (MailDBUtil.isEmpty(cursor)) {
                return;
            }

            // One ContentValues is reused and cleared for each row, so values never carry over
            // from the previous row.
            ContentValues cv = new ContentValues();
            final int columnCount = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                cv.clear();
                for (int c = 0; c < columnCount; c++) {
                    switch (cursor.getType(c)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            cv.put(cursor.getColumnName(c), cursor.getLong(c));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            cv.put(cursor.getColumnName(c), cursor.getDouble(c));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            cv.put(cursor.getColumnName(c), cursor.getString(c));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            cv.put(cursor.getColumnName(c), cursor.getBlob(c));
                            break;
                        // NULL columns are left out of the values, so the inserted row gets the
                        // column default, or NULL when there is none.
                        case Cursor.FIELD_TYPE_NULL:
                            break;
                    }
                }
                // SQLiteDatabase.insert returns -1 on a failed row instead of throwing, so such
                // rows are skipped and the copy goes on.
                backupDB.insert(tableName, null, cv);
            }

            backupDB.setTransactionSuccessful();
        } finally {
            backupDB.endTransaction();
            MailDBUtil.closeSilently(cursor);
        }
    }

}
