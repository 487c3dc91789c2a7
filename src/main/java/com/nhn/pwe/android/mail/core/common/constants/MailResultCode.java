package com.nhn.pwe.android.mail.core.common.constants;

/**
 * Every constant except RESULT_SUCCESS counts as a failure in isFailed(), so any new constant is a
 * failure by default.
 */
public enum MailResultCode {
    RESULT_SUCCESS,
    RESULT_FAIL_MAIL_NOT_EXISTS,
    RESULT_FAIL_FOLDER_NOT_EXISTS,
    RESULT_FAIL_INSUFFICIENT_STORAGE,
    RESULT_FAIL_CONTEXT_UNAVAILABLE,
    RESULT_FAIL_UNSYNCED,
    RESULT_FAIL_NETWORK_UNAVAILABLE,
    RESULT_FAIL_WIFI_UNAVAILABLE,
    RESULT_FAIL_AUTHENTICATION,
    RESULT_FAIL_SERVER_ERROR,
    RESULT_FAIL_SEND_MAIL, //서버로 메일을 보내다가 발생한 에러
    RESULT_FAIL_SEND_PREPARING, //메일발송전 발송 준비 중 발생한 에러
    RESULT_FAIL_UPLOAD_ATTACHMENT,
    RESULT_FAIL_UPLOAD_BIGFILE_ATTACHMENT,
    RESULT_FAIL_INVALID_PARAMETER,
    RESULT_FAIL_JSON_PARSING,
    RESULT_FAIL_LOCAL_SAVE,
    RESULT_FAIL_LOCAL_QUERY,
    RESULT_FAIL_RESTRICT_SEND,          //발송제한
    RESULT_FAIL_BIGFILE_SEND_LIMIT_OVER,//대용량 첨부파일메일 발송한계 초과
    RESULT_FAIL_SEND,                   //메일 발송시 발송에러
    RESULT_FAIL_SEND_COUNT_OVER_ON_INTERVAL_ERROR,//간격당 전송가능 횟수 초과
    RESULT_FAIL_SEND_SHORT_INTERVAL_ERROR,//짧은 간격에 연속적 전송
    RESULT_FAIL_SEND_COUNT_OVER_OF_DAY_ERROR,//하루에 보낼 수 있는 메일 횟수 초과
    RESULT_FAIL_SEND_RECEIVER_COUNT_OVER_OF_DAY_ERROR,//하루에 보낼 수 있는 수신자 수 초과
    RESULT_FAIL_SEND_BLOCK_USER,//발송 차단된 사용자
    RESULT_FAIL_ACCOUNT_NOT_PERMITTED,
    RESULT_FAILE_FILE_NOT_EXIST,
    RESULT_FAIL_THREAD_BUSY,
    RESULT_FAIL_ACCOUNT_SETTING,
    RESULT_FAIL_OUT_OF_MEMORY,
    RESULT_FAIL_UNEXPECTED_EXCEPTION,
    RESULT_FAIL_UNKNOWN,
    RESULT_FAIL_NOT_UNDER_WIFI_AS_HAS_ATTACH,//첨부파일 이슈로 발송할 수 없음
    RESULT_FAIL_SEND_RECEIVER_COUNT_ERROR,   //수신자수 초과
    RESULT_FAIL_ATTACHMENT_SYNCRONIZE_ERROR, //첨부파일 동기화 실패
    RESULT_FAIL_NOT_HAVE_AUTHORITY, // 권한 없음
    RESULT_FAIL_BULK_PROCESS;     // 벌크 작업 실패

    public boolean isSuccess() {
        return this == MailResultCode.RESULT_SUCCESS;
    }

    public boolean isFailed() {
        return !isSuccess();
    }

    /**
     * Only RESULT_FAIL_NETWORK_UNAVAILABLE matches. RESULT_FAIL_WIFI_UNAVAILABLE is not treated as
     * a network failure here.
     */
    public boolean isNetworkFail() {
        return this == MailResultCode.RESULT_FAIL_NETWORK_UNAVAILABLE;
    }

    public boolean isBlockedFail() {
        return this == MailResultCode.RESULT_FAIL_SEND_BLOCK_USER;
    }

    //재시도 횟수를 즉시 최대로 올려야 하는 발송 실패인지 여부
    public boolean isForcedUpdateMaxRetryCount() {
        // Only these eight codes qualify. RESULT_FAIL_SEND, RESULT_FAIL_RESTRICT_SEND and network
        // failures are not listed, so they do not force the retry count to its maximum.
        return this == MailResultCode.RESULT_FAIL_SEND_BLOCK_USER ||
                this == MailResultCode.RESULT_FAIL_SEND_COUNT_OVER_ON_INTERVAL_ERROR ||
                this == MailResultCode.RESULT_FAIL_SEND_SHORT_INTERVAL_ERROR ||
                this == MailResultCode.RESULT_FAIL_SEND_RECEIVER_COUNT_ERROR ||
                this == MailResultCode.RESULT_FAIL_SEND_COUNT_OVER_OF_DAY_ERROR ||
                this == MailResultCode.RESULT_FAIL_SEND_RECEIVER_COUNT_OVER_OF_DAY_ERROR ||
                this == MailResultCode.RESULT_FAIL_BIGFILE_SEND_LIMIT_OVER ||
                this == MailResultCode.RESULT_FAIL_NOT_UNDER_WIFI_AS_HAS_ATTACH;
    }
}
