/*
 * Keeps whether the passcode lock is on, and a SHA-256 hash of the passcode Base64-encoded without
 * line breaks, in the SharedPreferences it is given. The plain passcode is never stored:
 * changedPasscode hashes before saving, and checkPasscode hashes its input and compares the two
 * strings. Before reading, isPasscodeEnabled and checkPasscode run migrateIfNeed, which copies
 * settings from a legacy preferences file into this store and then deletes that file, so later
 * calls find nothing to migrate.
 */
package com.nhn.pwe.android.mail.core.passcode;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Base64;

import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import java.io.File;
import java.security.MessageDigest;

import org.apache.commons.lang3.StringUtils;

public class PasscodePreferencesHelper {

    private static final String KEY_PASSCODE_ENABLED = "keyPasscodeEnabled";
    private static final String KEY_ENCRYPTED_PASSCODE = "keyEncryptedPasscode";

    /**
     * Both keys live in this store; writes use apply, so reads see the new value at once while the
     * disk write happens in the background.
     */
    private SharedPreferences preferences;

    public PasscodePreferencesHelper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean isPasscodeEnabled() {

        migrateIfNeed();

        return preferences.getBoolean(KEY_PASSCODE_ENABLED, false);
    }

    public boolean checkPasscode(String plainPasscode) {

        migrateIfNeed();

        String currentEncryptedPasscode = preferences.getString(KEY_ENCRYPTED_PASSCODE, null);
        String newEncryptedPasscode = encryptPasscode(plainPasscode);

        // Equal inputs give equal SHA-256 digests, so comparing the encoded strings is enough;
        // "1234" matches only if the stored value was made from the same bytes.
        return StringUtils.equals(currentEncryptedPasscode, newEncryptedPasscode);
    }

    public void setPasscodeEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_PASSCODE_ENABLED, enabled).apply();
    }

    /**
     * plain passcode 를 입력하면 암호화한 뒤 preferences 에 저장한다.
     */
    public boolean changedPasscode(String plainPasscode) {

        String newEncryptedPasscode = encryptPasscode(plainPasscode);

        // A null hash, which encryptPasscode returns when hashing throws, leaves the stored value
        // untouched and returns false.
        return StringUtils.isEmpty(newEncryptedPasscode) ? false : changePasscodeWithoutEncryption(newEncryptedPasscode);
    }

    /**
     * encrypted passcode 를 별도 과정 없이 저장한다.
     */
    private boolean changePasscodeWithoutEncryption(String encryptedPasscode) {
        preferences.edit().putString(KEY_ENCRYPTED_PASSCODE, encryptedPasscode).apply();
        return true;
    }

    public void deletePasscode() {
        // Putting null for a key removes it from SharedPreferences, so a later checkPasscode reads
        // null as the stored value.
        preferences.edit().putString(KEY_ENCRYPTED_PASSCODE, null).apply();
    }

    /**
     * The 32 digest bytes always encode to 44 Base64 characters (11 groups of 4, one padding
     * sign), with no newline because of NO_WRAP.
     */
    private String encryptPasscode(String plainPasscode) {

        String encrypted = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(plainPasscode.getBytes());
            encrypted = Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encrypted;
    }

    /**
     * 구버전의 암호 설정이 남아 있으면 이를 체크해 migration 하는 함수.
     */
    public void migrateIfNeed() {

        // 구버전의 shared_prefs 위치에 preferences.pwepasscode.xml 이 존재 여부를 체크해서, 구버전의 보안암호 설정이
        // 존재하는지 체크한다.
        File sharedPrefsDir = buildFile(Environment.getDataDirectory().getAbsolutePath(),
                "data",
                ContextProvider.getApplication().getPackageName(),
                "shared_prefs");

        if (sharedPrefsDir.exists()) {

            File legacyPreferenceFile = new File(sharedPrefsDir, "preferences.pwepasscode.xml");
            if (legacyPreferenceFile.exists()) {

                NLog.d("Passcode", "Legacy passcode preference is discovered.");

                // 구버전의 preferences.pwepasscode 에 "preferences.pwepasscode_used" 와
                // "preferences.pwepasscode_value" 가 존재하고
                // 그 값이 true 와 비어있지 않은 값이면, Migration process 를 start 한다.
                SharedPreferences legacyPreference = ContextProvider.getApplication().getSharedPreferences("preferences.pwepasscode", Context.MODE_PRIVATE);

                boolean usePasscode = legacyPreference.getBoolean("preferences.pwepasscode_used", false);
                String encryptedPasscode = legacyPreference.getString("preferences.pwepasscode_value", null);

                // Only an enabled legacy lock with a non-empty value is carried over; otherwise
                // the file is still deleted below and the old setting is dropped.
                if (usePasscode && StringUtils.isNotEmpty(encryptedPasscode)) {

                    NLog.d("Passcode", "Legacy passcode is enabled. starting migration process ...");

                    // 구버전 preference 의 value 를 그대로 저장하면 되고,
                    setPasscodeEnabled(true);
                    // The value is stored unhashed, so checkPasscode matches it only if it is
                    // already in the Base64 SHA-256 form encryptPasscode produces; trim removes
                    // surrounding whitespace that would break the string comparison.
                    changePasscodeWithoutEncryption(encryptedPasscode.trim());

                    NLog.d("Passcode", "Legacy passcode migration done.");
                }

                NLog.d("Passcode", "Legacy passcode preference is removed.");

                // 그 후, preference 파일을 삭제하여 다시는 migraton 하지 않도록 한다.
                legacyPreferenceFile.delete();
            }
        }
    }

    /**
     * "/sdcard", "Download" => "/sdcard/Download"
     */
    private File buildFile(String... dirnameOrFilenameArray) {

        // Returns null when no parts are given.
        if (Utils.isEmpty(dirnameOrFilenameArray)) {
            return null;
        }

        final int dirnameOrFilenameCount = dirnameOrFilenameArray.length;

        final StringBuilder filePathBuilder = new StringBuilder();

        int dirnameOrFilenameIndex = 0;
        for (final String dirnameOrFilename : dirnameOrFilenameArray) {
            filePathBuilder.append(dirnameOrFilename);

            // The separator goes only between parts: "/data", "data", "app", "shared_prefs" become
            // "/data/data/app/shared_prefs", with no trailing separator.
            if (dirnameOrFilenameIndex < dirnameOrFilenameCount - 1) {
                filePathBuilder.append(File.separator);
            }

            dirnameOrFilenameIndex++;
        }

        return new File(filePathBuilder.toString());
    }


}
