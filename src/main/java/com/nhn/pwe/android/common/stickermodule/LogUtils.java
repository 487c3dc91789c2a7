/*
 * Wraps Android logging behind an on/off switch and a fixed tag, formatting messages only when
 * logging is enabled; the five level methods each pass their priority to log.
 */
package com.nhn.pwe.android.common.stickermodule;

import android.util.Log;

public class LogUtils {
    /**
     * Off by default, so nothing is printed until setLogEnabled(true) is called.
     */
    private boolean printLog = false;
    private String LOGTAG = "PWEStickerManager";

    public LogUtils(String logTag) {
        this.LOGTAG = logTag;
    }

    public void setLogEnabled(boolean printLog) {
        this.printLog = printLog;
    }

    public void log(int priority, String format, Object... args) {
        if (printLog) {
            // If the format and arguments don't match, for example "%d" given a String,
            // String.format throws and the raw format string is logged at ERROR instead, so a bad
            // log call never escapes as an exception.
            try {
                Log.println(priority, LOGTAG, String.format(format, args));
            } catch (Exception e) {
                Log.println(Log.ERROR, LOGTAG, "Format error: " + format);
            }
        }
    }

    public void e(String format, Object... args) {
        log(android.util.Log.ERROR, format, args);
    }

    public void w(String format, Object... args) {
        log(android.util.Log.WARN, format, args);
    }

    public void i(String format, Object... args) {
        log(android.util.Log.INFO, format, args);
    }

    public void d(String format, Object... args) {
        log(android.util.Log.DEBUG, format, args);
    }

    public void v(String format, Object... args) {
        log(android.util.Log.VERBOSE, format, args);
    }
}
