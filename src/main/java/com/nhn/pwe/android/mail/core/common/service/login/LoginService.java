package com.nhn.pwe.android.mail.core.common.service.login;

/**
 * Login state and account identity, plus SSO login and logout entry points.
 */
public interface LoginService {

    /**
     * 계정 ID를 얻는다. 유저ID + 도메인
     *
     * @return String form of Account ID
     */
    String getAccountId();

    /**
     * User ID on its own. getAccountId appends the domain to this same value.
     */
    String getUserId();

    /**
     * 로그인에 성공하여 계정 정보를 가지고 있다면 true, 그렇지 않다면 false;
     */
    boolean isLoggedIn();

    /**
     * 로그아웃을 시도한다.
     *
     * @param accountStateCallback 로그아웃 성공을 알리는 콜백
     */
    void doLogout(AccountStateCallback accountStateCallback);

    /**
     * sso 로그인을 시도한다. 로그인 성공이나 계정이 변경됨, 실패를 알리는 콜백이 수행된다.
     *
     * @param accountStateCallback 로그인 이벤트를 알리는 콜백
     */
    void ssoLogin(AccountStateCallback accountStateCallback);

    /**
     * WE로 로그인, 로그아웃을 수행후 이벤트 정보가 넘어올때 사용
     * When finish sso login, user account changed, doLogout on shared service
     * need to account infomation update process
     *
     * @param loginCallback 로그인 정보를 알리는 콜백
     */
    void onLoginFinished(AccountStateCallback loginCallback);

    /**
     * sso 로그인후 로그아웃 이벤트
     *
     * @param accountStateCallback 로그아웃 정보 알리는 콜백
     */
    void onLogoutFinished(AccountStateCallback accountStateCallback);
}
