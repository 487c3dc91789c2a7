/*
 * Base for adapter factories: the constructor stores the client, then calls the overridable
 * initializeRestAdapter and builds the adapter once. Because of this, a subclass override runs
 * before the subclass's own fields are assigned.
 */
package com.nhn.pwe.android.mail.core.common.service.http;

import retrofit.Endpoint;
import retrofit.RestAdapter;

public abstract class RestAdapterFactory {

    private final MailOkHttpClient okClient;

    private RestAdapter restAdapter;

    public RestAdapterFactory(MailOkHttpClient okHttpClient, Endpoint server) {
        // Must be set before the next call, which reads okClient.
        this.okClient = okHttpClient;
        RestAdapter.Builder builder = initializeRestAdapter(server);
        restAdapter = builder.build();
    }

    protected synchronized RestAdapter.Builder initializeRestAdapter(Endpoint server) {
        return new RestAdapter.Builder().setEndpoint(server).setClient(okClient);
    }

    public RestAdapter getRestAdapter() {
        return restAdapter;
    }

}
