// Stand-in for the maker's PWEPackageUtil: installed-app checks through PackageManager.
package com.nhn.pwe.android.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class PWEPackageUtil {

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The launcher intent of the package, or null when it has none.
     */
    public static Intent getLaunchIntentForPackage(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }
}
