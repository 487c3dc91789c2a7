package com.nhn.pwe.android.mail.core.common.service.login;

/**
 * 로그인 과정이 변경될때 발생되는 이벤트를 정의한다.
 *
 */
public interface LoginEvent {

    /**
     * 로그아웃이 끝났을때 발생하는 event.
     */
    public static class LogoutFinishedEvent { };
    /**
     * Event classes carry no data, so one shared instance per type is posted each time.
     */
    public static final LogoutFinishedEvent LOGOUT_FINISHED_EVENT = new LogoutFinishedEvent();

    /**
     * 로그인이 끝났을때 발생하는 event.
     */
    public static class LoginFinishedEvent { };
    public static final LoginFinishedEvent LOGIN_FINISHED_EVENT = new LoginFinishedEvent();

    /**
     * 로그인 정보 입력을 원하는 경우에 발생하는 event 이다.
     */
    public static class LoginInfoOpenEvent { };
    public static final LoginInfoOpenEvent LOGIN_INFO_OPEN_EVENT = new LoginInfoOpenEvent();
}
