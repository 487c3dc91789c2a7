// Stand-in for the crash-log SDK's NeloLog: writes the reports to the device log instead of a log server.
package com.nhncorp.nelo2.android;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each report becomes one logcat line under the tag "NeloLog", with the log type, the source and
 * the custom fields put before it.
 */
public class NeloLog {

    private static final String TAG = "NeloLog";

    private static String logType = "nelo2-log";
    private static String logSource = "";
    private static final Map<String, String> customMessage = new LinkedHashMap<String, String>();

    /**
     * This stub opens no connection: the server, port and context are only logged or ignored, and
     * no report leaves the device.
     */
    public static void init(Context context, String reportServer, int serverPort, String appId, String appVersion) {
        Log.i(TAG, "init " + appId + " " + appVersion + " (reports stay on the device, not sent to " + reportServer
                + ":" + serverPort + ")");
    }

    public static void initWithInstanceName(String instanceName, Context context, String reportServer, int serverPort,
            String appId, String appVersion) {
        Log.i(TAG, "[" + instanceName + "] init " + appId + " " + appVersion);
    }

    public static void setSendInitLog(String instanceName, boolean sendInitLog) {
        Log.d(TAG, "[" + instanceName + "] send init log : " + sendInitLog);
    }

    public static void setNeloSendMode(String instanceName, NeloSendMode sendMode) {
        Log.d(TAG, "[" + instanceName + "] send mode : " + sendMode);
    }

    public static synchronized void setLogType(String type) {
        logType = type;
    }

    public static synchronized void setLogSource(String source) {
        logSource = source;
    }

    public static synchronized void putCustomMessage(String key, String value) {
        customMessage.put(key, value);
    }

    public static synchronized void clearCustomMessage() {
        customMessage.clear();
    }

    public static void debug(String errorCode, String message) {
        report(Log.DEBUG, errorCode, message);
    }

    public static void info(String errorCode, String message) {
        report(Log.INFO, errorCode, message);
    }

    public static void warn(String errorCode, String message) {
        report(Log.WARN, errorCode, message);
    }

    public static void error(String errorCode, String message) {
        report(Log.ERROR, errorCode, message);
    }

    public static void fatal(String errorCode, String message) {
        report(Log.ASSERT, errorCode, message);
    }

    /**
     * Unlike report, this line carries no log type, source or custom fields, and nothing is sent.
     */
    public static void crashWithInstanceName(String instanceName, Throwable throwable, String errorCode, String message) {
        Log.e(TAG, "[" + instanceName + "] crash " + errorCode + " : " + message, throwable);
    }

    private static synchronized void report(int priority, String errorCode, String message) {
        Log.println(priority, TAG, logType + "|" + logSource + "|" + customMessage + "|" + errorCode + " : " + message);
    }
}
