/*
 * Holds the fixed keys, durations, API paths and host templates the login client uses, plus enums
 * that map server return codes to result types. A response's return code and the API that produced
 * it are turned into a WELoginResultType through findLoginResultByReturnCode. Host URLs come from
 * a service type's template with a server type's prefix inserted, and each API type supplies the
 * path that follows the host.
 */
package com.nhn.android.welogin;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class WELoginConstant {

	public static final String NEO_SES_KEY = "NEO_SES";

	public static final String EXTRA_BLOCKED_USER_ID = "com.nhn.android.welogin.BLOCKED_USER_ID";

	/**
	 * Durations are in milliseconds: 10 * 1000 = 10000.
	 */
	public static final long TEN_SECONDS = 10 * 1000L;
	public static final long FIVE_MINUTES = 5 * 60 * 1000L;
	public static final long ONE_DAY = 24 * 60 * 60 * 1000L;

	public static final String WE_LOGIN_PARAMETER_USER_ID = "email";
	public static final String WE_LOGIN_PARAMETER_PASSWORD = "password";
	public static final String WE_LOGIN_PARAMETER_SERVICE_CODE = "serviceCode";

	public static final String WE_LOGIN_RESPONSE_KEY_RETURN_CODE = "returnCode";
	public static final String WE_LOGIN_RESPONSE_KEY_RETURN_MESSAGE = "returnMessage";
	public static final String WE_LOGIN_RESPONSE_KEY_DATA = "data";

	public static final String WE_LOGIN_RESPONSE_KEY_USER_ID_NO = "userIdNo";
	public static final String WE_LOGIN_INITIAL_ERROR_CODE_KEY = "initialErrorCode";
	public static final String WE_LOGIN_ALPHA_HOST_PREFIX = "alpha-";

	public static final String WE_LOGIN_DEFAULT_DOMAIN_NAME = "company.example";

	/**
	 * Several results are tied to one API type and only match responses from that API; a null API
	 * type matches a response from any API.
	 */
	public static enum WELoginResultType {
		OK("00", "OK", null /*api type*/),
		NOT_EXIST_USER_ID("20", "NotExistEmail", null /*api type*/),
		NOT_EXIST_PASSWORD("21", "NotExistPassword", null /*api type*/),
		NOT_EXIST_TOKEN("23", "NotExistToken", null /*api type*/),
		NOT_AVAILABLE_PARAM("30", "NotAvailableParam", WELoginApiType.STATS),
		FAIL_LOGIN("40", "FailLogin", WELoginApiType.LOGIN),
		ACCOUNT_LOCKED("41", "AccountLocked", WELoginApiType.LOGIN),
		/**
		 * Shares code "41" with ACCOUNT_LOCKED, so the API type alone decides which of the two a
		 * "41" becomes.
		 */
		FAIL_LOGOUT("41", "FailLogout", WELoginApiType.LOGOUT),
		MOBILE_APP_BLOCKED_USER("42", "MobileAppBlockedUser", WELoginApiType.LOGIN),
		PASSWORD_EXPIRED("43", "PasswordExpired", WELoginApiType.LOGIN),
		USER_STATUS_STOP("44", "UserStatusStop", WELoginApiType.LOGIN),
		FIRST_LOGIN_USER("49", "FirstLoginUser", WELoginApiType.LOGIN),
		UNEXPECTED_ERROR("99", "UnexpectedError", WELoginApiType.LOGIN),
		DOMAIN_STATUS_WAIT("51", "DomainStatusWait", WELoginApiType.LOGIN),
		NO_SERVICE_AUTH("52", "NoServiceAuth", WELoginApiType.LOGIN),

		APP_INTERANL_ERROR("-1004", "AppInternalError", null /*api type*/);

		private String returnCode;
		private String returnMessage;
		private WELoginApiType type;

		private WELoginResultType(String returnCode, String returnMessage, WELoginApiType type) {
			this.returnCode = returnCode;
			this.returnMessage = returnMessage;
			this.type = type;
		}

		public String getReturnCode() {
			return returnCode;
		}

		public String getReturnMessage() {
			return returnMessage;
		}

		public boolean isSuccess() {
			return this == OK;
		}

		public boolean isFirstLoginUser() {
			return this == FIRST_LOGIN_USER;
		}

		/**
		 * Scans values() in declaration order and returns the first result whose code equals
		 * returnCode and whose API type is null or equals type. For example, "41" from LOGIN skips
		 * FAIL_LOGOUT and gives ACCOUNT_LOCKED, while "41" from LOGOUT gives FAIL_LOGOUT. A null
		 * or unknown code never matches, so it falls through to the defaults.
		 */
		public static WELoginResultType findLoginResultByReturnCode(String returnCode, WELoginApiType type) {
			for (WELoginResultType loginResultType : values()) {
				if ((loginResultType.type == null || loginResultType.type == type)
						&& loginResultType.getReturnCode().equals(returnCode)) {
					return loginResultType;
				}
			}

			// Unmatched codes default by API type: LOGIN gives FAIL_LOGIN and LOGOUT gives
			// FAIL_LOGOUT. Every other type, including null, STATS and RENEWAL_TOKEN, gives
			// NOT_AVAILABLE_PARAM.
			if (WELoginApiType.LOGIN == type) {
				return FAIL_LOGIN;
			} else if (WELoginApiType.LOGOUT == type) {
				return FAIL_LOGOUT;
			} else {
				return NOT_AVAILABLE_PARAM;
			}
		}

	}

	/**
	 * Each service carries its logo, corp image and username hint resources, plus auth and stats
	 * host templates in which %s takes the server prefix.
	 */
	public static enum WELoginServiceType {
		WE(R.drawable.welogin_works_logo_small, R.drawable.welogin_works_corp, R.string.welogin_title_id_hint_works,
				"https://%sauth.worksmobile.com/", "http://%sstatsrcv.worksmobile.com/"),
		NCS(R.drawable.welogin_ncs_logo_small, R.drawable.welogin_ncs_corp, R.string.welogin_title_id_hint_ncs,
				"https://%senterprise-auth.example",
				// NCS has no stats host.
				"");

		private int serviceImageResourceId;
		private int serviceCorpResourceId;
		private int usernameHintResourceId;
		private String authHostName;
		private String statsHostName;

		private WELoginServiceType(int serviceImageResourceId, int serviceCorpResourceId, int usernameHintResourceId,
				String authHostName, String statsHostName) {
			this.serviceImageResourceId = serviceImageResourceId;
			this.serviceCorpResourceId = serviceCorpResourceId;
			this.usernameHintResourceId = usernameHintResourceId;
			this.authHostName = authHostName;
			this.statsHostName = statsHostName;
		}

		public Drawable getServiceLogo(Resources resource) {
			return resource.getDrawable(this.serviceImageResourceId);
		}

		public Drawable getServiceCorp(Resources resources) {
			return resources.getDrawable(this.serviceCorpResourceId);
		}

		public String getUsernameHint(Resources resource) {
			return resource.getString(this.usernameHintResourceId);
		}

		/**
		 * Only STATS uses the stats template; every other API type, including LOGOUT and
		 * RENEWAL_TOKEN, uses the auth template. For ALPHA, "alpha-" is placed just before the
		 * host's first label. An empty template such as NCS's stats host formats to an empty
		 * string.
		 */
		public String getHostName(WELoginApiType type, WELoginServerType serverType) {
			String hostPrefix = serverType.getHostPrefix();

			if (WELoginApiType.STATS != type) {
				return String.format(authHostName, hostPrefix);
			} else {
				return String.format(statsHostName, hostPrefix);
			}
		}
	}

	/**
	 * The paths begin with '/' and are meant to follow a host from getHostName.
	 */
	public static enum WELoginApiType {
		LOGIN("/login/api/mobilecookie"),
		LOGOUT("/logout/api/mobile"),
		STATS("/stats/api/mobile"),
		RENEWAL_TOKEN("/login/api/renewaltoken"),
		PASSWORD_CHANGE_SUCCESS("/password/change/mSuccess");

		private String apiUrl;

		private WELoginApiType(String apiUrl) {
			this.apiUrl = apiUrl;
		}

		public String getApiUrl() {
			return this.apiUrl;
		}
	}

	/**
	 * REAL and REAL_TEST both have an empty prefix, so they resolve to the same hosts.
	 */
	public static enum WELoginServerType {
		REAL(""),
		REAL_TEST(""),
		ALPHA(WE_LOGIN_ALPHA_HOST_PREFIX);

		private String hostPrefix;

		private WELoginServerType(String hostPrefix) {
			this.hostPrefix = hostPrefix;
		}

		public String getHostPrefix() {
			return hostPrefix;
		}
	}

	/**
	 * WE and NCS entries reuse the same auth service codes and differ only in package name, so a
	 * code alone cannot tell the two services apart.
	 */
	public static enum WELoginAuthServiceType {
		MAIL_APP("mail_app", "com.nhn.works.android.mail"),
		CALENDAR_APP("calendar_app", "com.nhn.android.works.calendar"),
		CONTACT_APP("contact_app", "com.nhn.android.workscontacts"),
		DRIVE_APP("drive_app", "com.nhn.android.works.drive"),
		OFFICE_APP("office_app", "com.naver.android.works.office"),
		NCS_MAIL_APP("mail_app", "com.nhn.pwe.android.mail"),
		NCS_CALENDAR_APP("calendar_app", "com.nhn.android.ncs.calendar"),
		NCS_CONTACT_APP("contact_app", "com.nhn.android.ncscontacts"),
		NCS_DRIVE_APP("drive_app", "com.nhn.android.ncs.drive"),
		NCS_OFFICE_APP("office_app", "com.naver.android.ncs.office");

		private String authServiceCode;

		private String packageName;

		private WELoginAuthServiceType(String authServiceCode, String packageName) {
			this.authServiceCode = authServiceCode;
			this.packageName = packageName;
		}

		/**
		 * Returns the service code string, such as "mail_app", not an enum value.
		 */
		public String getAuthServiceType() {
			return authServiceCode;
		}

		public String getPackageName() {
			return packageName;
		}
	}

	public static enum WELoginAppType {
		MAIL("mail", "com.nhn.works.android.mail"),
		CALENDAR("calendar", "com.nhn.android.works.calendar"),
		CONTACTS("contacts", "com.nhn.android.workscontacts"),
		NDRIVE("ndrive", "com.nhn.android.works.drive");

		private String appCode;

		private String packageName;

		private WELoginAppType(String appCode, String packageName) {
			this.appCode = appCode;
			this.packageName = packageName;
		}

		public String getAppCode() {
			return this.appCode;
		}

		public String getPackageName() {
			return this.packageName;
		}
	}

	/**
	 * Private constructor, so the class only serves as a holder for constants and nested enums.
	 */
	private WELoginConstant() {

	}
}
