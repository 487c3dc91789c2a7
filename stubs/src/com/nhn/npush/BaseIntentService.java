// Stand-in for the push SDK's BaseIntentService: hands registration and push intents to the app's push callbacks.
package com.nhn.npush;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.nhn.nni.Logger;
import com.nhn.nni.NNIIntent;

/**
 * The app's intent service, context.getPackageName() + ".NPushIntentService", extends this. A
 * registration comes as ACTION_REGISTRATION with EXTRA_REGISTRATION_ID (and EXTRA_UNREGISTERED
 * true for a removal); a push comes as ACTION_RECEIVE, its data in the Bundle extra "gcm_bundle".
 */
public abstract class BaseIntentService extends IntentService {

    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";

    public BaseIntentService() {
        super("NPushIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        int pushType = NPushMessaging.PUSH_TYPE_GCM;
        Logger.d("BaseIntentService onHandleIntent : " + action);
        if (ACTION_REGISTRATION.equals(action)) {
            String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            if (intent.getBooleanExtra(EXTRA_UNREGISTERED, false)) {
                onUnregistered(this, registrationId, pushType);
            } else {
                onRegistered(this, registrationId, pushType);
            }
        } else if (ACTION_RECEIVE.equals(action)) {
            onMessage(this, intent, intent.getStringExtra(NNIIntent.PARAM_MESSAGE), pushType);
        } else {
            onError(this, "unknown action : " + action, pushType);
        }
    }

    protected abstract void onMessage(Context context, Intent intent, String message, int pushType);

    protected abstract void onRegistered(Context context, String registrationId, int pushType);

    protected abstract void onUnregistered(Context context, String registrationId, int pushType);

    protected abstract void onError(Context context, String errorId, int pushType);
}
