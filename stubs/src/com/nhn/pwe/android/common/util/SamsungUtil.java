// Stand-in for the maker's SamsungUtil: the launcher badge broadcast and a short vibration.
package com.nhn.pwe.android.common.util;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

public class SamsungUtil {

    /**
     * Sends the badge-count broadcast that Samsung launchers read; other launchers ignore it.
     */
    public static void badgeNumber(Context context, String packageName, String launcherClassName, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", packageName);
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }

    public static void hapticFeedback(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(milliseconds);
        }
    }
}
