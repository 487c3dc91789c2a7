/*
 * Converts between byte counts and human-readable size strings. It maps file names to MIME types
 * through MimeTypeMap, with a fixed hwp entry, and reports free space on /data in megabytes.
 */
package com.nhn.pwe.android.mail.core.common.utils;

import android.os.StatFs;
import android.webkit.MimeTypeMap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class FileUtils {

    public static final String APPLICATION_X_HWP = "application/x-hwp";
    public static final String HWP_EXT = "hwp";

    private static final long KB = 1024;

    private static final long MB = KB * KB;

    private static final long GB = MB * KB;

    private static final long TB = GB * KB;

    /**
     * The number and the unit must touch, e.g. 1.5MB. Because of the alternation order, 2KB
     * matches unit K, which is treated the same as KB.
     */
    private static final Pattern FILE_SIZE_PATTERN = Pattern.compile("(\\d+\\.*\\d*)(B|K|KB|MB|GB|TB)");

    public static String formatFileSize(long size) {
        final long[] dividers = new long[]{TB, GB, MB, KB, 1};

        final String[] units = new String[]{"TB", "GB", "MB", "KB", "B"};

        if (size < 0) {
            throw new IllegalArgumentException("Invalid file size: " + size);
        }

        if (size == 0) {
            return "0MB";
        }

        String result = null;
        // The dividers run from largest to smallest, so the first divider not above size picks the
        // unit: 1536 gives 1.5 KB and 500 gives 500.0 B.
        for (int i = 0; i < dividers.length; i++) {
            final long divider = dividers[i];
            if (size >= divider) {
                result = format(size, divider, units[i]);
                break;
            }
        }

        return result;
    }

    public static String formatFileSizeWithParentheses(long size) {
        return "(" + formatFileSize(size) + ")";
    }

    private static String format(long size, long divider, String unit) {
        final double result = divider > 1 ? (double) size / divider : size;
        // %.1f uses the default locale, so the decimal mark can be a comma.
        return String.format("%.1f %s", result, unit);
    }

    public static String getFileExtension(String fileName) {
        return FilenameUtils.getExtension(fileName);
    }

    public static String getMimeType(String filename) {
        String extension = getFileExtension(filename);
        if (StringUtils.isEmpty(extension)) {
            // When the name has no dot at all, lastIndexOf returns -1 and the whole name is used
            // as the extension.
            extension = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
            if (StringUtils.isEmpty(extension)) {
                return "";
            }
        } else if (StringUtils.equals(extension, HWP_EXT)) return APPLICATION_X_HWP;
        MimeTypeMap mime = MimeTypeMap.getSingleton();

        // The hwp check above is case sensitive, so HWP skips the fixed mapping and is looked up
        // here in lowercase.
        String mimeType = mime.getMimeTypeFromExtension(extension.toLowerCase());
        // Unknown extensions give an empty string rather than null.
        if (StringUtils.isEmpty(mimeType)) {
            mimeType = "";
        }
        return mimeType;
    }

    public static long unformatFileSize(String fileSizeStr) {
        final Matcher matcher = FILE_SIZE_PATTERN.matcher(fileSizeStr);

        double fileSize = 0.0;

        String fileUnit = null;
        // With no match, the size stays 0 and the unit null, so the else branch returns 0.
        if (matcher.find()) {
            fileSize = Double.parseDouble(matcher.group(1));
            fileUnit = matcher.group(2);
        }

        long returnSize = 0;

        if (StringUtils.equals(fileUnit, "B")) {
            returnSize = (long) fileSize;
        } else if (StringUtils.equals(fileUnit, "K") || StringUtils.equals(fileUnit, "KB")) {
            // Casting truncates toward zero: 1.5K gives 1536 and 0.3K gives 307.
            returnSize = (long) (fileSize * KB);
        } else if (StringUtils.equals(fileUnit, "MB")) {
            returnSize = (long) (fileSize * MB);
        } else if (StringUtils.equals(fileUnit, "GB")) {
            returnSize = (long) (fileSize * GB);
        } else if (StringUtils.equals(fileUnit, "TB")) {
            returnSize = (long) (fileSize * TB);
        } else {
            returnSize = (long) fileSize;
        }

        return returnSize;
    }

    public static long freeMemory() {
        StatFs statFs = new StatFs("/data");
        Integer availBlocks = statFs.getAvailableBlocks();
        Integer blockSize = statFs.getBlockSize();

        Integer megae = 1024 * 1024;

        // The products are computed in long, e.g. 262144 free blocks × 4096 bytes / 1048576 =
        // 1024, truncated to whole megabytes.
        return availBlocks.longValue() * blockSize.longValue() / megae.longValue();
    }
}
