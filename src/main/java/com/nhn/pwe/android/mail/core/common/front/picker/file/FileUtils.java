/*
 * Formats byte counts with 1024-based units, and millisecond timestamps as date-time text, for
 * display.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.file;

import android.text.format.DateFormat;

public class FileUtils {

    private static final long TB = 1024L * 1024 * 1024 * 1024;
    private static final long GB = 1024L * 1024 * 1024;
    private static final long MB = 1024L * 1024;
    private static final long KB = 1024L;

    /**
     * @param size byte 단위의 파일 크기
     * @return 단위가 포함된 파일 크기 문자열
     */
    public static String formatSize(long size) {

        // Divisors run from largest to smallest, and the first one not above size wins. For
        // example, 1536 bytes gives "1.5 KB" and 500 bytes gives "500.0 B".
        long[] dividers = new long[] { TB, GB, MB, KB, 1 };
        String[] units = new String[] { "TB", "GB", "MB", "KB", "B" };

        if (size < 0) {
            throw new IllegalArgumentException("Invalid file size: " + size);
        }
        // Zero returns "0MB", with no space or decimal, unlike every other result.
        if (size == 0) {
            return "0MB";
        }

        String result = null;
        for (int i = 0; i < dividers.length; i++) {
            long divider = dividers[i];
            if (size >= divider) {
                result = format(size, divider, units[i]);
                break;
            }
        }
        return result;
    }

    private static String format(long size, long divider, String unit) {
        // String.format without a Locale uses the default locale, so the decimal separator can
        // vary.
        return String.format("%.1f %s", (double) size / divider, unit);
    }

    public static CharSequence formatDate(long milliseconds) {
        return DateFormat.format("yyyy-MM-dd HH:mm:ss", milliseconds);
    }
}
