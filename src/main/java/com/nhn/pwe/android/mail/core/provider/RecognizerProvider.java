/*
 * Lazily creates one fingerprint recognizer through the factory and returns that same instance on
 * every call.
 */
package com.nhn.pwe.android.mail.core.provider;

import com.nhn.pwe.android.mail.core.common.recognition.fingerprint.FingerPrintRecognizer;
import com.nhn.pwe.android.mail.core.common.recognition.fingerprint.FingerPrintRecognizerFactory;

public class RecognizerProvider {

	/**
	 * The JVM initializes this holder once, on first access, even across threads.
	 */
	private static class FingerPrintRecognizerHolder {
		private static FingerPrintRecognizer INSTANCE = FingerPrintRecognizerFactory.getFingerPrintRecognizer();
	}

	public static FingerPrintRecognizer getFingerPrintRecognizer() {

		return FingerPrintRecognizerHolder.INSTANCE;
	}

}
