/*
 * Reads and writes the sending and pending state of rows in the Mail table through the database
 * inherited from MailLocalStore. Pending flags are bits in the pendingStatus column:
 * updatePendingListStatus reads each row's current value with getStatusInformation, then sets or
 * clears bits within one transaction. The send-queue queries select mails in folder 1 or 3 whose
 * sendingOperationType is not TYPE_NONE and whose retry is below 3. The retry and operation-type
 * writers further down therefore decide which mails those queries return. queryPendingMails hands
 * its open cursor to the caller; every other method that queries closes its own cursor.
 */
package com.nhn.pwe.android.mail.core.common.service.pending;

import android.content.ContentValues;
import android.database.Cursor;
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
import com.nhn.pwe.android.mail.core.common.service.send.SendingInfo;
import com.nhn.pwe.android.mail.core.common.service.send.SendingOperationType;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.list.mail.model.StatusInformation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PendingLocalStore extends MailLocalStore {

    /**
     * Columns read by getStatusInformation and getStatusInformations to build a StatusInformation.
     * Any column read by name must be listed here, or getColumnIndex returns -1.
     */
    private static final String[] PENDING_PROJECTION = {
            "mailSN",
            "threadId",
            "folderSN",
            "status",
            "pendingStatus"
    };

    public PendingLocalStore(DatabaseSelector databaseSelector, AccountService accountService) {
        super(databaseSelector, accountService);
    }

    /**
     * 
     * @param mailSN
     * @param pendingStatus
     * @param enable true : set flag, false : unset flag
     */
    public void updatePendingStatus(int mailSN, int pendingStatus, boolean enable) {
        // Wraps the single SN in a one-element set so the batch path, with its transaction and
        // bitwise update, is reused. The empty thread id and 0 are never read there, since
        // updatePendingListStatus only uses getMailSN.
        Set<MailID> mailIDSet = new HashSet<>(1);
        mailIDSet.add(new MailID(mailSN, "", 0));
        updatePendingListStatus(mailIDSet, pendingStatus, enable);
    }

    public Cursor queryPendingMails() {
        QueryParamBuilder queryParamBuilder = MailDBUtil.newQueryParamBuilder();
        // Any row with at least one pending bit set matches, because clearing every flag leaves
        // the column at 0.
        queryParamBuilder.addCompareQueryparam("pendingStatus", CompareQueryParam.CompareType.TYPE_LARGER, "0");

        // The cursor is returned open, so the caller owns it and must close it, as
        // PendingLocalStoreModelBinder.getPendingMails does.
        return getDatabase().query("Mail", MailDBScheme.Mail.PROJECTION_BASIC_DATA,
                queryParamBuilder.buildQueryParams(), queryParamBuilder.buildQueryValues(), null, null, null);
    }

    /**
     * 
     * 보류메일 반환
     * 
     * @param excludingSNList 제외할 SN 목록
     * @return 보류메일 목록
     */
    public List<SendingInfo> getPendingMailInfoList(@Nullable List<Integer> excludingSNList) {
        Cursor cursor = null;
        List<SendingInfo> mailList = new ArrayList<>();

        QueryParamBuilder queryParamBuilder = MailDBUtil.newQueryParamBuilder();
        // A row qualifies only in folder 1 or 3, with an operation type other than TYPE_NONE and
        // fewer than 3 retries. A mail whose retry reaches 3 drops out until its retry is set
        // lower again.
        queryParamBuilder.addContainsQueryparam("folderSN", true, 1, 3);
        queryParamBuilder.addCompareQueryparam("sendingOperationType",
                CompareQueryParam.CompareType.TYPE_NOT_EQUAL, Integer.toString(SendingOperationType.TYPE_NONE.getId()));
        queryParamBuilder.addCompareQueryparam("retry", CompareQueryParam.CompareType.TYPE_LESS,
                Integer.toString(3));

        // A null or empty exclusion list adds no clause. Otherwise the false flag makes a not-in
        // match over the given SNs, so for [5, 9] the mails with SN 5 and 9 are skipped.
        if (!Utils.isEmpty(excludingSNList)) {
            queryParamBuilder.addContainsQueryparam(QueryParamBuilder.JoinType.TYPE_AND, "mailSN",
                    false, MailDBUtil.toStringArray(excludingSNList));
        }

        try {
            cursor = getDatabase().query("Mail",
                    new String[] {
                            "mailSN",
                            "sentTime",
                            "retry",
                            "sendingOperationType"
                    },
                    queryParamBuilder.buildQueryParams(), queryParamBuilder.buildQueryValues(), null, null, null);

            // Returning early still runs the finally block, so the cursor is closed on this path
            // too.
            if (MailDBUtil.getCount(cursor) == 0) {
                return mailList;
            }

            while (cursor.moveToNext()) {
                int mailSN = cursor.getInt(cursor.getColumnIndex("mailSN"));
                long sentTime = cursor.getLong(cursor.getColumnIndex("sentTime"));
                int retryCount = cursor.getInt(cursor.getColumnIndex("retry"));
                int sendingOpType = cursor.getInt(cursor.getColumnIndex("sendingOperationType"));

                // Every row is reported as STATUS_WAITING with 0L as the last argument, whatever
                // state a sender held for it before.
                SendingInfo sendingInfo = new SendingInfo(mailSN, SendingInfo.SendingStatus.STATUS_WAITING,
                        SendingOperationType.ofId(sendingOpType), sentTime, retryCount, 0L);
                mailList.add(sendingInfo);
            }
        } finally {
            MailDBUtil.closeSilently(cursor);
        }
        return mailList;
    }

    /**
     *
     * @param targetMailSN 대상 메일 SN
     */
    public SendingInfo getPendingMailInfo(int targetMailSN) {
        Cursor cursor = null;

        QueryParamBuilder queryParamBuilder = MailDBUtil.newQueryParamBuilder();
        // Uses the same filter as getPendingMailInfoList plus an exact mailSN match. A mail
        // outside folders 1 and 3, with TYPE_NONE, or with 3 or more retries yields null even
        // though its row exists.
        queryParamBuilder.addContainsQueryparam("folderSN", true, 1, 3);
        queryParamBuilder.addCompareQueryparam("sendingOperationType",
                CompareQueryParam.CompareType.TYPE_NOT_EQUAL, Integer.toString(SendingOperationType.TYPE_NONE.getId()));
        queryParamBuilder.addCompareQueryparam("retry", CompareQueryParam.CompareType.TYPE_LESS,
                Integer.toString(3));
        queryParamBuilder.addCompareQueryparam("mailSN", CompareQueryParam.CompareType.TYPE_EQUAL,
                targetMailSN);

        try {
            cursor = getDatabase().query("Mail",
                    new String[] {
                            "mailSN",
                            "sentTime",
                            "retry",
                            "sendingOperationType"
                    },
                    queryParamBuilder.buildQueryParams(), queryParamBuilder.buildQueryValues(), null, null, null);

            if (MailDBUtil.getCount(cursor) == 0) {
                return null;
            }

            // moveToFirst is still checked after the count, so a cursor that cannot be positioned
            // yields null instead of reading before the first row.
            if (!MailDBUtil.moveToFirst(cursor)) {
                return null;
            }

            int mailSN = cursor.getInt(cursor.getColumnIndex("mailSN"));
            long sentTime = cursor.getLong(cursor.getColumnIndex("sentTime"));
            int retryCount = cursor.getInt(cursor.getColumnIndex("retry"));
            int sendingOpType = cursor.getInt(cursor.getColumnIndex("sendingOperationType"));
            return new SendingInfo(mailSN, SendingInfo.SendingStatus.STATUS_WAITING,
                    SendingOperationType.ofId(sendingOpType), sentTime, retryCount, 0L);
        } finally {
            MailDBUtil.closeSilently(cursor);
        }
    }

    /**
     * 
     * @param checkedIdSet mailSN Set
     * @param pendingStatus 설정/해제할 보류 플래그
     * @param enable true : set flag, false : unset flag
     * @return 변경된 행 수
     */
    public int updatePendingListStatus(@NonNull Set<MailID> checkedIdSet, int pendingStatus, boolean enable) {
        int rowAffected = 0;
        // All updates run in one transaction. If any read or update throws, endTransaction runs
        // without setTransactionSuccessful, and every change in the batch is rolled back.
        getDatabase().beginTransaction();
        try {
            NLog.d("Pending", "updatePendingListStatus : pendingStatus : " + pendingStatus + " enable : " + enable);
            for (MailID mailId : checkedIdSet) {
                StatusInformation statusInformation = getStatusInformation(mailId.getMailSN());
                // A mailSN with no Mail row gives null and is skipped, adding nothing to the
                // returned count.
                if (statusInformation != null) {
                    NLog.d("Pending", "updatePendingListStatus : BEFORE(SN" + mailId.getMailSN() + ") status : "
                            + statusInformation.status + " pendingStatus : " + statusInformation.pendingStatus);
                    ContentValues contentValues;
                    // Flags are bit masks. With a stored 5 (0b101) and pendingStatus 4, enabling
                    // keeps 5 and disabling gives 1, and other bits are untouched. Both branches
                    // leave retry as it is, because resetRetry is false.
                    if (enable) {
                        statusInformation.pendingStatus |= pendingStatus;
                        contentValues = getContentValuesForPendingStatus(statusInformation.pendingStatus, false);
                    } else {
                        statusInformation.pendingStatus &= ~pendingStatus;
                        contentValues = getContentValuesForPendingStatus(statusInformation.pendingStatus, false);
                    }
                    NLog.d("Pending", "updatePendingListStatus : AFTER(SN" + mailId.getMailSN() + ") status : "
                            + statusInformation.status + " pendingStatus : " + statusInformation.pendingStatus);
                    // Each found SN adds the number of rows its update changed, so the total
                    // counts the updated rows of found mails.
                    rowAffected += getDatabase().update("Mail", contentValues,
                            "mailSN = ?", new String[] {
                                    Integer.toString(mailId.getMailSN())
                            });
                }
            }
            getDatabase().setTransactionSuccessful();
        } finally {
            getDatabase().endTransaction();
        }
        return rowAffected;
    }


    // ----- StatusInformation -----
    @Nullable
    public StatusInformation getStatusInformation(int requestMailSN) {
        QueryParamBuilder queryParamBuilder = new QueryParamBuilder();
        // Matches on mailSN alone. If several rows shared an SN, only the first row the cursor
        // returns would be used.
        queryParamBuilder.addCompareQueryparam("mailSN", CompareQueryParam.CompareType.TYPE_EQUAL, requestMailSN);

        Cursor cursor = null;
        try {
            cursor = getDatabase().query("Mail", PENDING_PROJECTION,
                    queryParamBuilder.buildQueryParams(), queryParamBuilder.buildQueryValues(), null, null, null);

            // When no row matches, null is returned, which updatePendingListStatus treats as a
            // mail to skip.
            if (MailDBUtil.moveToFirst(cursor)) {
                int mailSN = cursor.getInt(cursor.getColumnIndex("mailSN"));
                String threadId = cursor.getString(cursor.getColumnIndex("threadId"));
                int folderSN = cursor.getInt(cursor.getColumnIndex("folderSN"));
                long status = cursor.getLong(cursor.getColumnIndex("status"));
                int pendingStatus = cursor.getInt(cursor.getColumnIndex("pendingStatus"));
                return new StatusInformation(mailSN, threadId, folderSN, status, pendingStatus);
            } else {
                return null;
            }
        } finally {
            MailDBUtil.closeSilently(cursor);
        }
    }

    public List<StatusInformation> getStatusInformations(@NonNull Set<String> threadIdSet) {
        List<StatusInformation> statusInformations = new ArrayList<>();

        QueryParamBuilder queryParamBuilder = new QueryParamBuilder();
        // Selects every mail whose threadId is among the given ids, so one thread can add several
        // StatusInformation entries.
        queryParamBuilder.addContainsQueryparam("threadId", true,
                threadIdSet.toArray(new String[0]));

        Cursor cursor = null;
        try {
            cursor = getDatabase().query("Mail", PENDING_PROJECTION,
                    queryParamBuilder.buildQueryParams(),
                    queryParamBuilder.buildQueryValues(), null, null, null);

            while (MailDBUtil.moveToNext(cursor)) {
                int mailSN = cursor.getInt(cursor.getColumnIndex("mailSN"));
                String threadId = cursor.getString(cursor.getColumnIndex("threadId"));
                int folderSN = cursor.getInt(cursor.getColumnIndex("folderSN"));
                long status = cursor.getLong(cursor.getColumnIndex("status"));
                int pendingStatus = cursor.getInt(cursor.getColumnIndex("pendingStatus"));

                statusInformations.add(new StatusInformation(mailSN, threadId, folderSN, status, pendingStatus));
            }
        } finally {
            MailDBUtil.closeSilently(cursor);
        }

        return statusInformations;

    }

    /**
     * Writes folderSN, status and pendingStatus back to the row with the same mailSN. threadId is
     * not written, and the result is 0 when no row has that SN.
     */
    public int updateStatusInformation(@NonNull StatusInformation statusInformation) {
        ContentValues cv = new ContentValues();
        cv.put("folderSN", statusInformation.folderSN);
        cv.put("status", statusInformation.status);
        cv.put("pendingStatus", statusInformation.pendingStatus);

        int rowAffected = getDatabase().update("Mail", cv,
                "mailSN = ? ",
                new String[] {
                        Integer.toString(statusInformation.mailSN)
                });
        NLog.d("Pending", "updateStatusInformation : rowAffected : %1$d dump : %2$s", rowAffected, statusInformation.dump());
        return rowAffected;
    }

    public int updateStatusInformations(@NonNull List<StatusInformation> statusInformations) {
        int rowAffected = 0;
        MailDatabase database = getDatabase();
        // The updates share one transaction, so the batch commits together or rolls back on an
        // exception. The result is the sum of changed rows, which is 0 for an empty list.
        database.beginTransaction();
        try {
            for (StatusInformation statusInformation : statusInformations) {
                ContentValues cv = new ContentValues();
                cv.put("folderSN", statusInformation.folderSN);
                cv.put("status", statusInformation.status);
                cv.put("pendingStatus", statusInformation.pendingStatus);

                rowAffected += getDatabase().update("Mail", cv,
                        "mailSN = ? ", new String[] {
                                Integer.toString(statusInformation.mailSN)
                        });

                NLog.d("Pending", "updateStatusInformation : accRowAffected : %1$d dump : %2$s", rowAffected,
                        statusInformation.dump());
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return rowAffected;
    }

    // ----- 전송 관련 -----
    private ContentValues getContentValuesForPendingStatus(int pendingStatus, boolean resetRetry) {
        // Only pendingStatus is set unless resetRetry is true. The callers in this class pass
        // false, so flag updates leave retry unchanged.
        ContentValues contentValues = new ContentValues();
        contentValues.put("pendingStatus", pendingStatus);

        if (resetRetry) {
            contentValues.put("retry", 0);
        }

        return contentValues;
    }

    public void cancelSending(int mailSN, int retryCount, boolean moveToDraft) {
        cancelSending(getDatabase(), mailSN, retryCount, moveToDraft);
    }

    private void cancelSending(@NonNull MailDatabase mailDatabase, int mailSN, int retryCount, boolean moveToDraft) {
        // Targets one mail only while it is still queued, meaning folder 1 or 3 and an operation
        // type other than TYPE_NONE. There is no retry limit here, so a mail already at 3 retries
        // still matches.
        QueryParamBuilder queryParamBuilder = new QueryParamBuilder();
        queryParamBuilder.addCompareQueryparam("mailSN", CompareQueryParam.CompareType.TYPE_EQUAL,
                Integer.toString(mailSN));
        queryParamBuilder.addContainsQueryparam("folderSN", true, 1, 3);
        queryParamBuilder.addCompareQueryparam("sendingOperationType", CompareQueryParam.CompareType.TYPE_NOT_EQUAL,
                SendingOperationType.TYPE_NONE.getId());

        ContentValues contentValues = new ContentValues();
        // retry is stored as given. A value of 3 or more keeps the mail out of the pending
        // listings while its operation type stays set.
        contentValues.put("retry", retryCount);

        // Moving to draft turns the mail into a save-as-draft in folder 3. It also blanks the
        // attachment count, list and total size, so the row stops describing the attachment rows
        // deleted below.
        if (moveToDraft) {
            contentValues.put("sendingOperationType", SendingOperationType.TYPE_SAVE_AS_DRAFT.getId());
            contentValues.put("folderSN", 3);
            contentValues.put("attachCount", 0);
            contentValues.put("attachSimpleList", "");
            contentValues.put("attachTotalSize", 0);
        }

        int rowAffected = mailDatabase.update("Mail", contentValues,
                queryParamBuilder.buildQueryParams(), queryParamBuilder.buildQueryValues());
        NLog.d("SendService", "SendService cancelSending : move to draft folder and reset retry count done. rowAffected : "
                + rowAffected);

        // These deletes run only when moveToDraft is set and the update above changed a row.
        if (moveToDraft && rowAffected > 0) {
            mailDatabase.delete("Attachment", "mailSN = ?",
                    new String[] {
                            Integer.toString(mailSN)
                    });

            mailDatabase.delete("NDriveAttachment", "mailSN = ?",
                    new String[] {
                            Integer.toString(mailSN)
                    });

            mailDatabase.delete("AttachmentThumbnail",
                    "mailSN = ?", new String[] {
                            Integer.toString(mailSN)
                    });
            NLog.d("SendService", "SendService cancelSending : clear attachments");
        }

    }

    public void stopSending(@Nullable String[] mailSNArray, boolean include, int retryCount) {
        stopSending(getDatabase(), mailSNArray, include, retryCount);
    }

    private void stopSending(@NonNull MailDatabase mailDatabase, @Nullable String[] mailSNArray, boolean include,
            int retryCount) {
        // no target
        if (Utils.isEmpty(mailSNArray) && include) {
            return;
        }

        QueryParamBuilder queryParamBuilder = new QueryParamBuilder();
        queryParamBuilder.addContainsQueryparam("folderSN", true, 1, 3);
        queryParamBuilder.addCompareQueryparam("sendingOperationType", CompareQueryParam.CompareType.TYPE_NOT_EQUAL,
                SendingOperationType.TYPE_NONE.getId());
        // include true limits the update to the listed SNs; false applies it to every queued mail
        // except them.
        if (Utils.isNotEmpty(mailSNArray)) {
            queryParamBuilder.addContainsQueryparam("mailSN", include, mailSNArray);
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("retry", retryCount);

        int rowAffected = mailDatabase.update("Mail", contentValues,
                queryParamBuilder.buildQueryParams(), queryParamBuilder.buildQueryValues());
        NLog.d("SendService", "SendService cancelSending : move to draft folder and reset retry count done. rowAffected : "
                + rowAffected);
    }

    /**
     * Resets retry for every mail in folders 1 (FOLDER_SENT) and 3 (FOLDER_DRAFT), whatever its op
     * type. Mails with an op type other than TYPE_NONE become listed as pending again.
     */
    public void clearRetryCount() {
        ContentValues cv = new ContentValues();
        cv.put("retry", 0);

        getDatabase().update("Mail", cv, "folderSN = ? OR folderSN = ?", new String[] {
                Integer.toString(FolderUtils.FOLDER_SENT), Integer.toString(FolderUtils.FOLDER_DRAFT)
        });
    }

    /**
     * Sets retry without checking folder or operation type. With retryCount 3 the mail stops
     * appearing in getPendingMailInfoList and getPendingMailInfo, which need retry below 3.
     */
    public void updateRetryCount(int targetMailSN, int retryCount) {
        ContentValues cv = new ContentValues();
        cv.put("retry", retryCount);

        getDatabase().update("Mail", cv, "mailSN = ?",
                new String[] {
                        Integer.toString(targetMailSN)
                });
    }

    /**
     * Zeroes retry for one mail regardless of folder. The mail is listed again only if it is in
     * folder 1 or 3 and its operation type is not TYPE_NONE.
     */
    public void clearRetryCount(int targetMailSN) {
        ContentValues cv = new ContentValues();
        cv.put("retry", 0);

        getDatabase().update("Mail", cv, "mailSN = ?",
                new String[] {
                        Integer.toString(targetMailSN)
                });
    }

    /**
     * Setting TYPE_NONE removes the mail from every query here that needs another operation type.
     * After this call it is no longer listed, cancelled or stopped.
     */
    public void clearOperationTypeAndRetryCount(int targetMailSN) {
        ContentValues cv = new ContentValues();
        cv.put("retry", 0);
        cv.put("sendingOperationType", SendingOperationType.TYPE_NONE.getId());

        getDatabase().update("Mail", cv, "mailSN = ?",
                new String[] {
                        Integer.toString(targetMailSN)
                });
    }

}
