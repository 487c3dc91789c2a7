/*
 * Stands in for a real MailDatabase as a null object: each method logs a warning under the tag
 * "Database" and touches no storage. Callers get neutral results instead of exceptions. Structured
 * queries return whatever MailDBUtil builds from the requested columns, raw queries return null,
 * inserts return -1, deletes and updates return 0, transaction calls do nothing and inTransaction
 * reports false. Code written against a live database can therefore run unchanged, but it sees no
 * rows and no writes ever persist.
 */
package com.nhn.pwe.android.mail.core.common.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.CancellationSignal;

import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.utils.NLog;

/**
 * Keeps no fields, so every call is independent and any number of threads may share one instance.
 */
public class DisconnectedMailDatabase implements MailDatabase {

    @Override
    public Cursor query(boolean distinct, String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having, String orderBy,
                        String limit) {
        NLog.w("Database", "[query] requested to disconnected database.");
        // The cursor argument is always null here, so the result comes only from MailDBUtil and
        // the requested columns, unlike the raw queries below, which return null outright.
        return MailDBUtil.getEmptyCursorIfNull(null, columns);
    }

    @Override
    public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit, CancellationSignal cancellationSignal) {
        NLog.w("Database", "[query] requested to disconnected database.");
        // Same result as the other query overloads; the cancellation signal is ignored because
        // there is no work to cancel.
        return MailDBUtil.getEmptyCursorIfNull(null, columns);
    }

    @Override
    public Cursor queryWithFactory(SQLiteDatabase.CursorFactory cursorFactory, boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        NLog.w("Database", "[queryWithFactory] requested to disconnected database.");
        // The cursor factory is never used; the result is the same column-based value as plain
        // query.
        return MailDBUtil.getEmptyCursorIfNull(null, columns);
    }

    @Override
    public Cursor queryWithFactory(SQLiteDatabase.CursorFactory cursorFactory, boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit, CancellationSignal cancellationSignal) {
        NLog.w("Database", "[queryWithFactory] requested to disconnected database.");
        return MailDBUtil.getEmptyCursorIfNull(null, columns);
    }

    @Override
    public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having, String orderBy) {
        NLog.w("Database", "[query] requested to disconnected database.");
        return MailDBUtil.getEmptyCursorIfNull(null, columns);
    }

    @Override
    public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        NLog.w("Database", "[query] requested to disconnected database.");
        return MailDBUtil.getEmptyCursorIfNull(null, columns);
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        NLog.w("Database", "[rawQuery] requested to disconnected database.");
        // Unlike the structured queries, raw queries hand back null, so callers must null-check
        // before moving the cursor or reading columns.
        return null;
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs, CancellationSignal cancellationSignal) {
        NLog.w("Database", "[rawQuery] requested to disconnected database.");
        return null;
    }

    @Override
    public Cursor rawQueryWithFactory(SQLiteDatabase.CursorFactory cursorFactory, String sql, String[] selectionArgs, String editTable) {
        NLog.w("Database", "[rawQueryWithFactory] requested to disconnected database.");
        // Returns null like rawQuery, whatever factory or edit table is passed.
        return null;
    }

    @Override
    public Cursor rawQueryWithFactory(SQLiteDatabase.CursorFactory cursorFactory, String sql, String[] selectionArgs, String editTable, CancellationSignal cancellationSignal) {
        NLog.w("Database", "[rawQueryWithFactory] requested to disconnected database.");
        return null;
    }

    @Override
    public void beginTransaction() {
        // No transaction is opened, so the usual begin, setTransactionSuccessful, finally
        // endTransaction sequence runs without error and commits nothing.
        NLog.w("Database", "[beginTransaction] requested to disconnected database.");
    }

    @Override
    public void beginTransactionNonExclusive() {
        NLog.w("Database", "[beginTransactionNonExclusive] requested to disconnected database.");
    }

    @Override
    public void beginTransactionWithListener(SQLiteTransactionListener transactionListener) {
        NLog.w("Database", "[beginTransactionWithListener] requested to disconnected database.");
    }

    @Override
    public void beginTransactionWithListenerNonExclusive(SQLiteTransactionListener transactionListener) {
        NLog.w("Database", "[beginTransactionWithListenerNonExclusive] requested to disconnected database.");
    }

    @Override
    public void endTransaction() {
        // Safe to call without a matching begin, because no transaction depth is tracked.
        NLog.w("Database", "[endTransaction] requested to disconnected database.");
    }

    @Override
    public void setTransactionSuccessful() {
        NLog.w("Database", "[setTransactionSuccessful] requested to disconnected database.");
    }

    @Override
    public boolean inTransaction() {
        NLog.w("Database", "[inTransaction] requested to disconnected database.");
        // Reports false even between beginTransaction and endTransaction, since no transaction
        // state is kept.
        return false;
    }

    @Override
    public long insert(String table, String nullColumnHack, ContentValues values) {
        NLog.w("Database", "[insert] requested to disconnected database.");
        // -1 is the value SQLiteDatabase.insert returns on failure, so callers that check for it
        // treat this as a failed insert.
        return -1L;
    }

    @Override
    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        // No exception is raised here; the -1 result is the only sign the row was not written.
        NLog.w("Database", "[insertOrThrow] requested to disconnected database.");
        return -1L;
    }

    @Override
    public long replace(String table, String nullColumnHack, ContentValues initialValues) {
        NLog.w("Database", "[replace] requested to disconnected database.");
        // Returns -1 like insert, so a replace looks like a failed write rather than an update.
        return -1L;
    }

    @Override
    public long replaceOrThrow(String table, String nullColumnHack, ContentValues initialValues) throws SQLException {
        NLog.w("Database", "[replaceOrThrow] requested to disconnected database.");
        return -1L;
    }

    @Override
    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues initialValues, int conflictAlgorithm) {
        NLog.w("Database", "[insertWithOnConflict] requested to disconnected database.");
        // The conflict algorithm is ignored; the outcome is always the -1 failure value.
        return -1L;
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        NLog.w("Database", "[delete] requested to disconnected database.");
        // Zero rows affected, the same result as a delete whose where clause matched nothing.
        return 0;
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        NLog.w("Database", "[update] requested to disconnected database.");
        // Zero means no rows changed, so callers that test for a positive count take their
        // not-found path.
        return 0;
    }

    @Override
    public int updateWithOnConflict(String table, ContentValues values, String whereClause, String[] whereArgs, int conflictAlgorithm) {
        NLog.w("Database", "[updateWithOnConflict] requested to disconnected database.");
        return 0;
    }

    @Override
    public void execSQL(String sql) {
        // The statement is discarded, so schema or data changes sent through execSQL are lost
        // apart from the logged warning.
        NLog.w("Database", "[execSQL] requested to disconnected database.");
    }

    @Override
    public void execSQL(String sql, Object[] bindArgs) {
        NLog.w("Database", "[execSQL] requested to disconnected database.");
    }

    @Override
    public String getPath() {
        NLog.w("Database", "[getPath] requested to disconnected database.");
        // Returns an empty string rather than null, so string operations on the path do not throw.
        return "";
    }
}
