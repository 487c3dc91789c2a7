package com.nhn.pwe.android.mail.core.common.utils;

import android.database.Cursor;

import com.nhn.pwe.android.mail.core.list.mail.model.MailRawData;

import java.util.List;

/**
 * Null-safe descriptions of objects for log lines, and dumps of the mail SNs of a page.
 */
public class LoggingUtils {

    private LoggingUtils() {
    }

    public static String toString(Object object) {
        return String.valueOf(object);
    }

    /**
     * Simple class name, or "null".
     */
    public static String getClassName(Object object) {
        return object == null ? "null" : object.getClass().getSimpleName();
    }

    /**
     * Logs the mail SNs of a remote page in list order.
     */
    public static void logMailSNList(String tag, List<? extends MailRawData> mailDataList) {
        StringBuilder builder = new StringBuilder();
        int count = 0;
        if (mailDataList != null) {
            for (MailRawData mailData : mailDataList) {
                if (mailData != null) {
                    appendSN(builder, mailData.getMailSN());
                    count++;
                }
            }
        }
        NLog.d(tag, "MailSNList : count : " + count + " [" + builder + "]");
    }

    /**
     * Logs the "mailSN" column of every row. The cursor is put back where it was, so its reader is
     * not disturbed; a cursor without that column is logged as such.
     */
    public static void logMailSNList(String tag, Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            NLog.d(tag, "MailSNList : no cursor");
            return;
        }
        int columnIndex = cursor.getColumnIndex("mailSN");
        if (columnIndex < 0) {
            NLog.d(tag, "MailSNList : count : " + cursor.getCount() + " (no mailSN column)");
            return;
        }
        StringBuilder builder = new StringBuilder();
        int position = cursor.getPosition();
        if (cursor.moveToFirst()) {
            do {
                appendSN(builder, cursor.getInt(columnIndex));
            } while (cursor.moveToNext());
        }
        cursor.moveToPosition(position);
        NLog.d(tag, "MailSNList : count : " + cursor.getCount() + " [" + builder + "]");
    }

    private static void appendSN(StringBuilder builder, int mailSN) {
        if (builder.length() > 0) {
            builder.append(",");
        }
        builder.append(mailSN);
    }
}
