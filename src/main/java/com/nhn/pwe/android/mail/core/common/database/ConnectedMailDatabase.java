/*
 * Adapts an open SQLiteDatabase to MailDatabase by passing each method to the SQLiteDatabase
 * method of the same name. Arguments are forwarded unchanged and results are returned as they
 * come. It keeps no state other than the database reference, so cursors, transactions and thrown
 * exceptions are exactly those of the wrapped database. It has no close method, so closing stays
 * with the database's owner. Callers work only with MailDatabase and need not know whether they
 * hold this adapter or another implementation.
 */
package com.nhn.pwe.android.mail.core.common.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.CancellationSignal;

/**
 * MailDatabase over an open SQLiteDatabase. Every call goes straight to the database, so reads,
 * writes and transactions behave as SQLiteDatabase documents them.
 */
public class ConnectedMailDatabase implements MailDatabase {

    /**
     * Every call uses this one database, so a transaction begun through the adapter covers the
     * writes made through it on the same thread until endTransaction.
     */
    private final SQLiteDatabase db;

    /**
     * Expects an already open database; the reference is stored as given and nothing is checked.
     */
    public ConnectedMailDatabase(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * limit is an SQL LIMIT clause as a string, such as "20", or "10,20" to skip 10 rows and
     * return 20; null means no limit.
     */
    @Override
    public Cursor query(boolean distinct, String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having, String orderBy,
                        String limit) {
        return db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    /**
     * Another thread can cancel the signal to abort the query, and SQLiteDatabase then throws
     * OperationCanceledException.
     */
    @Override
    public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit, CancellationSignal cancellationSignal) {
        return db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit,
                cancellationSignal);
    }

    /**
     * A null factory gives the default cursor type.
     */
    @Override
    public Cursor queryWithFactory(SQLiteDatabase.CursorFactory cursorFactory, boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return db.queryWithFactory(cursorFactory, distinct, table, columns, selection, selectionArgs, groupBy,
                having, orderBy, limit);
    }

    @Override
    public Cursor queryWithFactory(SQLiteDatabase.CursorFactory cursorFactory, boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit, CancellationSignal cancellationSignal) {
        return db.queryWithFactory(cursorFactory, distinct, table, columns, selection, selectionArgs, groupBy,
                having, orderBy, limit, cancellationSignal);
    }

    /**
     * This form has no DISTINCT and no LIMIT, so every matching row is returned.
     */
    @Override
    public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    @Override
    public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    /**
     * selectionArgs fill the ? marks in order and are bound as strings.
     */
    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs, CancellationSignal cancellationSignal) {
        return db.rawQuery(sql, selectionArgs, cancellationSignal);
    }

    @Override
    public Cursor rawQueryWithFactory(SQLiteDatabase.CursorFactory cursorFactory, String sql, String[] selectionArgs, String editTable) {
        return db.rawQueryWithFactory(cursorFactory, sql, selectionArgs, editTable);
    }

    @Override
    public Cursor rawQueryWithFactory(SQLiteDatabase.CursorFactory cursorFactory, String sql, String[] selectionArgs, String editTable, CancellationSignal cancellationSignal) {
        return db.rawQueryWithFactory(cursorFactory, sql, selectionArgs, editTable, cancellationSignal);
    }

    /**
     * Transactions nest. Pair each begin with endTransaction in a finally block, and call
     * setTransactionSuccessful before that on success; without the mark, the work rolls back.
     */
    @Override
    public void beginTransaction() {
        db.beginTransaction();
    }

    /**
     * Starts in IMMEDIATE mode rather than EXCLUSIVE.
     */
    @Override
    public void beginTransactionNonExclusive() {
        db.beginTransactionNonExclusive();
    }

    /**
     * The listener is told when this transaction begins, commits or rolls back.
     */
    @Override
    public void beginTransactionWithListener(SQLiteTransactionListener transactionListener) {
        db.beginTransactionWithListener(transactionListener);
    }

    @Override
    public void beginTransactionWithListenerNonExclusive(SQLiteTransactionListener transactionListener) {
        db.beginTransactionWithListenerNonExclusive(transactionListener);
    }

    @Override
    public void endTransaction() {
        db.endTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        // Each nested level must be marked; if one level ends unmarked, the whole outermost
        // transaction rolls back.
        db.setTransactionSuccessful();
    }

    @Override
    public boolean inTransaction() {
        return db.inTransaction();
    }

    /**
     * Returns the new row id, or -1 on error because the SQLException is swallowed. nullColumnHack
     * names a column set to NULL when values is empty, since SQL cannot insert a row with no
     * columns.
     */
    @Override
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    /**
     * Same as insert, but a failure throws SQLException instead of returning -1.
     */
    @Override
    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return db.insertOrThrow(table, nullColumnHack, values);
    }

    /**
     * Deletes any row that conflicts on a unique key, then inserts; returns the new row id or -1.
     */
    @Override
    public long replace(String table, String nullColumnHack, ContentValues initialValues) {
        return db.replace(table, nullColumnHack, initialValues);
    }

    @Override
    public long replaceOrThrow(String table, String nullColumnHack, ContentValues initialValues) throws SQLException {
        return db.replaceOrThrow(table, nullColumnHack, initialValues);
    }

    /**
     * conflictAlgorithm is one of the SQLiteDatabase CONFLICT_ constants, such as CONFLICT_IGNORE
     * or CONFLICT_REPLACE.
     */
    @Override
    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues initialValues, int conflictAlgorithm) {
        return db.insertWithOnConflict(table, nullColumnHack, initialValues, conflictAlgorithm);
    }

    /**
     * Returns the number of rows deleted; a null whereClause deletes every row.
     */
    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    /**
     * Returns the number of rows changed.
     */
    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    @Override
    public int updateWithOnConflict(String table, ContentValues values, String whereClause, String[] whereArgs, int conflictAlgorithm) {
        return db.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
    }

    /**
     * For statements that return no rows; errors throw SQLException.
     */
    @Override
    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    @Override
    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    @Override
    public String getPath() {
        return db.getPath();
    }
}
