/*
 * Implements the login service on the WELogin SDK. Identity questions are answered straight from
 * WELogin. After a successful SSO login, or when onLoginFinished is called, the code points the
 * mail configuration and endpoint factory at the user's WELogin domain and then runs the base
 * class's login handling. It then sets up statistics with the WELogin cookie and sends the launch
 * statistics. WELogin is initialized in the constructor, so the SDK is ready before any other
 * method here runs.
 */
package com.nhn.pwe.android.mail.core.common.service.login;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.nhn.android.welogin.WELogin;
import com.nhn.android.welogin.WELoginConstant;
import com.nhn.android.welogin.WELoginListener;
import com.nhn.android.welogin.model.LoginResult;
import com.nhn.android.welogin.model.SSOResult;
import com.nhn.android.welogin.model.SSOResultType;
import com.nhn.android.welogin.service.AuthStatus;
import com.nhn.pwe.android.mail.core.AppConfiguration;
import com.nhn.pwe.android.mail.core.Configuration;
import com.nhn.pwe.android.mail.core.common.front.MailToast;
import com.nhn.pwe.android.mail.core.common.service.http.DomainSwichableEndpointFactory;
import com.nhn.pwe.android.mail.core.common.service.push.PushService;
import com.nhn.pwe.android.mail.core.common.service.stats.StatsService;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;

import java.util.concurrent.Executor;

public class LoginServiceImpl extends BaseLoginService {
    private final StatsService statsService;
    private final DomainSwichableEndpointFactory endpointFactory;
    private final Executor executor;

    public LoginServiceImpl(AccountService accountService,
                            PushService pushService,
                            LoginRemoteStore loginRemoteStore,
                            Configuration configuration,
                            StatsService statsService,
                            Context context,
                            DomainSwichableEndpointFactory endpointFactory,
                            Executor executor) {
        super(context, accountService, pushService, loginRemoteStore, configuration);

        this.statsService = statsService;
        this.endpointFactory = endpointFactory;
        this.executor = executor;

        // LoginServiceProvider builds one shared instance, so through it this initialization
        // happens when that instance is first created.
        WELogin.initialize(context, WELoginConstant.WELoginServiceType.WE,
                WELoginConstant.WELoginServerType.REAL, true);
    }

    @Override
    public String getUserId() {
        return WELogin.getUserId();
    }

    @Override
    public String getAccountId() {
        // Joins the two values with no separator; user "kim" and domain "example.com" give
        // "kimexample.com".
        return WELogin.getUserId() + WELogin.getDomainName();
    }

    @Override
    public boolean isLoggedIn() {
        return WELogin.isLoggedIn();
    }

    @Override
    public void doLogout(final AccountStateCallback accountStateCallback) {
        // onFinished does not inspect loginResult, so onAccountRemoved is reported whatever the
        // logout outcome.
        WELogin.logout(new WELoginListener<LoginResult>() {
            @Override
            public boolean postUIEvent() {
                return false;
            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onFinished(LoginResult loginResult) {
                accountStateCallback.onAccountRemoved();
            }
        });
    }

    /**
     * Three outcomes: a FAILED result reports onAccountStateChageFailed and stops, ACCOUNT_CHANGED
     * shows the SDK's notice and then carries on, and any other result carries on directly to the
     * post-login steps.
     */
    @Override
    protected void ssoLoginInternal(final AccountStateCallback accountStateCallback) {
        NLog.d("LifeCycle", "LoginService : ssoLoginInternal : start");
        WELogin.ssoLogin(new WELoginListener<SSOResult>() {

            @Override
            public boolean postUIEvent() {
                return false;
            }

            @Override
            public void onStarted() {
                NLog.d("LifeCycle", "LoginService : ssoLoginInternal : started callback");
            }

            @Override
            public void onFinished(SSOResult ssoResult) {
                NLog.d("LifeCycle", "LoginService : ssoLoginInternal : finished callback");
                if (ssoResult.getResultType() == SSOResultType.FAILED) {
                    accountStateCallback.onAccountStateChageFailed();
                    return;
                }

                if (ssoResult.getAuthStatus() == AuthStatus.ACCOUNT_CHANGED) {
                    // The toast is posted to the UI thread and not awaited, so the post-login
                    // steps below continue at once.
                    UIUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MailToast.showToast(context,
                                    WELogin.getAccountChangeNotificationMessage(), Toast.LENGTH_LONG);
                        }
                    });
                }

                onLoginFinishedInternal(accountStateCallback);
            }
        });
    }

    @Override
    public void onLoginFinished(final AccountStateCallback loginCallback) {
        // Runs the same post-login steps as a successful SSO login, but on the injected executor
        // instead of AsyncTask's default, so the caller's thread is not held by the domain, base
        // class and statistics work.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                onLoginFinishedInternal(loginCallback);
                return null;
            }
        };

        // The single null argument only satisfies the varargs signature; doInBackground ignores
        // params.
        task.executeOnExecutor(executor, (Void)null);
    }

    /**
     * The domain is applied before the base class runs, so the configuration and endpoints already
     * reflect the logged-in domain when it does. Statistics come last, after the base class's
     * handling.
     */
    private void onLoginFinishedInternal(AccountStateCallback loginCallback) {
        // Assumes the injected Configuration is an AppConfiguration; any other type throws
        // ClassCastException here.
        AppConfiguration appConfiguration = (AppConfiguration) configuration;
        appConfiguration.setMailDomain(WELogin.getDomainName());
        endpointFactory.onDomainChanged(WELogin.getDomainName());

        super.onLoginFinished(loginCallback);

        initStatsService();
        sendStats();
    }


    @Override
    public void onLogoutFinished(AccountStateCallback accountStateCallback) {
        // The base class's logout handling runs first, and only then is the account reported as
        // removed.
        super.onLogoutFinished(accountStateCallback);
        accountStateCallback.onAccountRemoved();
    }


    private void initStatsService() {
        // Each of the three managers gets the cookie read fresh from WELogin at this point.
        statsService.initLcsManager(WELogin.getCookie());
        statsService.initNclicksManager(WELogin.getCookie());
        statsService.initSplogManager(WELogin.getCookie());
    }

    private void sendStats() {
        statsService.sendLcsLog();
        // Runs on every completed login, so one exe.cnt nClicks event is sent per login finish.
        statsService.sendNclicks("exe.cnt");
    }
}
