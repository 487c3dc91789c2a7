package com.nhn.pwe.android.mail.core.common.utils;

import android.os.Build;
import android.view.View;

/**
 * 손쉬운 사용 관련 Util 클래스.
 */
public class AccessibilityUtils {
	/**
	 * 지원하지 않는 버전에서는 적용시키지 않음
	 * 
	 * @return 해당 기능을 지원하는 OS 버전에 해당하면 true
	 */
	private static boolean checkSupportOSVersion() {
		// Strictly greater than, so JELLY_BEAN itself is excluded.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN;
	}

	/**
	 * TalkBack으로 읽어주는 메소드
	 */
	public static void announce(View view, String textToAnnounce) {
		// On excluded versions nothing is announced and no error is raised.
		if (checkSupportOSVersion()) {
			view.announceForAccessibility(textToAnnounce);
		}
	}
}
