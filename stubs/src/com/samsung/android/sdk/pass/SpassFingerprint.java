// Stand-in for the fingerprint SDK's SpassFingerprint: a device without a fingerprint reader.
package com.samsung.android.sdk.pass;

import android.content.Context;

public class SpassFingerprint {

    public static final int STATUS_AUTHENTIFICATION_SUCCESS = 0;
    public static final int STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS = 100;

    public interface IdentifyListener {
        void onFinished(int eventStatus);

        void onReady();

        void onStarted();
    }

    public SpassFingerprint(Context context) {
    }

    public void startIdentify(IdentifyListener listener) {
        throw new UnsupportedOperationException("no fingerprint reader");
    }

    public void cancelIdentify() {
    }

    /**
     * Always false in this stub; the real SDK reports whether fingers are registered.
     */
    public boolean hasRegisteredFinger() {
        return false;
    }
}
