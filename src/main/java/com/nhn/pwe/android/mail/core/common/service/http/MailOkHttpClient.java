/*
 * Retrofit client that wraps a supplied OkHttpClient and keeps a default user agent string
 * alongside it.
 */
package com.nhn.pwe.android.mail.core.common.service.http;

import com.squareup.okhttp.OkHttpClient;

import retrofit.client.OkClient;

public class MailOkHttpClient extends OkClient {

    public static final int CONNECT_TIMEOUT_MILLIS = 15 * 1000; // 15s
    public static final int READ_TIMEOUT_MILLIS = 20 * 1000; // 20s

    private final String defaultUserAgent;

    public MailOkHttpClient(OkHttpClient baseClient, String defaultUserAgent) {
        super(baseClient);
        this.defaultUserAgent = defaultUserAgent;
    }
}
