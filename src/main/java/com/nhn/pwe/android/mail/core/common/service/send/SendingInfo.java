/*
 * Holds one row of the SendingStatus table in memory. ofCursor rebuilds an object from a row by
 * column name, and three builders produce the ContentValues for writes. The insert values hold
 * every column. The update values leave out mailSN and sendingStatus, so the row key and status
 * stay as they are. The status-update values are the update values plus sendingStatus. Status and
 * operation type are stored as their int ids and mapped back with ofId.
 */
package com.nhn.pwe.android.mail.core.common.service.send;

import android.content.ContentValues;
import android.database.Cursor;

public class SendingInfo {

    /**
     * Ids are what the sendingStatus column stores, so changing one changes how existing rows are
     * read back.
     */
    public enum SendingStatus {
        STATUS_NONE(0),
        STATUS_MARKING(1),
        STATUS_SENDING(2),
        STATUS_WAITING(3);

        private final int id;

        SendingStatus(final int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Returns null when no status has this id.
         */
        public static SendingStatus ofId(int id) {
            for (SendingStatus type : values()) {
                if (type.getId() == id) {
                    return type;
                }
            }
            return null;
        }
    }

    private int mailSN;
    private SendingStatus sendingStatus;
    private long savedTime;
    private int retryCount;
    /**
     * A higher value is picked sooner by getNextSendingInfo.
     */
    private long sendingPriority;
    private SendingOperationType sendingOperationType;

    public SendingInfo(
            int mailSN,
            SendingStatus sendingStatus,
            SendingOperationType sendingOperationType,
            long savedTime,
            int retryCount,
            long sendingPriority) {
        this.mailSN = mailSN;
        this.sendingStatus = sendingStatus;
        this.sendingOperationType = sendingOperationType;
        this.savedTime = savedTime;
        this.retryCount = retryCount;
        this.sendingPriority = sendingPriority;
    }

    public int getMailSN() {
        return mailSN;
    }

    public SendingStatus getSendingStatus() {
        return sendingStatus;
    }

    public void setSendingStatus(SendingStatus sendingStatus) {
        this.sendingStatus = sendingStatus;
    }

    public long getSavedTime() {
        return savedTime;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getSendingPriority() {
        return sendingPriority;
    }

    public void setSendingPriority(long sendingPriority) {
        this.sendingPriority = sendingPriority;
    }

    public SendingOperationType getSendingOperationType() {
        return sendingOperationType;
    }

    /**
     * The enum columns are read as ints and converted with ofId, so an unknown id becomes a null
     * field.
     */
    public static SendingInfo ofCursor(Cursor cursor) {
        int mailSN = cursor.getInt(cursor.getColumnIndex("mailSN"));
        int sendingTypeId = cursor.getInt(cursor.getColumnIndex("sendingStatus"));
        SendingStatus sendingStatus = SendingStatus.ofId(sendingTypeId);

        long savedTime = cursor.getLong(cursor.getColumnIndex("savedTime"));
        int retryCount = cursor.getInt(cursor.getColumnIndex("sendingRetryCount"));
        long sendingPriority
                = cursor.getLong(cursor.getColumnIndex("sendingPriority"));

        int sendingOpTypeId
                = cursor.getInt(cursor.getColumnIndex("sendingOperationType"));
        SendingOperationType sendingOperationType = SendingOperationType.ofId(sendingOpTypeId);

        return new SendingInfo(
                mailSN,
                sendingStatus,
                sendingOperationType,
                savedTime,
                retryCount,
                sendingPriority
        );
    }

    /**
     * The only builder that writes mailSN, so it is the one used when a row is first created.
     */
    public ContentValues getContentValueForInsert() {
        final ContentValues cv = new ContentValues();
        cv.put("mailSN", mailSN);
        cv.put("sendingStatus", sendingStatus.getId());
        cv.put("savedTime", savedTime);
        cv.put("sendingRetryCount", retryCount);
        cv.put("sendingPriority", sendingPriority);
        cv.put("sendingOperationType", sendingOperationType.getId());

        return cv;
    }

    public ContentValues getContentValueForUpdate() {
        final ContentValues cv = new ContentValues();
        cv.put("savedTime", savedTime);
        cv.put("sendingRetryCount", retryCount);
        cv.put("sendingPriority", sendingPriority);
        cv.put("sendingOperationType", sendingOperationType.getId());

        return cv;
    }

    /**
     * Builds on getContentValueForUpdate, so each status write also rewrites the other non-key
     * columns from this object.
     */
    public ContentValues getContentValueForStatusUpdate() {
        ContentValues cv = getContentValueForUpdate();
        cv.put("sendingStatus", sendingStatus.getId());
        return cv;
    }

    /**
     * Used for log lines. The enums are printed by their names.
     */
    public String dump() {
        StringBuilder sb = new StringBuilder();
        sb.append("mailSN : ")
                .append(mailSN)
                .append(" sendingStatus : ")
                .append(sendingStatus)
                .append(" savedTime : ")
                .append(savedTime)
                .append(" retryCount : ")
                .append(retryCount)
                .append(" sendingPriority : ")
                .append(sendingPriority)
                .append(" sendingOpType : ")
                .append(sendingOperationType);

        return sb.toString();
    }
}
