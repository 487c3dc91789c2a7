/*
 * Supplies the Works app's configuration: fixed names and keys, server base URLs and per-account
 * limits. Base URLs are filled with the mail domain given through setMailDomain, and one server
 * URL in a system property can replace any of them. The limit and option getters read the current
 * account on each call and fall back to built-in defaults when no account is loaded.
 */
package com.nhn.pwe.android.mail.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.service.login.AccountService;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;

import org.apache.commons.lang3.StringUtils;

public class AppConfiguration implements Configuration {
	private static final String AGENT_APP_NAME = "WorksMailApp";
	private static final String NAVER_NOTICE_SERVICE_NAME = "works_mail";
	private static final String GCM_SERVICE_ID = "YOUR_GCM_SENDER_ID";
	private static final String PUSH_SERVICE_NAME = "worksmail";
	private static final String SIMPLE_NAME = "Works";
	//TODO 실 정보 얻은 후 설정.
	private static final String SESHAT_KEY = "YOUR_SESHAT_KEY";
	private static final String DRIVE_APP_NAME = "WorksDrive";
	private static final String URL_SCHEME = "worksmail://";
    private static final String STATS_APP_NAME = "WorksMail";
    private static final String STATS_SERVICE_NAME = "works_mail";
    private static final String HTTP_MAIL_DOMAIN = "worksmobile.com";
    private static final long ATTACH_FILE_MAX_SIZE = 20971520L;
    private static final boolean BIG_FILE_USE = true;
    private static final long BIG_FILE_MAX_SIZE = 524288000L;
    private static final int BIG_FILE_MAX_COUNT = 1;
    private static final long MAIL_SENDING_INTERVAL = 3000L;
    
    public static final String MAIL_BASE_URL = "https://mail.%s";
    /**
     * BUILD_PHASE is BuildConfig.BUILD_TYPE, so these staging checks take the first format only in
     * a staging build; with BUILD_TYPE "release" the second format is used.
     */
    public static final String MAIL_API_BASE_URL = (StringUtils.equals(STAGING_PHASE, BUILD_PHASE)) ? "https://kr1-stageapp.mail.%s" : "https://app.mail.%s";
    public static final String ATTACHMENT_API_BASE_URL = (StringUtils.equals(STAGING_PHASE, BUILD_PHASE)) ? "https://app.mail.%s" : "https://app.mail.%s";
	public static final String CONTACT_API_BASE_URL = (StringUtils.equals(STAGING_PHASE, BUILD_PHASE)) ? "https://stage-api.contact.%s" : "https://api.contact.%s";
    /**
     * Unlike the other URLs this one is complete and has no domain placeholder.
     */
    private static final String TRANSLATION_API_BASE_URL = (StringUtils.equals(STAGING_PHASE, BUILD_PHASE)) ? "https://stg.app.translate.naver.net/js/StgNaverTranslator.js" : "https://app.translate.naver.net/js/NaverTranslator.js";
    public static final String ATTACHMENT_DOWNLOAD_BASE_URL = "https://app.mail.%s";
    public static final String BIGFILE_API_BASE_URL = "https://bigfile.mail.%s";
	private static final String TRANSLATE_APP_CODE = "works_mail_app";
	private static final String DOC_THUMBNAIL_SOURCEID = "worksMail";
	private static final String NELO_APP_ID = "YOUR_NELO_APP_ID";
	private static final String NCLICKS_SERVICE_NAME = "works_mail2";
	/** System property that, when given, points every mail server base URL at that one URL. */
	public static final String MAIL_SERVER_URL_PROPERTY = "mail.server.url";

    private Context context;
	private AccountService accountService;
	/**
	 * Null until setMailDomain is called; String.format then writes the word null where the domain
	 * goes in every formatted URL.
	 */
	private String mailDomain;
	/**
	 * Fixed at REAL; nothing in this class changes it.
	 */
	private AppPhase appPhase = AppPhase.REAL;
    private final String defaultAgent;

    public AppConfiguration(Context context) {
        this.context = context;
        // Set after context, because createDefaultAgent reads the package info through it.
        this.defaultAgent = createDefaultAgent();
        this.accountService = AccountServiceProvider.getAccountService();
    }

	@Override
	public String getStatsAppName() {
		return STATS_APP_NAME;
	}

	@Override
	public String getStatsServiceName() {
		return STATS_SERVICE_NAME;
	}

	/**
	 * Fills AGENT_FORMAT with the app name, the package versionName, the Android release and the
	 * device model, giving WorksMailApp/V (Android R; M) for version V, release R and model M. If
	 * the package info is not found, the version part is UnkwonVersion.
	 */
	private String createDefaultAgent() {
        String agentAppName = AGENT_APP_NAME;

        String appVersion = "UnkwonVersion";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return String.format(AGENT_FORMAT, agentAppName, appVersion, Build.VERSION.RELEASE, Build.MODEL);
    }

	@Override
	public AppPhase getAppPhase() {
		return this.appPhase;
	}

	@Override
    public AppType getAppType() {
        return AppType.WORKS_APP;
    }

	@Override
	public String getAttachmentApiBaseUrl() {
		return formatBaseUrl(ATTACHMENT_API_BASE_URL, getMailDomain());
	}

	@Override
	public String getAttachmentDownloadBaseUrl() {
		return formatBaseUrl(ATTACHMENT_DOWNLOAD_BASE_URL, getMailDomain());
	}

	@Override
	public String getContactApiBaseUrl() {
		return formatBaseUrl(CONTACT_API_BASE_URL, getMailDomain());
	}

	@Override
	public String getDefaultAgent() {
		return defaultAgent;
	}

	@Override
	public String getMailBaseUrl() {
		return formatBaseUrl(MAIL_BASE_URL, getMailDomain());
	}
	
	@Override
    public String getMailApiBaseUrl() {
        return formatBaseUrl(MAIL_API_BASE_URL, getMailDomain());
    }

	/**
	 * The URL that the system property MAIL_SERVER_URL_PROPERTY gives, or else the format filled
	 * with the domain.
	 */
	public static String formatBaseUrl(String format, String domain) {
		// The domain is always formatted in, but the property replaces the result whenever it is
		// set. With no property and domain D, a format ending in mail.%s yields the same text
		// ending in mail.D.
		return onMailServer(String.format(format, domain), "");
	}

	/**
	 * The path on the server that the system property MAIL_SERVER_URL_PROPERTY gives, or else the
	 * url unchanged.
	 */
	public static String onMailServer(String url, String path) {
		String serverUrl = System.getProperty(MAIL_SERVER_URL_PROPERTY);
		// An unset or empty property keeps url; otherwise the result is the property value with
		// path appended, so property S and path /p give S/p.
		return StringUtils.isEmpty(serverUrl) ? url : serverUrl + path;
	}

	@Override
	public String getMailDomain() {
		return mailDomain;
	}

	@Override
	public String getPushServiceName() {
		return PUSH_SERVICE_NAME;
	}

	@Override
	public String getNaverNoticeServiceName() {
		return NAVER_NOTICE_SERVICE_NAME;
	}

	@Override
	public String getBigFileApiBaseUrl() {
		return formatBaseUrl(BIGFILE_API_BASE_URL, getMailDomain());
	}

	@Override
	public String getTranslateApiBaseUrl() {
		return onMailServer(TRANSLATION_API_BASE_URL, "/js/NaverTranslator.js");
	}

	@Override
	public String getTranslateServiceCode() {
		return TRANSLATE_APP_CODE;
	}

    @Override
    public String getXXDriveAppName() {
        return DRIVE_APP_NAME;
    }

	@Override
	public String getGCMServiceId() {
		return GCM_SERVICE_ID;
	}

	@Override
	public String getUrlScheme() {
		return URL_SCHEME;
	}

	@Override
	public String getSeshatKey() {
		return SESHAT_KEY;
	}

	@Override
	public String getSimpleName() {
		return SIMPLE_NAME;
	}

	@Override
	public long getAttachFileMaxSize() {
		Account account = accountService.getAccount();
		// This getter and the limit and option getters below read the current account on every
		// call, so they follow account switches; the constants are used only while no account is
		// loaded.
		return (account == null) ? ATTACH_FILE_MAX_SIZE : account.getAttachFileMaxSize();
	}
	
	@Override
	public boolean isBigFileUse() {
		Account account = accountService.getAccount();
		return (account == null) ? BIG_FILE_USE : account.isBigFileUse();
	}

	@Override
	public long getBigFileMaxSize() {
		Account account = accountService.getAccount();
		return (account == null) ? BIG_FILE_MAX_SIZE : account.getBigFileMaxSize();
	}

	@Override
	public int getBigFileMaxCount() {
		Account account = accountService.getAccount();
		return (account == null) ? BIG_FILE_MAX_COUNT : account.getBigFileMaxCount();
	}

	@Override
	public boolean isExternalPop3Use() {
		Account account = accountService.getAccount();
		// With no account, external POP3 use defaults to on, while hiding images, below, defaults
		// to off.
		return (account == null) ? true : account.isExternalPop3Use();
	}

	@Override
	public boolean isHideImageUse() {
		Account account = accountService.getAccount();
		return (account == null) ? false : account.isHideImageUse();
	}

	@Override
	public long getMailSendingInterval() {
		return MAIL_SENDING_INTERVAL;
	}

	@Override
	public String getDocThumbnailSourceId() {
		return DOC_THUMBNAIL_SOURCEID;
	}

	@Override
	public String getNeloAppId() {
		return NELO_APP_ID;
	}

    @Override
    public String getNclicksServiceName() {
        return NCLICKS_SERVICE_NAME;
    }

    /**
     * Must be called before the URL getters for their URLs to hold a real domain.
     */
    public void setMailDomain(String mailDomain) {
		this.mailDomain = mailDomain;
	}
}
