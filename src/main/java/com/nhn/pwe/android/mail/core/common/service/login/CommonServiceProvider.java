package com.nhn.pwe.android.mail.core.common.service.login;

import com.nhn.pwe.android.mail.core.common.service.push.PushService;
import com.nhn.pwe.android.mail.core.common.service.stats.StatsService;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

/**
 * 로그인 관련에서 사용되는 서비스 객체들을 제공한다.
 *
 */
public class CommonServiceProvider {

	/**
	 * 통계 service 객체를 제공한다.
	 */
	public static StatsService getStatsService() {
		return StatsServiceHolder.INSTANCE;
	}

	/**
	 * Push service 객체를 제공한다.
	 */
	public static PushService getPushService() {
		return PushServiceHolder.INSTANCE;
	}

	/**
	 * Lazy initialize 를 하여, 필요할때 StatsService 객체를 초기화한다.
	 */
	private static class StatsServiceHolder {
		/**
		 * Needs ContextProvider's application at first use.
		 */
		private static final StatsService INSTANCE = new StatsService(ContextProvider.getApplication());
	}

	/**
	 * Lazy initialize 를 하여, 필요할때 PushService 객체를 초기화한다.
	 */
	private static class PushServiceHolder {
		/**
		 * First use also creates the AccountService singleton if it does not exist yet.
		 */
		private static final PushService INSTANCE = new PushService(ContextProvider.getApplication(), AccountServiceProvider.getAccountService());
	}
}
