/*
 * Deletes leftover app data in one background job. It removes database files in the app's
 * databases directory, cache files whose names start with "body", and shared-preference files
 * ending in "MailActivity.xml". The constructor builds the directory paths once from the package
 * name, and sweep hands the three deletions to the given executor in that order. Each deletion
 * step catches and logs its own exception, so a failure in one does not stop the next.
 */
package com.nhn.pwe.android.mail.core.common.migration;

import android.content.Context;

import com.nhn.pwe.log.PWELog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.ExecutorService;

import org.apache.commons.lang3.StringUtils;

public class DataFileSweeper {
	private static final String TAG = DataFileSweeper.class.getSimpleName();

	private final String databaseBaseDir ;
	private final String preferencesFile;
	private final Context context;


	public DataFileSweeper(Context context) {
		this.context = context;
		this.databaseBaseDir = "/data/data/" + context.getPackageName() + "/databases/";
		this.preferencesFile = "/data/data/" + context.getPackageName() + "/shared_prefs/";
	}

	public void sweep(ExecutorService executorService) {
		PWELog.debug(TAG, "sweep job run!");
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				deleteDatabaseFiles();
				deleteCacheFiles();
				deletePreferencesFile();
			}
		});
	}

	private void deleteDatabaseFiles() {
		try {
			File baseDir = new File(databaseBaseDir);
			File[] files = baseDir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					// Anything starting with "webview" is kept. Otherwise the filter matches names
					// ending in .db, .db-journal or db_att, or starting with preferences_storage.
					// For example, mail.db is deleted but webview.db is kept.
					return !StringUtils.startsWith(filename, "webview")
							&& (filename.endsWith(".db") || filename.endsWith(".db-journal") || filename.endsWith("db_att") ||
							filename.startsWith("preferences_storage"));
				}
			});

			deleteFiles(files);
		} catch (Exception e) {
			PWELog.error(TAG, "database file sweep failed", e);
		} 
	}

	private void deleteCacheFiles() {
		try {
			File baseDir = context.getCacheDir();
			File[] files = baseDir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return StringUtils.startsWith(filename, "body");
				}
			});

			deleteFiles(files);
		} catch (Exception e) {
			PWELog.error(TAG, "cache file sweep failed", e);
		}
	}

	private void deletePreferencesFile() {
		try {
			File baseDir = new File(preferencesFile);
			File[] files = baseDir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return StringUtils.endsWith(filename, "MailActivity.xml");
				}
			});

			deleteFiles(files);
		} catch (Exception e) {
			PWELog.error(TAG, "preferences file sweep failed", e);
		}
	}

	/**
	 * listFiles gives null when the directory does not exist; iterating it then throws, and the
	 * calling delete method catches and logs that exception.
	 */
	private void deleteFiles(File[] files) {
		for (File file : files) {
			if (file.canWrite()) {
				boolean isDeleted = false;
				if (file.isFile()) {
					isDeleted = file.delete();
				} else if (file.isDirectory()) {
					isDeleted = deleteDirectory(file);
				}
				PWELog.debug(TAG, "delete file path = {}, deleted = {}", file.getAbsolutePath(), isDeleted);
			}
		}
	}

	/**
	 * Deletes children before the directory itself, because File.delete fails on a non-empty
	 * directory. The returned value reports only whether the top directory was removed, not its
	 * contents.
	 */
	private static boolean deleteDirectory(File file) {
		boolean isDeleted = false;
		if (file.canWrite()) {
			for (File sub : file.listFiles()) {
				if (sub.isDirectory()) {
					deleteDirectory(sub);
				} else {
					boolean isSubDeleted = sub.delete();
					PWELog.debug(TAG, "delete sub file path = {}, deleted = {}", sub.getAbsolutePath(), isSubDeleted);
				}
			}
			isDeleted = file.delete();
		}
		return isDeleted;
	}
}
