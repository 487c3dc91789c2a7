/*
 * Checks Android runtime permissions and, when some are missing, requests them and later routes
 * the answer to a listener. runWithPermissions stores a weak reference to the listener in a static
 * SparseArray, under a request code taken from a static counter. onRequestPermissionsResult looks
 * up that code, calls onAllow or onDeny, and drops the entry. The activity's permission callback
 * must forward its request code here, or the listener is never called. Below API 23 (M),
 * hasPermissions and getDeniedPermissionList treat every permission as granted.
 */
package com.nhn.pwe.android.mail.core.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.SparseArray;

import com.nhn.pwe.android.mail.core.common.utils.snackbar.PermissionListener;
import com.nhn.pwe.android.mail.core.common.utils.snackbar.SnackbarShop;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.log.PWELog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class PermissionUtils {
    private static final String TAG = SnackbarShop.class.getSimpleName();
    /**
     * Shared counter for request codes; it starts at 0 and is changed only by getRequestCode.
     */
    private static int PERMISSION_REQUEST_CODE = 0;
    /**
     * Maps a request code to its listener. Weak references let a listener be collected while a
     * request is pending. An entry is removed only when its result arrives while the listener is
     * still alive.
     */
    private static SparseArray<WeakReference<PermissionListener>> permissionListenerList = new SparseArray<>();

    /**
     * If the activity is null, nothing happens and the listener gets neither callback. When every
     * permission is already granted, onAllow runs at once on the caller's thread. Otherwise the
     * answer arrives later through onRequestPermissionsResult.
     */
    public static void runWithPermissions(Activity activity, PermissionListener listener, String... permissions) {
        if (activity == null) {
            return;
        }

        if (hasPermissions(permissions)) {
            listener.onAllow();
        } else {
            int code = getRequestCode();
            WeakReference<PermissionListener> weakReference = new WeakReference<>(listener);
            // Registered before the request is made, so the listener can be found when the result
            // comes back with this code.
            permissionListenerList.append(code, weakReference);

            try {
                // Any exception from the request is swallowed. The listener is then never called
                // and its entry stays in the map.
                ActivityCompat.requestPermissions(activity, permissions, code);
            } catch (Exception e) {
                //ignore exception
            }
        }
    }


    public static boolean hasPermissions(String... permissions) {
        return hasPermissions(ContextProvider.getContext(), permissions);
    }

    /**
     * An empty or null list, or an SDK below M, gives true. The loop stops at the first permission
     * that is not granted; e.g. CAMERA granted and CONTACTS denied gives false.
     */
    public static boolean hasPermissions(Context appContext, String... permissions) {
        boolean result = true;

        if (!ArrayUtils.isEmpty(permissions) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                int permissionResult = PermissionChecker.checkSelfPermission(appContext, permission);
                if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Returns the denied permissions in input order, with duplicates kept. Below M, or with no
     * input, it returns an empty list.
     */
    public static List<String> getDeniedPermissionList(String... permissions) {
        List<String> deniedPermissionList = new ArrayList<>();

        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) || ArrayUtils.isEmpty(permissions)) {
            return deniedPermissionList;
        }

        for (String permission : permissions) {
            int permissionResult = PermissionChecker.checkSelfPermission(ContextProvider.getContext(), permission);

            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                deniedPermissionList.add(permission);
            }
        }

        return deniedPermissionList;
    }

    /**
     * Unlike hasPermissions, an empty or null array gives false, so a request that returns no
     * results counts as denied. Every entry must be PERMISSION_GRANTED for true.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        boolean result = false;
        if (!ArrayUtils.isEmpty(grantResults)) {
            result = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    public static int getRequestCode() {
        // Post-increment: the first call returns 0, the next returns 1, and so on.
        return PERMISSION_REQUEST_CODE++;
    }

    private void showSettingActivity(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            // NEW_TASK lets this start from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            PWELog.error(TAG, "Application details settings is not found.");
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        WeakReference<PermissionListener> listenerWeakReference = permissionListenerList.get(requestCode);
        // Unknown codes and listeners that have been collected are ignored. In the collected case
        // the entry is not removed.
        if (listenerWeakReference != null) {
            PermissionListener listener = listenerWeakReference.get();
            if (listener != null) {
                boolean hasPermission = verifyPermissions(grantResults);
                if (hasPermission) {
                    listener.onAllow();
                } else {
                    listener.onDeny();
                }
                permissionListenerList.remove(requestCode);
            }
        }
    }
}
