/*
 * Wraps android.util.Log behind two switches and copies some lines to a daily text file on
 * external storage. The debug, verbose, warn and error methods print only when DEBUG_MODE is set.
 * The v, d, i, w and e methods print when isDebugMode() agrees, and d, i, w and e also hand the
 * line to writeLogToFile. File writes run on one prestarted worker that drains the static queue,
 * so they leave the caller's thread and are written in the order they were queued.
 */
package com.nhn.nni;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Logger {

	public static boolean DEBUG_MODE = false;

	private static final int THREAD_POOL_SIZE = 1;

	/**
	 * Single worker with an unbounded queue. writeLogToFile offers tasks straight to the queue
	 * instead of calling execute(), so only an already running core thread ever takes them.
	 */
	private static ThreadPoolExecutor excutor = null;
	private static BlockingQueue<Runnable> queue = null;

	static {
		queue = new LinkedBlockingQueue<Runnable>();
		excutor = new ThreadPoolExecutor(THREAD_POOL_SIZE, THREAD_POOL_SIZE, 30L, TimeUnit.SECONDS, queue);
		// Threads are normally started by execute(). Without this call no worker would exist, and
		// queued writes would never run.
		excutor.prestartAllCoreThreads();
	}

	/**
	 * True when DEBUG_MODE is set or the cached client type is REAL_DEBUG, BETA or ALPHA. REAL, or
	 * a type not yet loaded through NNIConstant.getClientType, gives false.
	 */
	static boolean isDebugMode() {
		if (DEBUG_MODE) {
			return true;
		} else if (NNIConstant.CLIENT_TYPE != null) {
			switch (NNIConstant.CLIENT_TYPE) {
				case REAL_DEBUG:
				case BETA:
				case ALPHA:
					return true;
				default:
					return false;
			}
		} else {
			return false;
		}
	}

	public static void debug(String s) {
		if (DEBUG_MODE) {
			Log.d(NNIConstant.TAG, formatLog(s));
		}
	}

	public static void verbose(String s) {
		if (DEBUG_MODE) {
			Log.v(NNIConstant.TAG, formatLog(s));
		}
	}

	public static void warn(String s) {
		if (DEBUG_MODE) {
			Log.w(NNIConstant.TAG, formatLog(s));
		}
	}

	public static void error(String s) {
		if (DEBUG_MODE) {
			Log.e(NNIConstant.TAG, formatLog(s));
		}
	}

	/**
	 * Goes through error(String), so this prints only when DEBUG_MODE is set, with a fixed prefix,
	 * the message and the stack trace.
	 */
	public static void error(String s, Throwable t) {
		error("[GCMBaseIntentService] " + s + "\n" + getStringFromThrowable(t));
	}


	/**
	 * Verbose
	 * <p/>
	 * ClientType이 real인 경우는 출력하지 않으며, 그외에는 출력한다.
	 */
	public static void v(String msg) {
		if (isDebugMode()) {
			Log.v(NNIConstant.TAG, formatLog(msg));
		}
	}

	/**
	 * Debug
	 * <p/>
	 * ClientType이 real인 경우는 출력하지 않으며, 그외에는 출력한다.
	 */
	public static void d(String tag, String msg) {
		// Example: in a debug build, d("tag", "x") logs the formatted line under tag and appends
		// "[D]" followed by that same line to the file.
		if (isDebugMode()) {
			msg = formatLog(msg);
			Log.d(tag, msg);
			writeLogToFile("[D]" + msg);
		}
	}

	public static void d(String msg) {
		d(NNIConstant.TAG, msg);
	}

	/**
	 * Info
	 * <p/>
	 * ClientType이 real인 경우는 출력하지 않으며, 그외에는 출력한다.
	 */
	public static void i(String msg) {
		if (isDebugMode()) {
			msg = formatLog(msg);
			Log.i(NNIConstant.TAG, msg);
			writeLogToFile("[I]" + msg);
		}
	}

	/**
	 * Info
	 * <p/>
	 * ClientType과 상관 없이 항상 출력한다.
	 */
	public static void m(String TAG, String msg) {
		Log.i(TAG, msg);
	}

	/**
	 * Warn
	 * <p/>
	 * ClientType이 real인 경우는 출력하지 않으며, 그외에는 출력한다.
	 */
	public static void w(String msg) {
		if (isDebugMode()) {
			msg = formatLog(msg);
			Log.w(NNIConstant.TAG, msg);
			writeLogToFile("[W]" + msg);
		}
	}

	/**
	 * Error
	 * <p/>
	 * ClientType이 real인 경우는 출력하지 않으며, 그외에는 출력한다.
	 */
	public static void e(String msg) {
		if (isDebugMode()) {
			msg = formatLog(msg);
			Log.e(NNIConstant.TAG, msg);
			writeLogToFile("[E]" + msg);
		}
	}

	public static void e(Throwable e) {
		Logger.e(getStringFromThrowable(e));
	}

	public static void e(String msg, Throwable e) {
		Logger.e(msg + "\n" + getStringFromThrowable(e));
	}

	/**
	 * Renders the full stack trace, including causes, into a String. e must be non-null, since
	 * printStackTrace is called on it.
	 */
	public static String getStringFromThrowable(Throwable e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		return sw.toString();
	}

	static void writeLogToFile(final String message) {
		// Storage state is checked when the task is queued. The task itself still returns without
		// writing if the directory cannot be created.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			queue.offer(new Runnable() {
				@Override
				public void run() {
					File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "NNI");
					if (root.canWrite() == false) {
						root.mkdirs();
					}
					if (root.isDirectory() == false) {
						return;
					}

					// Lines go into a nested NNI directory inside the first one, and its
					// writability is checked again before the file is opened.
					root = new File(root.getAbsolutePath(), "NNI");
					if (root.canWrite() == false) {
						root.mkdirs();
					}
					if (root.canWrite()) {
						SimpleDateFormat sdf = new SimpleDateFormat("_yyyy_MM_dd");
						// One file per device model per day, named MODEL plus the _yyyy_MM_dd
						// stamp plus .txt. Append mode lets every task that day add to the same
						// file.
						File outFile = new File(root, Build.MODEL + sdf.format(new Date()) + ".txt");
						try {
							FileOutputStream fos = new FileOutputStream(outFile, true);
							try {
								fos.write((message + "\n").getBytes());
							} finally {
								fos.close();
							}
						} catch (IOException e) {
							Log.e(NNIConstant.TAG, "Could not write filen", e);
						}
					}

				}
			});
		}
	}

	public static String formatLog(String log) {
		// A new formatter is created on each call because SimpleDateFormat instances must not be
		// shared between threads. The result is time, thread id and message, e.g. 09:05:07.042 [1]
		// hello.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
		StringBuilder sb = new StringBuilder();
		sb.append(sdf.format(new Date()));
		sb.append(" [");
		sb.append(Thread.currentThread().getId());
		sb.append("] ");
		sb.append(log);
		return sb.toString();
	}

}
