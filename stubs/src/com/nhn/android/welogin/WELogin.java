// Stand-in for the sign-in SDK's WELogin: signs an id@domain in and out on this device, without a sign-in server.
package com.nhn.android.welogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;

import com.nhn.android.welogin.WELoginConstant.WELoginApiType;
import com.nhn.android.welogin.WELoginConstant.WELoginResultType;
import com.nhn.android.welogin.WELoginConstant.WELoginServerType;
import com.nhn.android.welogin.WELoginConstant.WELoginServiceType;
import com.nhn.android.welogin.broadcast.LoginAction;
import com.nhn.android.welogin.model.LoginResult;
import com.nhn.android.welogin.model.SSOResult;
import com.nhn.android.welogin.model.SSOResultType;
import com.nhn.android.welogin.service.AuthStatus;
import com.nhn.android.welogin.service.Credential;
import com.nhn.android.welogin.service.LoginContext;
import com.nhn.android.welogin.service.LoginStatus;
import com.nhn.android.welogin.ui.WELoginActivity;
import com.nhn.android.welogin.util.Cookie;
import com.nhn.android.welogin.util.WECookieUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

/**
 * Any id of the form local@domain with a non-empty password signs in, unless the system property
 * BLOCKED_USER_IDS_PROPERTY names it (ids separated by commas): a blocked id gets
 * MOBILE_APP_BLOCKED_USER and no session, and LoginAction.MOBILE_APP_BLOCKED_USER is broadcast with
 * the id. The session is a NEO_SES cookie made on the device; it is kept with the user id in
 * SharedPreferences and put into the WebView CookieManager for the user's domain, which
 * CookieSyncSupport hands to the HTTP client.
 * Work runs on one worker thread; listeners are called as WELoginListener describes.
 */
public class WELogin {

    private static final String TAG = WELogin.class.getSimpleName();

    /** The system property naming the ids that are blocked from mobile apps. */
    public static final String BLOCKED_USER_IDS_PROPERTY = "welogin.blocked.user.ids";

    private static final String PREF_NAME = "com.nhn.android.welogin";
    private static final String PREF_USER_ID = "userId";
    private static final String PREF_USER_ID_NO = "userIdNo";
    private static final String PREF_SET_COOKIES = "setCookies";
    private static final String PREF_LAST_LOGIN_USER_ID = "lastLoginUserId";

    private static final Executor WORKER = Executors.newSingleThreadExecutor();

    private WELogin() {
    }

    /**
     * serverType picks the sign-in hosts of the SDK, which this stand-in does not call. loggable
     * turns the SDK's debug log on.
     */
    public static void initialize(Context context, WELoginServiceType serviceType, WELoginServerType serverType,
            boolean loggable) {
        LoginContext.setConfiguration(new LoginContext(context, serviceType, loggable));
        debug("initialize : " + serviceType + " / " + serverType);

        // CookieManager drops session cookies with the process; the kept session is put back.
        LoginStatus loginStatus = loadLoginStatus();
        if (loginStatus != null) {
            setCookies(getDomainOf(loginStatus.getUserId()), loginStatus.getSetCookies());
        }
    }

    public static WELoginServiceType getServiceType() {
        return LoginContext.getConfiguration().getServiceType();
    }

    public static void login(final Credential credential, final WELoginListener<LoginResult> listener) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                dispatchStarted(listener);
                dispatchFinished(listener, doLogin(credential));
            }
        });
    }

    public static void logout(final WELoginListener<LoginResult> listener) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                dispatchStarted(listener);
                doLogout();
                dispatchFinished(listener, LoginResult.makeSuccessMessage());
            }
        });
    }

    /**
     * Finds the kept session: SUCCESS with LOGGED_IN when there is one, FAILED with NOT_LOGGED_IN
     * otherwise.
     */
    public static void ssoLogin(final WELoginListener<SSOResult> listener) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                dispatchStarted(listener);
                SSOResult result = isLoggedIn()
                        ? new SSOResult(SSOResultType.SUCCESS, AuthStatus.LOGGED_IN)
                        : new SSOResult(SSOResultType.FAILED, AuthStatus.NOT_LOGGED_IN);
                debug("ssoLogin : " + result.getResultType() + " / " + result.getAuthStatus());
                dispatchFinished(listener, result);
            }
        });
    }

    public static boolean isLoggedIn() {
        LoginStatus loginStatus = loadLoginStatus();
        return loginStatus != null && loginStatus.getAuthTokenCookie() != null;
    }

    /**
     * The id as signed in (local@domain), or null when signed out.
     */
    public static String getUserId() {
        LoginStatus loginStatus = loadLoginStatus();
        return loginStatus == null ? null : loginStatus.getUserId();
    }

    /**
     * The domain part of the signed-in id; the SDK's default domain when signed out.
     */
    public static String getDomainName() {
        String userId = getUserId();
        return userId == null ? WELoginConstant.WE_LOGIN_DEFAULT_DOMAIN_NAME : getDomainOf(userId);
    }

    /**
     * -1 when signed out, like LoginResult.
     */
    public static long getUserIdNo() {
        LoginStatus loginStatus = loadLoginStatus();
        return loginStatus == null ? -1 : loginStatus.getUserIdNo();
    }

    /**
     * The session cookie as a Cookie header value ("NEO_SES=..."), or null when signed out.
     */
    public static String getCookie() {
        LoginStatus loginStatus = loadLoginStatus();
        return loginStatus == null || loginStatus.getAuthTokenCookie() == null
                ? null : loginStatus.getAuthTokenCookie().toString();
    }

    public static String getAccountChangeNotificationMessage() {
        return "Signed in as " + getUserId();
    }

    public static String getLastLoginUserId() {
        return getPreferences().getString(PREF_LAST_LOGIN_USER_ID, null);
    }

    public static void setLastLoginUserId(String userId) {
        getPreferences().edit().putString(PREF_LAST_LOGIN_USER_ID, userId).commit();
    }

    public static void startLoginActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, WELoginActivity.class), requestCode);
    }

    /**
     * Opens the sign-in screen showing the message of resultType.
     */
    public static void startLoginActivityForResult(Activity activity, WELoginResultType resultType, int requestCode) {
        Intent intent = new Intent(activity, WELoginActivity.class);
        intent.putExtra(WELoginConstant.WE_LOGIN_INITIAL_ERROR_CODE_KEY, resultType.getReturnCode());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Shows the signed-in account with a sign-out button. Signing out opens the sign-in screen
     * under requestCode, so the caller's result handling sees the change. Signed out, the sign-in
     * screen opens straight away.
     */
    public static void startLoginInfoActivityForResult(final Activity activity, final int requestCode) {
        if (!isLoggedIn()) {
            startLoginActivityForResult(activity, requestCode);
            return;
        }

        new AlertDialog.Builder(activity)
                .setMessage("Signed in as " + getUserId())
                .setPositiveButton("Sign out", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout(new WELoginListener<LoginResult>() {
                            @Override
                            public void onStarted() {
                            }

                            @Override
                            public void onFinished(LoginResult result) {
                                if (!activity.isFinishing()) {
                                    startLoginActivityForResult(activity, requestCode);
                                }
                            }

                            @Override
                            public boolean postUIEvent() {
                                return true;
                            }
                        });
                    }
                })
                .setNegativeButton("Close", null)
                .show();
    }

    private static LoginResult doLogin(Credential credential) {
        String userId = StringUtils.trimToEmpty(credential.getUserId());
        int at = userId.indexOf('@');
        if (at <= 0 || at != userId.lastIndexOf('@') || at == userId.length() - 1
                || StringUtils.isEmpty(credential.getPassword())) {
            debug("login failed : " + userId);
            return LoginResult.makeFailMessage(WELoginApiType.LOGIN);
        }

        if (isBlocked(userId)) {
            debug("login blocked : " + userId);
            Context context = LoginContext.getConfiguration().getContext();
            context.sendBroadcast(new Intent(LoginAction.MOBILE_APP_BLOCKED_USER.getIntentAction())
                    .putExtra(WELoginConstant.EXTRA_BLOCKED_USER_ID, userId).setPackage(context.getPackageName()));
            return new LoginResult(WELoginResultType.MOBILE_APP_BLOCKED_USER);
        }

        String domain = userId.substring(at + 1);
        String sessionCookie = WELoginConstant.NEO_SES_KEY + "=" + UUID.randomUUID().toString().replace("-", "")
                + "; Domain=." + domain + "; Path=/";
        // The same id always gets the same number, as a server-side key would be.
        long userIdNo = userId.toLowerCase(Locale.US).hashCode() & 0x7fffffffL;

        getPreferences().edit()
                .putString(PREF_USER_ID, userId)
                .putLong(PREF_USER_ID_NO, userIdNo)
                .putString(PREF_SET_COOKIES, sessionCookie)
                .commit();
        setCookies(domain, Collections.singletonList(sessionCookie));
        debug("login : " + userId);

        LoginResult result = LoginResult.makeSuccessMessage();
        result.setUserIdNo(userIdNo);
        return result;
    }

    private static void doLogout() {
        LoginStatus loginStatus = loadLoginStatus();
        if (loginStatus == null) {
            return;
        }

        Context context = LoginContext.getConfiguration().getContext();
        context.sendBroadcast(new Intent(LoginAction.LOGOUT_START.getIntentAction()).setPackage(context.getPackageName()));

        String domain = getDomainOf(loginStatus.getUserId());
        setCookies(domain, Collections.singletonList(WELoginConstant.NEO_SES_KEY + "=; Domain=." + domain
                + "; Path=/; Expires=Thu, 01 Jan 1970 00:00:00 GMT"));
        getPreferences().edit().remove(PREF_USER_ID).remove(PREF_USER_ID_NO).remove(PREF_SET_COOKIES).commit();
        debug("logout : " + loginStatus.getUserId());
    }

    private static boolean isBlocked(String userId) {
        for (String blocked : StringUtils.split(System.getProperty(BLOCKED_USER_IDS_PROPERTY, ""), ",")) {
            if (StringUtils.equalsIgnoreCase(blocked.trim(), userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The kept session, or null when signed out.
     */
    private static LoginStatus loadLoginStatus() {
        SharedPreferences preferences = getPreferences();
        String setCookieHeader = preferences.getString(PREF_SET_COOKIES, null);
        if (StringUtils.isEmpty(setCookieHeader)) {
            return null;
        }

        List<String> setCookies = Arrays.asList(StringUtils.split(setCookieHeader, "\n"));
        Cookie authTokenCookie = WECookieUtils.getAuthTokenCookie(setCookies);
        return new LoginStatus(authTokenCookie, setCookies, preferences.getString(PREF_USER_ID, null),
                preferences.getLong(PREF_USER_ID_NO, -1));
    }

    private static String getDomainOf(String userId) {
        return StringUtils.substringAfter(userId, "@");
    }

    private static void setCookies(String domain, List<String> setCookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        for (String setCookie : setCookies) {
            cookieManager.setCookie("https://" + domain, setCookie);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        }
    }

    private static SharedPreferences getPreferences() {
        return LoginContext.getConfiguration().getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static <T> void dispatchStarted(final WELoginListener<T> listener) {
        dispatch(listener, new Runnable() {
            @Override
            public void run() {
                listener.onStarted();
            }
        });
    }

    private static <T> void dispatchFinished(final WELoginListener<T> listener, final T result) {
        dispatch(listener, new Runnable() {
            @Override
            public void run() {
                listener.onFinished(result);
            }
        });
    }

    private static void dispatch(WELoginListener<?> listener, Runnable callback) {
        if (listener.postUIEvent()) {
            new Handler(Looper.getMainLooper()).post(callback);
        } else {
            callback.run();
        }
    }

    private static void debug(String message) {
        if (LoginContext.getConfiguration().isLoggable()) {
            Log.d(TAG, message);
        }
    }
}
