/*
 * Routes log lines to logcat and to a per-session file in the app cache directory, and, once the
 * remote client is set up, sends NeloLog events and uploads earlier session files. init opens a
 * fresh writer that println feeds through filePrintln, and the longer init overloads also set up
 * NeloLog and the flag that neloLog and upload check. All state is static and shared, so init must
 * run before file logging, clearing or uploading. Uploading runs on a background thread, skips the
 * current session's file and deletes each file it reads through.
 */
package com.nhn.pwe.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.nhncorp.nelo2.android.NeloLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class PWELog {
	/**
	 * These values equal the android.util.Log priority constants, so either set can be passed to
	 * println or the level setters.
	 */
	public static final int ASSERT = 7;
	public static final int DEBUG = 3;
	public static final int ERROR = 6;
	public static final int INFO = 4;
	public static final int VERBOSE = 2;
	public static final int WARN = 5;

	private static final String LOG_TAG = PWELog.class.getSimpleName();

	/**
	 * Dashless random UUID naming the current session's log file; upload compares file names
	 * against it to skip the live file.
	 */
	private static String currentSessionUuid = null;
	private static String cachedir = null;
	private static SimpleDateFormat df;
	private static PrintWriter currentSessionWriter = null;
	private static boolean neloInitialized = false;
	private static Thread uploadThread = null;

	/**
	 * Thresholds checked separately by println: a message reaches each sink only if its priority
	 * is at least that sink's level.
	 */
	private static int ddmsLogLevel = Log.VERBOSE;
	private static int fileLogLevel = Log.VERBOSE;

	private PWELog() {
	}

	/**
	 * Starts a new session, so calling it again switches logging to a new file.
	 */
	public static void init(Context context) {

		// Generate session uuid.
		currentSessionUuid = UUID.randomUUID().toString()
				.replace("-", "");

		cachedir = context.getCacheDir().getAbsolutePath() + "/pwelogmanager";
		File f = new File(cachedir);
		// mkdirs returns false when the directory already exists, so the message appears only on
		// first creation.
		if (f.mkdirs()) {
			Log.i(LOG_TAG, "Log directory created: " + cachedir);
		}

		String logfile = cachedir + "/" + currentSessionUuid + ".log";
		Log.i(LOG_TAG, "Current logfile: " + logfile);
		FileWriter outFile = null;
		// Closes the previous session's writer so a repeated init does not leave it open.
		if (currentSessionWriter != null) {
			currentSessionWriter.close();
		}
		try {
			outFile = new FileWriter(logfile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If the file could not be opened, the writer stays null and filePrintln silently skips
		// file output.
		currentSessionWriter = outFile != null ? new PrintWriter(outFile) : null;
		PWELog.println(Log.INFO, LOG_TAG, "Session started.");
	}

	public static void init(Context context, String reportServer,
			int serverPort, String appCode, String appVersion) {
		init(context);

		// Initialize NELO
		NeloLog.init(context, reportServer, serverPort, appCode, appVersion);
		NeloLog.setLogSource("PWELogManager");
		neloInitialized = true;

	}

	public static void init(Context context, String appCode) {
		String versionName = "Unknown";
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);

			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Falls back to "Unknown" as the version when package info cannot be read.
		init(context, "log-collector.example", 10006, appCode, versionName);
	}

	public static class SessionLogUploadTask implements Runnable {

		@Override
		public void run() {
			// Clearing the field lets a later uploadSessionLogs start a fresh thread reference.
			upload(cachedir);

			// release thread
			PWELog.uploadThread = null;
		}
	}

	public static void uploadSessionLogs() {
		uploadThread = new Thread(new SessionLogUploadTask());
		uploadThread.start();
	}

	public static void clearSessionLogs() {
		File folder = new File(cachedir);
		File[] listOfFiles = folder.listFiles();
		for (File logfileToDelete : listOfFiles) {
			if (logfileToDelete.isFile()) {
				logfileToDelete.delete();
			}
		}
	}

	public static void clearOldLogs(int excludingDays) {
		// Cutoff is now minus whole days in milliseconds, e.g. excludingDays 7 gives now -
		// 604,800,000 ms; only plain files modified before it are deleted.
		long untime = System.currentTimeMillis() - (86400000L * excludingDays);
		File folder = new File(cachedir);
		File[] listOfFiles = folder.listFiles();
		for (File logfileToDelete : listOfFiles) {
			if (logfileToDelete.isFile()
					&& logfileToDelete.lastModified() < untime) {
				Log.i(LOG_TAG, "Deleting " + logfileToDelete.getAbsolutePath()
						+ ", timestamp " + logfileToDelete.lastModified()
						+ " is older than " + untime);

				logfileToDelete.delete();
			}
		}
	}
	
	
	
	
	/**
	 * Returns the logcat result when the logcat level passes, otherwise 0; file output does not
	 * affect the return value.
	 */
	public static int println(int priority, String tag, String msg) {

		int result = 0;

		if (priority >= ddmsLogLevel) {
			result = android.util.Log.println(priority, tag, msg);
		}

		if (priority >= fileLogLevel) {
			filePrintln(priority, tag, msg);
		}

		return result;
	}

	public static int println(int priority, String tag, String template,
			Object... args) {

		int result = 0;

		// Formatting is done only when at least one sink will accept the message.
		if (priority >= ddmsLogLevel || priority >= fileLogLevel) {
			if (args != null) {
				for (Object object : args) {
					// Each argument replaces the next "{}" in order, with quoteReplacement keeping
					// "$" and "\" literal. For example, "a {} b {}" with (1, null) becomes "a 1 b
					// (null)". Surplus arguments are ignored and unmatched "{}" stay as written.
					template = template.replaceFirst("\\{\\}", java.util.regex.Matcher.quoteReplacement(
							object != null ? object.toString() : "(null)"));
				}
			}

			result = println(priority, tag, template);
		}

		return result;
	}

	public static int debug(String tag, String template, Object... args) {
		return println(Log.DEBUG, tag, template, args);
	}

	public static int debug(String tag, String msg) {
		return println(Log.DEBUG, tag, msg);
	}

	public static int info(String tag, String template, Object... args) {
		return println(Log.INFO, tag, template, args);
	}

	public static int info(String tag, String msg) {
		return println(Log.INFO, tag, msg);
	}

	public static int warn(String tag, String template, Object... args) {
		return println(Log.WARN, tag, template, args);
	}

	public static int warn(String tag, String msg) {
		return println(Log.WARN, tag, msg);
	}

	public static int error(String tag, String template, Object... args) {
		return println(Log.ERROR, tag, template, args);
	}

	public static int error(String tag, String msg) {
		return println(Log.ERROR, tag, msg);
	}

	public static void neloLog(String logType,
			Map<String, String> customMessage, int loglevel,
			String errorCode, String message) {

		// Does nothing until a NeloLog init overload has run.
		if (neloInitialized) {
			NeloLog.setLogType(logType);
			// Custom fields are cleared before and after sending so values from one call never
			// ride along with another.
			NeloLog.clearCustomMessage();
			if (customMessage != null) {
				for (Map.Entry<String, String> entry : customMessage.entrySet()) {
					NeloLog.putCustomMessage(entry.getKey(), entry.getValue());
				}
			}

			switch (loglevel) {
			case Log.DEBUG:
				NeloLog.debug(errorCode, message);
				break;

			case Log.INFO:
				NeloLog.info(errorCode, message);
				break;

			case Log.WARN:
				NeloLog.warn(errorCode, message);
				break;

			case Log.ERROR:
				NeloLog.error(errorCode, message);
				break;

			case Log.ASSERT:
				NeloLog.fatal(errorCode, message);
				break;

			// Verbose and other levels have no remote mapping, so they are only reported to
			// logcat.
			default:
				Log.w(LOG_TAG, "Unknown loglevel " + loglevel
						+ " for NELO2. No remote log will recorded.");
				break;
			}

			NeloLog.clearCustomMessage();
		}
	}

	public static void neloLog(int loglevel, String errorCode, String message) {
		neloLog("nelo2-log", null, loglevel, errorCode, message);
	}

	public static void neloDebug(String errorCode, String message) {
		neloLog(Log.DEBUG, errorCode, message);
	}

	public static void neloInfo(String errorCode, String message) {
		neloLog(Log.INFO, errorCode, message);
	}

	public static void neloWarn(String errorCode, String message) {
		neloLog(Log.WARN, errorCode, message);
	}

	public static void neloError(String errorCode, String message) {
		neloLog(Log.ERROR, errorCode, message);
	}

	public static void setLogLevel(int logLevel) {
		ddmsLogLevel = logLevel;
		fileLogLevel = logLevel;
	}

	public static void setDdmsLogLevel(int logLevel) {
		ddmsLogLevel = logLevel;
	}

	public static void setFileLogLevel(int logLevel) {
		fileLogLevel = logLevel;
	}

	private static void upload(String dirToUpload) {
		// Without the remote client nothing is sent and the files stay on disk.
		if (!neloInitialized) {
			return;
		}
		Log.i(LOG_TAG, "========== Starting session log upload ==========");
		File sourceFolder = new File(dirToUpload);
		File[] listOfFiles = sourceFolder.listFiles();
		for (File logfileToUpload : listOfFiles) {
			try {
				if (logfileToUpload.isFile()) {
					String logname = logfileToUpload.getName()
							.replace(".log", "");
					if (logname.equals(currentSessionUuid)) {
						// Skip current session log file.
						continue;
					}

					Log.i(LOG_TAG, "Logfile: " + logname + ", size: "
							+ logfileToUpload.length());

					BufferedReader br = new BufferedReader(
							new InputStreamReader(new FileInputStream(
									logfileToUpload)));

					StringBuilder mergedLine = new StringBuilder();

					Map<String, String> logCustomMessage = new HashMap<String, String>();
					logCustomMessage.put("sessionid", logname);

					// Chunks are sent once the buffer reaches 20,480 chars. For example, 101-char
					// lines (including the newline) trigger chunk 1 after 203 lines at 20,503
					// chars.
					int sequence = 0, totalsize = 0;
					String line;
					while ((line = br.readLine()) != null) {
						mergedLine.append(line);
						mergedLine.append("\n");

						if (mergedLine.length() >= 20 * 1024) {
							totalsize += mergedLine.length();
							logCustomMessage.put("sequence",
									String.valueOf(++sequence));
							neloLog("session-log", logCustomMessage,
									Log.DEBUG, "session-log",
									mergedLine.toString());
							mergedLine = new StringBuilder();
						}

						// A send is the only thing that raises sequence, and it empties the
						// buffer, so the loop stops with nothing pending. Lines after the 25th
						// chunk are not sent, yet the file is still deleted below.
						if (sequence >= 25) {
							// Limit maximum log split. 500kb at once.
							break;
						}
					}
					br.close();

					// The final partial chunk takes the next sequence number so the pieces can be
					// ordered by the sessionid and sequence fields.
					if (mergedLine.length() > 0) {
						// remaining characters;
						totalsize += mergedLine.length();
						logCustomMessage.put("sequence",
								String.valueOf(++sequence));
						neloLog("nelo2-log", logCustomMessage, Log.DEBUG,
								"session-log", mergedLine.toString());
						Log.i(LOG_TAG, "Transmitted : " + mergedLine.toString());
					}

					Log.i(LOG_TAG, "Session log transfered: " + totalsize
							+ " bytes, " + sequence + " chunks.");

					logfileToUpload.delete();
				}
			} catch (IOException e) {
				// The file is left in place if reading fails.
			}
		}
		Log.i(LOG_TAG, "========== Log upload finished ==========");
	}

	private static void filePrintln(int priority, String tag, String msg) {

		// Priorities outside 2..7 are written with an empty level field.
		String level = "";

		switch (priority) {
		case Log.VERBOSE:
			level = "VERBOSE";
			break;

		case Log.DEBUG:
			level = "DEBUG";
			break;

		case Log.INFO:
			level = "INFO";
			break;

		case Log.WARN:
			level = "WARN";
			break;

		case Log.ERROR:
			level = "ERROR";
			break;

		case Log.ASSERT:
			level = "FATAL";
			break;

		default:
			break;
		}

		if (currentSessionWriter != null) {
			
			// Each file line has the form timestamp|LEVEL|tag|msg.
			String log = getTimestamp() + "|" + level + "|" + tag + "|" + msg; 
			currentSessionWriter.append(log + "\n");

			// checkError also flushes the PrintWriter, so each line is pushed to the file as it is
			// written.
			if (currentSessionWriter.checkError()) {
				Log.e(LOG_TAG, "Write error occured");
			}

		}
	}

	private static String getTimestamp() {

		// The formatter is created lazily on first use and uses the device's default time zone.
		if (df == null)
			df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		return df.format(new Date());
	}
}
