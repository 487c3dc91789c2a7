// Stand-in for the push SDK's NNIVersionChecker: whether this app's NNI service is the one the system picks.
package com.nhn.nni;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public class NNIVersionChecker {

    /**
     * True when the REGISTER action resolves to this package's service, or to none.
     */
    public static boolean isLatestService(Context context) {
        ResolveInfo resolveInfo = context.getPackageManager().resolveService(new Intent(NNIIntent.ACTION_REGISTER), 0);
        return resolveInfo == null || resolveInfo.serviceInfo == null
                || context.getPackageName().equals(resolveInfo.serviceInfo.packageName);
    }
}
