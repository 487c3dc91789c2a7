/*
 * Hands out the app's login objects. createLoginService returns one LoginServiceImpl shared by
 * every caller, built the first time it is asked for. createLoginActivityController wraps the
 * given activity in a new controller on each call.
 */
package com.nhn.pwe.android.mail.core.common.service.login;

import android.app.Activity;

import com.nhn.pwe.android.mail.core.common.service.http.DomainSwichableEndpointFactory;
import com.nhn.pwe.android.mail.core.common.service.http.EndpointFactoryProvider;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.provider.ServiceToolsProvider;
import com.nhn.pwe.android.mail.core.provider.store.MailRemoteStoreProvider;

public class LoginServiceProvider {
    public static LoginService createLoginService() {
        return LoginServiceHolder.INSTANCE;
    }

    public static LoginActivityController createLoginActivityController(Activity activity) {
        return new WorksLoginActivityController(activity);
    }

    /**
     * The holder class is initialized only on first access to INSTANCE, and the JVM runs that
     * initialization once even under concurrent calls. That is also the moment WELogin is
     * initialized. The cast throws ClassCastException if the provider returns another endpoint
     * factory type.
     */
    private static final class LoginServiceHolder {
        private static final LoginService INSTANCE = new LoginServiceImpl(
                AccountServiceProvider.getAccountService(),
                CommonServiceProvider.getPushService(),
                MailRemoteStoreProvider.getLoginStore(),
                ContextProvider.getConfiguration(),
                CommonServiceProvider.getStatsService(),
                ContextProvider.getContext(),
                (DomainSwichableEndpointFactory) EndpointFactoryProvider.getEndpointFactory(),
                ServiceToolsProvider.getDefaultExecutor()
        );
    }
}
