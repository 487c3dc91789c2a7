/*
 * Defines fingerprint identification: initialize support, start an identify session that reports
 * to a listener, cancel it, and ask whether any fingerprint is enrolled.
 */
package com.nhn.pwe.android.mail.core.common.recognition.fingerprint;

public interface FingerPrintRecognizer {

    /**
     * No-op fallback: initialize and hasRegisteredFingerPrint return false, and startIdentify
     * never calls the listener back.
     */
    FingerPrintRecognizer EMPTY = new FingerPrintRecognizer() {

        @Override
        public boolean initialize() {
            return false;
        }

        @Override
        public void startIdentify(OnRecognitionListener listener) {

        }

        @Override
        public void cancelIdentify() {

        }

        @Override
        public boolean hasRegisteredFingerPrint() {
            return false;
        }
    };

    boolean initialize();

    void startIdentify(OnRecognitionListener listener);

    void cancelIdentify();

    boolean hasRegisteredFingerPrint();

    interface OnRecognitionListener {

        void onAuthenticated();

        void onUnauthenticated();
    }
}
