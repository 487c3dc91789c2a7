// Stand-in for the push SDK's NNIPreferences: the NNI settings kept in SharedPreferences.
package com.nhn.nni;

import android.content.Context;
import android.content.SharedPreferences;

public class NNIPreferences {

    private static final String PREF_NAME = "com.nhn.nni.preferences";
    private static final String KEY_LAST_SENT_SERVICE = "last.sent.service";
    private static final String KEY_RESTART_TIME_AFTER_DESTROY = "restart.time.after.destroy";
    private static final String KEY_REGISTERED = "registered";

    /**
     * null when no client type is kept.
     */
    public static NNIConstant.ClientType loadLocalClientType(Context context) {
        return NNIConstant.ClientType.fromString(getPreferences(context).getString(NNIConstant.KEY_TYPE, null));
    }

    /**
     * When the last crash report was sent, in ms; 0 before the first.
     */
    public static long getLastSentService(Context context) {
        return getPreferences(context).getLong(KEY_LAST_SENT_SERVICE, 0L);
    }

    public static void setLastSentService(Context context, long timeMillis) {
        getPreferences(context).edit().putLong(KEY_LAST_SENT_SERVICE, timeMillis).commit();
    }

    public static void setRestartTimeAfterDestory(Context context, long mills) {
        getPreferences(context).edit().putLong(KEY_RESTART_TIME_AFTER_DESTROY, mills).commit();
    }

    public static boolean isRegistered(Context context) {
        return getPreferences(context).getBoolean(KEY_REGISTERED, false);
    }

    public static void setRegistered(Context context, boolean registered) {
        getPreferences(context).edit().putBoolean(KEY_REGISTERED, registered).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
