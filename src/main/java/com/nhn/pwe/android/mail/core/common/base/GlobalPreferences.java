/*
 * Keeps app-wide settings in one private SharedPreferences file. Passcode calls are delegated to a
 * PasscodePreferencesHelper built over that same file. Timestamps and the version read 0 when
 * never written. The attachment download path falls back to the public Downloads directory, and
 * that fallback is stored on first read. The last translation target is saved as a bare language
 * code and mapped back to one of four fixed locales.
 */
package com.nhn.pwe.android.mail.core.common.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.nhn.pwe.android.mail.core.passcode.PasscodePreferencesHelper;

import java.io.File;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * 어플리케이션에서 공통으로 사용할 preference 설정 클래스.
 * 최대한 용도별로 분리되어야 하며, 그렇게 설계되어 있음.
 */
public class GlobalPreferences {

	/**
	 * These strings are the stored file and key names; changing one makes earlier saved values
	 * unreachable.
	 */
	private final static String GLOBAL_PREFERENCE_NAME = "mailAppGlobalPreferences";
	private final static String KEY_LAST_SPLASH_TIME = "keyLastSplashTime";
	private final static String KEY_LAST_CHECK_APP_USE_PERMISSION_TIME = "keyLastCheckAppUsePermissionTime";
	private final static String KEY_ATTACH_DOWNLOAD_PATH = "keyAttachDownloadPath";
	private final static String KEY_NPUSH_TOKEN_ID = "keyNPushTokenId";
	private final static String KEY_CURRENT_VERSION = "keyCurrentVersion";
	private final static String KEY_LAST_TRANSLATION_DEST = "keyLastTranslationDest";

	private SharedPreferences globalPreferences;
	private PasscodePreferencesHelper passcodePreferencesHelper;

	public GlobalPreferences(Context appContext) {
		globalPreferences = appContext.getSharedPreferences(GLOBAL_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// The helper gets the same SharedPreferences instance, so passcode entries share this
		// file.
		passcodePreferencesHelper = new PasscodePreferencesHelper(globalPreferences);
	}

	public long getLastSplashTime() {
		return globalPreferences.getLong(KEY_LAST_SPLASH_TIME, 0);
	}

	public void setLastSplashTime(long splashTimeInMill) {
		globalPreferences.edit().putLong(KEY_LAST_SPLASH_TIME, splashTimeInMill).apply();
	}

	public boolean isPasscodeEnabled() {
		return passcodePreferencesHelper.isPasscodeEnabled();
	}

	public void setPasscodeEnabled(boolean enabled) {
		passcodePreferencesHelper.setPasscodeEnabled(enabled);
	}

	public boolean checkPasscode(String inputPasscode) {
		return passcodePreferencesHelper.checkPasscode(inputPasscode);
	}

	public boolean changePasscode(String inputPasscode) {
		return passcodePreferencesHelper.changedPasscode(inputPasscode);
	}

	public void migratePasscodeIfNeed() {
		passcodePreferencesHelper.migrateIfNeed();
	}

	public void deletePasscode(){
		passcodePreferencesHelper.deletePasscode();
	}

	public long getLastCheckAppUsePermissionTime() {
		// Returns 0 when never set, which is also the value initLastCheckAppUsePermissionTime
		// writes, so a reset and a fresh install read alike.
		long time = globalPreferences.getLong(KEY_LAST_CHECK_APP_USE_PERMISSION_TIME, 0);
		return time;
	}

	public void setLastCheckAppUsePermissionTime() {
		// Stores the current wall-clock time in milliseconds.
		globalPreferences.edit().putLong(KEY_LAST_CHECK_APP_USE_PERMISSION_TIME, System.currentTimeMillis()).apply();
	}

	public void initLastCheckAppUsePermissionTime() {
		globalPreferences.edit().putLong(KEY_LAST_CHECK_APP_USE_PERMISSION_TIME, 0).apply();
	}

	public String getAttachDownloadPath() {
		// 첨부 다운로드 경로가 없다면 기본 다운로드 받는 경로를 사용한다.
		String attachDownloadPath = globalPreferences.getString(KEY_ATTACH_DOWNLOAD_PATH, "");
		// Covers both a missing key and a stored empty string.
		if (StringUtils.isEmpty(attachDownloadPath)) {
			File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			attachDownloadPath = downloadDir.getPath();
			// The fallback is saved, so later calls return this stored path without asking
			// Environment again.
			globalPreferences.edit().putString(KEY_ATTACH_DOWNLOAD_PATH, attachDownloadPath).apply();
		}
		return attachDownloadPath;
	}

	public void changeAttachDownloadPath(String downloadPath) {
		globalPreferences.edit().putString(KEY_ATTACH_DOWNLOAD_PATH, downloadPath).apply();
	}

	public void setCurrentVersion(int currentVersion) {
		// Uses commit, which writes synchronously, unlike the apply calls elsewhere; its boolean
		// result is not checked.
		globalPreferences.edit().putInt(KEY_CURRENT_VERSION, currentVersion).commit();
	}

	public int getCurrentVersion() {
		return globalPreferences.getInt(KEY_CURRENT_VERSION, 0);
	}

	public Locale getLastTranslationDest() {
		String lastTranslationDestLang = globalPreferences.getString(KEY_LAST_TRANSLATION_DEST, null);

		Locale locale = null;
		// Returns null when nothing is stored or the code is not one of the four mapped languages.
		if (!StringUtils.isEmpty(lastTranslationDestLang)) {
			locale = getLocaleByLanguageCode(lastTranslationDestLang);
		}
		return locale;
	}

	public void setLastTranslationDest(Locale locale) {
		// Only the language is kept and the country is dropped; Locale.US is stored as "en", and a
		// null locale throws here.
		globalPreferences.edit().putString(KEY_LAST_TRANSLATION_DEST, locale.getLanguage()).apply();
	}

	/**
	 * Matches case-insensitively against the languages of KOREA, US, JAPAN and CHINA ("ko", "en",
	 * "ja", "zh"). "EN" gives Locale.US, and a saved Locale.UK, also stored as "en", comes back as
	 * Locale.US. Any other code gives null.
	 */
	private Locale getLocaleByLanguageCode(String languageCode) {
		Locale locale = null;
		if (StringUtils.equalsIgnoreCase(Locale.KOREA.getLanguage(), languageCode)) {
			locale = Locale.KOREA;
		} else if (StringUtils.equalsIgnoreCase(Locale.US.getLanguage(), languageCode)) {
			locale = Locale.US;
		} else if (StringUtils.equalsIgnoreCase(Locale.JAPAN.getLanguage(), languageCode)) {
			locale = Locale.JAPAN;
		} else if (StringUtils.equalsIgnoreCase(Locale.CHINA.getLanguage(), languageCode)) {
			locale = Locale.CHINA;
		}
		return locale;
	}
}
