/*
 * Lazily creates one StaticEndpointFactory from the current configuration on the first
 * getStaticEndpointFactory call and returns that same instance afterwards.
 */
package com.nhn.pwe.android.mail.core.common.service.http;

import com.nhn.pwe.android.mail.core.provider.ContextProvider;

public class StaticEndpointFactoryProvider {

    private static class StaticEndpointFactoryHolder {
        private static final StaticEndpointFactory INSTANCE = new StaticEndpointFactory(
                ContextProvider.getConfiguration());
    }

    public static StaticEndpointFactory getStaticEndpointFactory() {
        return StaticEndpointFactoryHolder.INSTANCE;
    }

}
