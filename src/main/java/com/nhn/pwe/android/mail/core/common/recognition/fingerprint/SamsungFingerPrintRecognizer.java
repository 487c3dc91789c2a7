/*
 * Adapts the Samsung Pass fingerprint SDK to FingerPrintRecognizer. The constructor builds the SDK
 * objects, initialize checks device support, and startIdentify opens at most one identify session
 * at a time, turning the finished status into onAuthenticated or onUnauthenticated on the caller's
 * listener. The recognitionInProgress flag is shared by startIdentify, the SDK callback and
 * cancelIdentify.
 */
package com.nhn.pwe.android.mail.core.common.recognition.fingerprint;

import android.content.Context;

import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

public class SamsungFingerPrintRecognizer implements FingerPrintRecognizer {

    private Spass module;
    private SpassFingerprint recognizer;
    private Context appContext;
    /**
     * Guards against overlapping identify sessions. It is set before a session starts and cleared
     * when the SDK reports a finished event or the session fails to start.
     */
    private boolean recognitionInProgress = false;

    public SamsungFingerPrintRecognizer(Context appContext) {
        this.appContext = appContext;
        this.module = new Spass();
        this.recognizer = new SpassFingerprint(appContext);
    }

    /**
     * Returns false when the SDK reports the device unsupported; otherwise logs the SDK version
     * and returns true.
     */
    @Override
    public boolean initialize() {
        boolean result = true;

        try {

            module.initialize(appContext);

        } catch (SsdkUnsupportedException e) {
            e.printStackTrace();

            return false;
        }

        int versionCode = module.getVersionCode();
        String versionName = module.getVersionName();
        NLog.d("Recognition", "Samsung finger print recognizer is initialized. VersionCode : %1$d VersionName : %2$s",
                versionCode, versionName);

        return result;
    }


    @Override
    public void startIdentify(final OnRecognitionListener listener) {

        // A call made while a session runs is dropped, so its listener is never notified.
        if (recognitionInProgress) {
            return;
        }
        // Set before the SDK call so a reentrant call during startup is also rejected.
        recognitionInProgress = true;

        try {

            recognizer.startIdentify(new SpassFingerprint.IdentifyListener() {
                @Override
                public void onFinished(int eventStatus) {
                    recognitionInProgress = false;

                    NLog.d("Recognition", "Samsung finger print recognition : FINISHED : EventStatus : " + eventStatus);

                    // Fingerprint success and password-backup success both count as authenticated;
                    // every other status reports unauthenticated.
                    switch (eventStatus) {

                        case SpassFingerprint.STATUS_AUTHENTIFICATION_SUCCESS:
                        case SpassFingerprint.STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS:
                            listener.onAuthenticated();
                            break;
                        default:
                            listener.onUnauthenticated();
                    }
                }

                @Override
                public void onReady() {
                    NLog.d("Recognition", "Samsung finger print recognition : READY");
                }

                @Override
                public void onStarted() {
                    NLog.d("Recognition", "Samsung finger print recognition : STARTED");
                }

            });

        } catch (Exception e) {
            // Clearing the flag lets a later call retry; otherwise every future startIdentify
            // would return early.
            recognitionInProgress = false;
            e.printStackTrace();

            NLog.e("Recognition", "Samsung finger print recognition : Failed to starting identification process.");
        }
    }

    @Override
    public void cancelIdentify() {
        // Cancels only a session started here, so calling it with no session is a no-op.
        if (recognitionInProgress) {
            recognizer.cancelIdentify();
        }
    }

    @Override
    public boolean hasRegisteredFingerPrint() {
        return recognizer.hasRegisteredFinger();
    }
}
