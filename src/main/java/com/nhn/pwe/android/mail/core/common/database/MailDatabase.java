/*
 * Lists the SQLiteDatabase operations the local stores use: Cursor queries, transaction control,
 * inserts, replaces, updates, deletes and plain SQL. Every method keeps its SQLiteDatabase
 * signature, so an implementation can forward each call one to one. Callers depend on this type
 * instead of SQLiteDatabase, so a database that could not be opened can be replaced by another
 * implementation without changing them.
 */
package com.nhn.pwe.android.mail.core.common.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.CancellationSignal;

/**
 * The mail database as the local stores use it. ConnectedMailDatabase serves a real SQLite
 * database, DisconnectedMailDatabase stands in when none could be opened. The methods have the
 * meaning of the SQLiteDatabase methods of the same name.
 */
public interface MailDatabase {

    /**
     * The caller owns the returned cursor and must close it.
     */
    Cursor query(boolean distinct, String table, String[] columns, String selection,
                 String[] selectionArgs, String groupBy, String having, String orderBy, String limit);

    /**
     * The cancellation signal lets another thread abort a long query.
     */
    Cursor query(boolean distinct, String table, String[] columns, String selection,
                 String[] selectionArgs, String groupBy, String having, String orderBy, String limit,
                 CancellationSignal cancellationSignal);

    /**
     * The factory chooses the Cursor subclass; null gives the default.
     */
    Cursor queryWithFactory(SQLiteDatabase.CursorFactory cursorFactory, boolean distinct, String table,
                            String[] columns, String selection, String[] selectionArgs, String groupBy,
                            String having, String orderBy, String limit);

    Cursor queryWithFactory(SQLiteDatabase.CursorFactory cursorFactory, boolean distinct, String table,
                            String[] columns, String selection, String[] selectionArgs, String groupBy,
                            String having, String orderBy, String limit, CancellationSignal cancellationSignal);

    Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                 String groupBy, String having, String orderBy);

    Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                 String groupBy, String having, String orderBy, String limit);

    /**
     * selectionArgs are bound to the ? marks in order, as strings.
     */
    Cursor rawQuery(String sql, String[] selectionArgs);

    Cursor rawQuery(String sql, String[] selectionArgs, CancellationSignal cancellationSignal);

    Cursor rawQueryWithFactory(SQLiteDatabase.CursorFactory cursorFactory, String sql, String[] selectionArgs,
                               String editTable);

    Cursor rawQueryWithFactory(SQLiteDatabase.CursorFactory cursorFactory, String sql, String[] selectionArgs,
                               String editTable, CancellationSignal cancellationSignal);

    /**
     * Each begin must be paired with endTransaction, and marked successful first, or the work
     * rolls back.
     */
    void beginTransaction();

    void beginTransactionNonExclusive();

    void beginTransactionWithListener(SQLiteTransactionListener transactionListener);

    void beginTransactionWithListenerNonExclusive(SQLiteTransactionListener transactionListener);

    void endTransaction();

    void setTransactionSuccessful();

    /**
     * Reports whether the current thread has a transaction open.
     */
    boolean inTransaction();

    /**
     * The long results of insert and replace are row ids; the forms without OrThrow return -1 on
     * failure.
     */
    long insert(String table, String nullColumnHack, ContentValues values);

    long insertOrThrow(String table, String nullColumnHack, ContentValues values);

    long replace(String table, String nullColumnHack, ContentValues initialValues);

    long replaceOrThrow(String table, String nullColumnHack, ContentValues initialValues) throws SQLException;

    long insertWithOnConflict(String table, String nullColumnHack, ContentValues initialValues,
                              int conflictAlgorithm);

    /**
     * The int results of delete and update are counts of affected rows.
     */
    int delete(String table, String whereClause, String[] whereArgs);

    int update(String table, ContentValues values, String whereClause, String[] whereArgs);

    int updateWithOnConflict(String table, ContentValues values, String whereClause, String[] whereArgs,
                             int conflictAlgorithm);

    /**
     * For SQL that returns no rows.
     */
    void execSQL(String sql);

    void execSQL(String sql, Object[] bindArgs);

    /**
     * File path of the database.
     */
    String getPath();
}
