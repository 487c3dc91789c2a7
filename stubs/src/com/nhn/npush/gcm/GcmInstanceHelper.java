// Stand-in for the push SDK's GcmInstanceHelper: makes a device token on the device and reports it to the app's intent service.
package com.nhn.npush.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.nhn.nni.Logger;
import com.nhn.npush.BaseIntentService;

import java.util.UUID;

/**
 * There is no push server: the token is made once, kept until deleted, and handed to
 * context.getPackageName() + ".NPushIntentService" as a registration.
 */
public class GcmInstanceHelper {

    private static final String PREF_NAME_GCM = "com.nhn.android.gcm";
    private static final String PREF_REGISTRATION_ID = "registration_id";

    public static void getGcmTokenInBackground(final Context context, final String senderId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = getGcmRegistrationId(context);
                if (token.isEmpty()) {
                    token = "local-" + UUID.randomUUID().toString();
                    getPreferences(context).edit().putString(PREF_REGISTRATION_ID, token).commit();
                }
                Logger.d("GcmInstanceHelper token for " + senderId + " : " + token);
                context.startService(createServiceIntent(context).putExtra(BaseIntentService.EXTRA_REGISTRATION_ID, token));
            }
        }).start();
    }

    public static void deleteGcmTokeInBackground(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = getGcmRegistrationId(context);
                getPreferences(context).edit().remove(PREF_REGISTRATION_ID).commit();
                Logger.d("GcmInstanceHelper token deleted : " + token);
                context.startService(createServiceIntent(context)
                        .putExtra(BaseIntentService.EXTRA_REGISTRATION_ID, token)
                        .putExtra(BaseIntentService.EXTRA_UNREGISTERED, true));
            }
        }).start();
    }

    /**
     * The kept token, or "" before one is made.
     */
    public static String getGcmRegistrationId(Context context) {
        return getPreferences(context).getString(PREF_REGISTRATION_ID, "");
    }

    private static Intent createServiceIntent(Context context) {
        return new Intent(BaseIntentService.ACTION_REGISTRATION)
                .setClassName(context.getPackageName(), context.getPackageName() + ".NPushIntentService");
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME_GCM, Context.MODE_PRIVATE);
    }
}
