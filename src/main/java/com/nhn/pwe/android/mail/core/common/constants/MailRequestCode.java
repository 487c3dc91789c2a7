package com.nhn.pwe.android.mail.core.common.constants;

/**
 * Each code must stay distinct (10001 to 10006) so that a returned result can be matched to its
 * request by number alone.
 */
public class MailRequestCode {
    /**
     * Login 요청 시 사용하는 request code
     */
    public static final int REQUEST_CODE_LOGIN = 10001;
    /**
     * 로그인 정보 요청 시 사용하는 request code
     */
    public static final int REQUEST_CODE_LOGIN_INFO = 10002;
    /**
     * Ringtone 선택 요청 시 사용하는 request code
     */
    public static final int REQUETT_CODE_RINGTONE = 10003;
    /**
     * NDrive 파일 선택 요청 시 사용하는 request code
     */
    public static final int REQUEST_CODE_NDRIVE_PICKER = 10004;

    /**
     * 메일 목록 요청 시 사용하는 request code
     */
    public static final int REQUEST_CODE_LIST = 10005;

    /**
     * 메일 읽기 요청 시 사용하는 request code
     */
    public static final int REQUEST_CODE_READ = 10006;

}
