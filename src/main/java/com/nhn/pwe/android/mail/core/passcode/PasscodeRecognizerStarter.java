/*
 * Runnable that, when run, starts fingerprint identification with the container's listener while
 * the container is in one of the three unlock modes, and otherwise calls the container's
 * cancelRecognizer.
 */
package com.nhn.pwe.android.mail.core.passcode;

import com.nhn.pwe.android.mail.core.provider.RecognizerProvider;

class PasscodeRecognizerStarter implements Runnable {

	final PasscodeContainer container;

	PasscodeRecognizerStarter(final PasscodeContainer container) {
		this.container = container;
	}

	@Override
	public void run() {
		switch (container.passcodeMode) {
			case MODE_CHECK:
			case MODE_CHECK_FAILED:
			case MODE_CHECK_FAILED_MANY_TIMES:
				RecognizerProvider.getFingerPrintRecognizer().startIdentify(container.fingerPrintRecognizerListener);
				break;
			default:
				container.cancelRecognizer();
				break;
		}
	}
}
