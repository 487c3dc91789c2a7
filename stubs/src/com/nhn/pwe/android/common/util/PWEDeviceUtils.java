// Stand-in for the maker's PWEDeviceUtils: a device id made once and kept.
package com.nhn.pwe.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PWEDeviceUtils {

    private static final String PREF_NAME = "com.nhn.pwe.android.common.device";
    private static final String PREF_DEVICE_UNIQUE_ID = "deviceUniqueId";

    /**
     * A random id made on the first call and returned unchanged afterwards.
     */
    public static synchronized String createDeviceUniqueId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String deviceId = preferences.getString(PREF_DEVICE_UNIQUE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString(PREF_DEVICE_UNIQUE_ID, deviceId).commit();
        }
        return deviceId;
    }
}
