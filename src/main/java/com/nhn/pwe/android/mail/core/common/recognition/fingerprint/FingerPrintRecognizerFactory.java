/*
 * Picks the fingerprint recognizer for the app: the Samsung one when the Samsung Pass SDK
 * initializes on the application context, otherwise the no-op EMPTY recognizer.
 */
package com.nhn.pwe.android.mail.core.common.recognition.fingerprint;

import android.content.Context;

import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;

public class FingerPrintRecognizerFactory {
    public static FingerPrintRecognizer getFingerPrintRecognizer() {
        Context appContext = ContextProvider.getApplication().getApplicationContext();
        if (isSPassSupported(appContext)) {

            return new SamsungFingerPrintRecognizer(appContext);

        }

        return FingerPrintRecognizer.EMPTY;

    }

    /**
     * Probes support by initializing a throwaway Spass instance; only SsdkUnsupportedException
     * maps to false, while unchecked exceptions reach the caller.
     */
    private static boolean isSPassSupported(Context appContext) {
        boolean result = true;
        Spass spassModule = new Spass();
        try {

            spassModule.initialize(appContext);

        } catch (SsdkUnsupportedException e) {
            e.printStackTrace();

            result = false;
        }
        return result;
    }
}
