package com.nhn.pwe.android.mail.core.activity;

/**
 * Lets UI handlers ask whether to act on an event or drop it.
 */
public interface EventThrottleAccessible {
	// 현재 UI 이벤트를 처리해야 하는지 여부를 반환한다.
	boolean shouldIDealWithThisEvent();
}
