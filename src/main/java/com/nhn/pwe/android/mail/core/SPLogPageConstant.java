package com.nhn.pwe.android.mail.core;

/**
 * SP로그 수집 관련 상수값 관리 클래스
 * SP로그 수집 전용 뷰를 정의한다
 */

public class SPLogPageConstant {
    /**
     * Screen names written to SP logs. Changing a value changes what is recorded for that screen.
     */
    public static final String MAIL_LIST_VIEW = "MailListView";
    public static final String MAIL_WRITE_VIEW = "MailWriteView";
    public static final String MAIL_READ_VIEW = "MailReadView";

}
