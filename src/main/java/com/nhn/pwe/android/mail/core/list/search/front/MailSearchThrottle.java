package com.nhn.pwe.android.mail.core.list.search.front;

import android.os.Handler;
import android.os.Looper;

/**
 * 검색에서 쿼리를 요청하기 위한 쓰로틀링 클래스
 */
public class MailSearchThrottle {
	private static final int THROTTLE_ID = 1;
	private static final int THROTTLING_TIME = 500;

	/**
	 * Main looper, so onQueryCommit always runs on the UI thread.
	 */
	private Handler throttleHandler = new Handler(Looper.getMainLooper());
	private OnSearchThrottleListener listener;

	private SearchObject currentSearchObject = null;

    /**
     * 실질적으로 쿼리를 전송하는 역할을 한다.
     */
	private Runnable commitQueryStringRunnable = new Runnable() {
		@Override
		public void run()  {
			// Null only before the first onQueryStringChanged.
			if (currentSearchObject != null) {
				listener.onQueryCommit(currentSearchObject.queryString);
			}
		}
	};

	public MailSearchThrottle(OnSearchThrottleListener listener) {
		this.listener = listener;
	}

    /**
     * 쿼리를 입력중일 때 쓰로틀링 시간(0.5초)동안에는 기다리지만 시간내 새로운 값이 들어오면 시간은 리셋된다.
     *
     * @param queryString : 시간이 지나간 후 실제로 서비스에 쿼리될 문자열 파라메터
     */
    public void onQueryStringChanged(String queryString) {
        // Only the latest string is kept, so intermediate input is never committed.
        currentSearchObject = new SearchObject(queryString);

        // Dropping the pending run restarts the 500 ms window. Keystrokes 300 ms apart commit
        // once, 500 ms after the last one.
        throttleHandler.removeCallbacks(commitQueryStringRunnable);
        throttleHandler.postDelayed(commitQueryStringRunnable, THROTTLING_TIME);
    }

	public static interface OnSearchThrottleListener {
		public void onQueryCommit(String queryString);
	}

	/**
	 * 쿼리 문자열 오브젝트
     */
	static class SearchObject {
		public String queryString;

		public SearchObject(String queryString) {
			this.queryString = queryString;
		}
	}
}
