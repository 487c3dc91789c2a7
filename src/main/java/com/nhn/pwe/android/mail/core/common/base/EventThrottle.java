package com.nhn.pwe.android.mail.core.common.base;

import android.os.Handler;
import android.os.Looper;

/** Event 발언할 때 너무 자주 일어나면 필요할 때 사용한다.
 * MainThread 에서 사용하는 것을 전제로 만들어진 클래스이다.
 */
public class EventThrottle {
	private final static int EVENT_DELAY_IN_MILLS = 500;
	private Handler handler;
	private boolean idle = true;

	public EventThrottle() {
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Returns true at most once per 500 ms window. For example, calls at 0, 200 and 600 ms give
	 * true, false, true. Call only on the main thread, where the reset also runs.
	 */
	public boolean shouldIDealWithThisEvent() {
		boolean dealWith = false;
		if (idle) {
			idle = false;
			dealWith = true;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					idle = true;
				}
			}, EVENT_DELAY_IN_MILLS);
		}
		return dealWith;
	}

}
