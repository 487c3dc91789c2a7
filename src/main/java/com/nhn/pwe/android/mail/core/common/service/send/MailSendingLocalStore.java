/*
 * Keeps per-mail sending state in the memdb.SendingStatus table of the database returned by
 * getDatabase(), with one row per mailSN. Read methods build SendingInfo objects with
 * SendingInfo.ofCursor. getNextSendingInfo claims the next queued row by switching it to MARKING
 * inside one transaction. MailSender then moves that row to SENDING through updateSendingStatus
 * and deletes it once the task ends. The cancel overloads delete rows whose status passes a filter
 * over the MARKING and WAITING ids.
 */
package com.nhn.pwe.android.mail.core.common.service.send;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nhn.pwe.android.mail.core.common.database.DatabaseSelector;
import com.nhn.pwe.android.mail.core.common.database.MailDBScheme;
import com.nhn.pwe.android.mail.core.common.database.MailDatabase;
import com.nhn.pwe.android.mail.core.common.database.util.CompareQueryParam;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.database.util.QueryParamBuilder;
import com.nhn.pwe.android.mail.core.common.service.login.AccountService;
import com.nhn.pwe.android.mail.core.common.service.mail.MailLocalStore;

import java.util.ArrayList;
import java.util.List;

public class MailSendingLocalStore extends MailLocalStore {

    public MailSendingLocalStore(DatabaseSelector databaseSelector, AccountService accountService) {
        super(databaseSelector, accountService);
    }

    /**
     * Runs no filter, so it returns the mailSN of every row in the table, whatever its status. It
     * returns an empty list when MailDBUtil.isEmpty reports no rows.
     */
    @NonNull
    public List<Integer> getSendingMailSNList() {
        final List<Integer> sendingMailSNList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(
                    "memdb.SendingStatus",
                    MailDBScheme.SendingStatus.PROJECTION,
                    null,
                    null,
                    null,
                    null,
                    null
            );

            if (MailDBUtil.isEmpty(cursor)) {
                return sendingMailSNList;
            }

            while(cursor.moveToNext()) {
                sendingMailSNList.add(SendingInfo.ofCursor(cursor).getMailSN());
            }
            return sendingMailSNList;
        } finally {
            MailDBUtil.closeSilently(cursor);
        }
    }

    @Nullable
    public SendingInfo getSendingInfo(final int mailSN) {
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(
                    "memdb.SendingStatus",
                    MailDBScheme.SendingStatus.PROJECTION,
                    "mailSN = ?",
                    new String[]{ Integer.toString(mailSN) },
                    null,
                    null,
                    null
            );

            if (!MailDBUtil.moveToFirst(cursor)) {
                return null;
            }

            return SendingInfo.ofCursor(cursor);
        } finally {
            MailDBUtil.closeSilently(cursor);
        }
    }

    @Nullable
    public boolean isSending(final int mailSN) {
        Cursor cursor = null;

        QueryParamBuilder queryParamBuilder = new QueryParamBuilder();
        queryParamBuilder.addCompareQueryparam(
                "mailSN", CompareQueryParam.CompareType.TYPE_EQUAL, Integer.valueOf(mailSN));
        queryParamBuilder.addCompareQueryparam(
                "sendingStatus", CompareQueryParam.CompareType.TYPE_EQUAL,
                Integer.valueOf(SendingInfo.SendingStatus.STATUS_SENDING.getId()));

        try {
            cursor = getDatabase().query(
                    "memdb.SendingStatus",
                    MailDBScheme.SendingStatus.PROJECTION,
                    queryParamBuilder.buildQueryParams(),
                    queryParamBuilder.buildQueryValues(),
                    null,
                    null,
                    null
            );

            return MailDBUtil.moveToFirst(cursor);
        } finally {
            MailDBUtil.closeSilently(cursor);
        }
    }

    @NonNull
    public List<SendingInfo> getSendingList() {
        List<SendingInfo> inactiveSendingInfoList = new ArrayList<>();
        Cursor cursor = null;

        QueryParamBuilder queryParamBuilder = new QueryParamBuilder();
        queryParamBuilder.addCompareQueryparam(
                "sendingStatus",
                CompareQueryParam.CompareType.TYPE_EQUAL,
                Integer.valueOf(SendingInfo.SendingStatus.STATUS_SENDING.getId())
        );

        try {
            cursor = getDatabase().query(
                    "memdb.SendingStatus",
                    MailDBScheme.SendingStatus.PROJECTION,
                    queryParamBuilder.buildQueryParams(),
                    queryParamBuilder.buildQueryValues(),
                    null,
                    null,
                    null
            );

            while(MailDBUtil.moveToNext(cursor)) {
                inactiveSendingInfoList.add(
                        SendingInfo.ofCursor(cursor));
            }
        } finally {
            MailDBUtil.closeSilently(cursor);
        }

        return inactiveSendingInfoList;
    }

    @NonNull
    public List<SendingInfo> getWaitingList() {
        List<SendingInfo> inactiveSendingInfoList = new ArrayList<>();
        Cursor cursor = null;

        QueryParamBuilder queryParamBuilder = new QueryParamBuilder();
        queryParamBuilder.addCompareQueryparam(
                "sendingStatus",
                CompareQueryParam.CompareType.TYPE_EQUAL,
                Integer.valueOf(SendingInfo.SendingStatus.STATUS_MARKING.getId())
        );
        queryParamBuilder.addCompareQueryparam(
                QueryParamBuilder.JoinType.TYPE_OR,
                "sendingStatus",
                CompareQueryParam.CompareType.TYPE_EQUAL,
                Integer.valueOf(SendingInfo.SendingStatus.STATUS_WAITING.getId())
        );

        try {
            cursor = getDatabase().query(
                    "memdb.SendingStatus",
                    MailDBScheme.SendingStatus.PROJECTION,
                    queryParamBuilder.buildQueryParams(),
                    queryParamBuilder.buildQueryValues(),
                    null,
                    null,
                    null
            );

            while(MailDBUtil.moveToNext(cursor)) {
                inactiveSendingInfoList.add(
                        SendingInfo.ofCursor(cursor));
            }
        } finally {
            MailDBUtil.closeSilently(cursor);
        }

        return inactiveSendingInfoList;
    }

    /**
     * Takes the highest-priority, oldest entry that is neither marked nor sending, and marks it.
     */
    @Nullable
    public SendingInfo getNextSendingInfo() {
        // The query and the status update share one transaction, so the chosen row is already
        // MARKING when the transaction commits.
        MailDatabase db = getDatabase();
        QueryParamBuilder queryParamBuilder = new QueryParamBuilder();

        queryParamBuilder.addContainsQueryparam(
                "sendingStatus",
                false,
                Integer.toString(SendingInfo.SendingStatus.STATUS_MARKING.getId()),
                Integer.toString(SendingInfo.SendingStatus.STATUS_SENDING.getId())
        );

        Cursor cursor = null;
        db.beginTransaction();
        try {
            cursor = db.query(
                    "memdb.SendingStatus",
                    MailDBScheme.SendingStatus.PROJECTION,
                    queryParamBuilder.buildQueryParams(),
                    queryParamBuilder.buildQueryValues(),
                    null,
                    null,
                    "sendingPriority DESC, savedTime ASC",
                    Integer.toString(1)
            );

            if (!MailDBUtil.moveToFirst(cursor)) {
                return null;
            }

            // Only the in-memory status changes before the write; the other columns are written
            // back with the values just read.
            SendingInfo sendingInfo = SendingInfo.ofCursor(cursor);
            sendingInfo.setSendingStatus(SendingInfo.SendingStatus.STATUS_MARKING);

            // If no row, or more than one, was updated, null is returned without marking the
            // transaction successful, so nothing is committed.
            if(!updateSendingStatus(sendingInfo)) {
                return null;
            }

            db.setTransactionSuccessful();
            return sendingInfo;
        } finally {
            // The transaction is ended before the cursor is closed.
            MailDBUtil.endTransactionSiliently(db);
            MailDBUtil.closeSilently(cursor);
        }
    }

    /**
     * Writes the status along with savedTime, retry count, priority and operation type. Returns
     * true only when exactly one row has this mailSN.
     */
    public boolean updateSendingStatus(@NonNull SendingInfo sendingInfo) {
       int rowAffected =  getDatabase().update(
               "memdb.SendingStatus",
               sendingInfo.getContentValueForStatusUpdate(),
               "mailSN = ?",
               new String[] {
                       Integer.toString(sendingInfo.getMailSN())
               }
       );
        return rowAffected == 1;
    }

    /**
     * Tries an update first. The update values leave out mailSN and sendingStatus, so an existing
     * row keeps its current status. Only when no row changed is a full row inserted with the
     * object's own status.
     */
    public void insertOrUpdateSendingStatus(@NonNull SendingInfo sendingInfo) {
        MailDatabase db = getDatabase();
        db.beginTransaction();
        try {
            int rowAffected = db.update(
                    "memdb.SendingStatus",
                    sendingInfo.getContentValueForUpdate(),
                    "mailSN = ?",
                    new String[] {Integer.toString(sendingInfo.getMailSN()) }
            );

            if (rowAffected <= 0) {
                db.insertWithOnConflict(
                        "memdb.SendingStatus",
                        null,
                        sendingInfo.getContentValueForInsert(),
                        SQLiteDatabase.CONFLICT_IGNORE
                );
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    /**
     * All inserts share one transaction. CONFLICT_IGNORE skips any entry that conflicts with an
     * existing row and leaves that row as it was.
     */
    public void insertSendingInfo(@NonNull List<SendingInfo> sendingInfoList) {
        MailDatabase db = getDatabase();
        db.beginTransaction();
        try {
            for(SendingInfo sendingInfo : sendingInfoList) {
                db.insertWithOnConflict(
                        "memdb.SendingStatus",
                        null,
                        sendingInfo.getContentValueForInsert(),
                        SQLiteDatabase.CONFLICT_IGNORE
                );
            }
            db.setTransactionSuccessful();
        } finally {
            MailDBUtil.endTransactionSiliently(db);
        }
    }

    /**
     * Returns the number of rows deleted, which is 0 when no row has this mailSN.
     */
    public int deleteSendingInfo(final int mailSN) {
        return getDatabase().delete(
                "memdb.SendingStatus",
                "mailSN = ? ",
                new String[] {Integer.toString(mailSN)}
        );
    }

    /**
     * The mailSN match is joined to the status filter with TYPE_AND. The call returns true only
     * when exactly one row was deleted.
     */
    public boolean cancel(int mailSN) {
        QueryParamBuilder queryParamBuilder = new QueryParamBuilder();

        queryParamBuilder.addCompareQueryparam(
                "mailSN", CompareQueryParam.CompareType.TYPE_EQUAL, Integer.valueOf(mailSN));

        queryParamBuilder.addContainsQueryparam(
                QueryParamBuilder.JoinType.TYPE_AND,
                "sendingStatus",
                false,
                Integer.toString(SendingInfo.SendingStatus.STATUS_MARKING.getId()),
                Integer.toString(SendingInfo.SendingStatus.STATUS_WAITING.getId())
        );
        int rowAffected = getDatabase().delete(
                "memdb.SendingStatus",
                queryParamBuilder.buildQueryParams(),
                queryParamBuilder.buildQueryValues()
        );
        return rowAffected == 1;
    }

    /**
     * The mailSN values are passed as strings. Returns true when at least one row was deleted.
     */
    public boolean cancel(@NonNull String[] inactiveMailSNArray) {
        QueryParamBuilder queryParamBuilder = new QueryParamBuilder();
        queryParamBuilder.addContainsQueryparam("mailSN", false, inactiveMailSNArray);
        queryParamBuilder.addContainsQueryparam(
                "sendingStatus",
                false,
                Integer.toString(SendingInfo.SendingStatus.STATUS_MARKING.getId()),
                Integer.toString(SendingInfo.SendingStatus.STATUS_WAITING.getId())
        );

        int rowAffected = getDatabase().delete(
                "memdb.SendingStatus",
                queryParamBuilder.buildQueryParams(),
                queryParamBuilder.buildQueryValues()
        );
        return rowAffected > 0;
    }
}
