package com.nhn.pwe.android.mail.core;

public interface Configuration {
	//////////////////////////////////////////////////////////////////
	// APP 변형에 따른 구별 값들.
	String BUILD_PHASE = BuildConfig.BUILD_TYPE;
	String DEBUG_PHASE = "debug";
	String RELEAS_PHASE = "release";
	String STAGING_PHASE = "staging";
	String AGENT_FORMAT = "%s/%s (Android %s; %s)";
	//////////////////////////////////////////////////////////////////
	String SVC_STRING = "mailapp";
	String NELO_URL = "nelo-collector.example";
	//////////////////////////////////////////////////////////////////
	// 실행 모드.
	enum AppPhase {
		DEV, QA, REAL
	}
	
	enum AppType {
		Naver_APP, NCS_APP, WORKS_APP;
		
		public boolean isNaver() {
			return this == Naver_APP;
		}
		
		/**
		 * NCS 앱 여부 체크
		 */
		public boolean isNCS() {
			return this == NCS_APP;
		}
		
		public boolean isWorks() {
			return this == WORKS_APP;
		}
	}
	
	// 검증 스테이지 설정
		// 1. 메일 최대 동기화 페이지 수
		int SYNC_PAGE_SIZE = 25;
		// 4. 메일 재발송 허용 카운트
		int MAX_SEND_RETRY_COUNT = 3;
		// 5. 메일 스팸신고 허용 카운트
		int MAX_SPAM_REPORT_COUNT = 80;
		
		boolean ENABLE_FINGER_PRINT_RECOGNITION = false;
		
	// 기본 설정들.
	AppType getAppType();
	
	AppPhase getAppPhase();
	
	String getStatsAppName();
    
	String getStatsServiceName();
	
	// 검증 설정들.
	String getAttachmentApiBaseUrl();
	String getMailBaseUrl();
	String getMailApiBaseUrl();
	String getMailDomain();
	String getAttachmentDownloadBaseUrl();
	String getBigFileApiBaseUrl();
	String getContactApiBaseUrl();
	String getSeshatKey();
	String getTranslateApiBaseUrl();
	String getTranslateServiceCode();
	String getDocThumbnailSourceId();
	String getNeloAppId();
	String getNclicksServiceName();
	
	// 기본앱 설정들.
	String getSimpleName();
	String getNaverNoticeServiceName();
	String getUrlScheme();
	String getPushServiceName();
	String getGCMServiceId();
	String getXXDriveAppName();
	
	// 네트워크 설정.
	String getDefaultAgent();
	
	////////////////////////////////
	// Pref 타입
    // 1. 첨부 지원 파일 크기
	long getAttachFileMaxSize();
    // Bigfile 활용 여부
	boolean isBigFileUse();
    // 2. Bigfile 도입 시, 최대 총 파일크기 설정
	long getBigFileMaxSize();
    // 3. Bigfile 도입 시, 최대 한계 파일 개수
	int getBigFileMaxCount();
    // 4. 환경설정 : [외부 POP3 계정] 활용 여부 
	boolean isExternalPop3Use();
    // 5. 환경설정 : 읽기 - 이미지 보이지 않음
	boolean isHideImageUse();
	// 6. 메일 전송 시 전송 기간 제한
	long getMailSendingInterval();
	
	////////////////////////////////

}
