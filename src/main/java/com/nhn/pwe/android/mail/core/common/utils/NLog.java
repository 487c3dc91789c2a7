/*
 * Each public method only chooses a priority and a tag and hands off to the private log(), which
 * does the formatting and the writing; d, i, w and e differ only in the priority they pass.
 */
package com.nhn.pwe.android.mail.core.common.utils;

import android.util.Log;

/**
 * The app's logger. Writes to logcat through android.util.Log. A call without a tag uses
 * DEFAULT_TAG. With arguments the message is a String.format pattern ("%1$d", "%s"); a pattern that
 * does not fit its arguments is logged as it is.
 */
public class NLog {

    private static final String DEFAULT_TAG = "NLog";

    private NLog() {
    }

    public static void d(String message) {
        log(Log.DEBUG, DEFAULT_TAG, message);
    }

    public static void d(String tag, String message) {
        log(Log.DEBUG, tag, message);
    }

    /**
     * Reached only with at least one argument after the format; two plain strings go to d(tag,
     * message) instead, because Java picks a non-varargs overload before a varargs one.
     */
    public static void d(String format, Object... args) {
        log(Log.DEBUG, DEFAULT_TAG, format, args);
    }

    public static void d(String tag, String format, Object... args) {
        log(Log.DEBUG, tag, format, args);
    }

    public static void i(String message) {
        log(Log.INFO, DEFAULT_TAG, message);
    }

    public static void i(String tag, String message) {
        log(Log.INFO, tag, message);
    }

    public static void i(String format, Object... args) {
        log(Log.INFO, DEFAULT_TAG, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        log(Log.INFO, tag, format, args);
    }

    public static void w(String message) {
        log(Log.WARN, DEFAULT_TAG, message);
    }

    public static void w(String tag, String message) {
        log(Log.WARN, tag, message);
    }

    public static void w(String format, Object... args) {
        log(Log.WARN, DEFAULT_TAG, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        log(Log.WARN, tag, format, args);
    }

    public static void e(String message) {
        log(Log.ERROR, DEFAULT_TAG, message);
    }

    public static void e(String tag, String message) {
        log(Log.ERROR, tag, message);
    }

    public static void e(String format, Object... args) {
        log(Log.ERROR, DEFAULT_TAG, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        log(Log.ERROR, tag, format, args);
    }

    private static void log(int priority, String tag, String format, Object... args) {
        String message = format;
        // Formatting is tried only with a non-null format and at least one argument, so a message
        // containing "%" with no arguments prints literally. A mismatched pattern, e.g. "%d" given
        // a String, throws an IllegalFormatException, which is caught here so the raw pattern is
        // logged.
        if (format != null && args != null && args.length > 0) {
            try {
                message = String.format(format, args);
            } catch (RuntimeException e) {
                message = format;
            }
        }
        // A null tag falls back to DEFAULT_TAG, and String.valueOf turns a null message into the
        // text "null".
        Log.println(priority, tag == null ? DEFAULT_TAG : tag, String.valueOf(message));
    }
}
