/*
 * Looks up package details through the Android PackageManager, for the running app or for any
 * named package. isXXDriveAppInstalled maps the configured app type to a drive package name from
 * string resources and asks PWEPackageUtil whether that package is installed. The version getters
 * read PackageInfo and fall back to a fixed value when the package is missing. The getCurrent*
 * methods pass the app's own package name to the general getters.
 */
package com.nhn.pwe.android.mail.core.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nhn.pwe.android.common.util.PWEPackageUtil;
import com.nhn.pwe.android.mail.core.Configuration;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

public class PackageUtils {

    /**
     * Only Naver_APP, NCS_APP and WORKS_APP map to a drive package. Any other type, including
     * null, returns false without a lookup. It uses the app-wide context from ContextProvider, so
     * callers pass no context.
     */
    public static boolean isXXDriveAppInstalled(Configuration.AppType appType) {
        boolean isInstalled = false;

        String packageName;

        Context context = ContextProvider.getContext();

        if (appType == Configuration.AppType.Naver_APP) {
            packageName = context.getString(R.string.ndrive_packagename);
        } else if (appType == Configuration.AppType.NCS_APP) {
            packageName = context.getString(R.string.ncsdrive_packagename);
        } else if (appType == Configuration.AppType.WORKS_APP) {
            packageName = context.getString(R.string.worksdrive_packagename);
        } else {
            return isInstalled;
        }

        if (PWEPackageUtil.isInstalled(context, packageName)) {
            isInstalled = true;
        }

        return isInstalled;
    }

    /**
     * Returns the Version Name of Package.
     *
     * If package is not found, return "Unknown".
     *
     * @param packageName
     * @param context
     * @return Version Name of <tt>packageName</tt>, or "Unknown" string.
     */
    public static String getAppVersionName(String packageName, Context context) {
        String returnValue = "Unknown";

        try {
            // Flags of 0 are enough here because only versionName is read.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            returnValue = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return returnValue;
    }

    public static String getCurrentVersionName(Context context) {
        return getAppVersionName(context.getPackageName(), context);
    }

    public static int getAppVersionCode(String packageName, Context context) {
        int returnValue = 0;

        try {
            // A missing package leaves 0, so callers cannot tell a missing package from one whose
            // version code is 0.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            returnValue = packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return returnValue;
    }

    public static int getCurrentVersionCode(Context context) {
        return getAppVersionCode(context.getPackageName(), context);
    }
}
