/*
 * Supplies one process-wide domain-switchable endpoint factory, created lazily by the holder idiom
 * the first time getEndpointFactory runs. Its domain comes from WELogin when each endpoint first
 * resolves its URL. The mail, contact and attachment endpoints take their format from
 * AppConfiguration and the big-file one from a fixed string, while the document-attachment
 * endpoint uses whatever base URL the caller passes.
 */
package com.nhn.pwe.android.mail.core.common.service.http;

import com.nhn.android.welogin.WELogin;
import com.nhn.pwe.android.mail.core.AppConfiguration;

import retrofit.Endpoint;

public class EndpointFactoryProvider {

    private static class EndpointFactoryHolder {

        private static final EndpointFactory ENDPOINT_FACTORY = new DomainSwichableEndpointFactory() {
            @Override
            public Endpoint createMailApiEndpoint() {
                return createEndpoint(AppConfiguration.MAIL_API_BASE_URL, HTTP_MAIL_API_NAME);
            }

            @Override
            protected String getDomain() {
                return WELogin.getDomainName();
            }

            @Override
            public Endpoint createContactApiEndpoint() {
                return createEndpoint(AppConfiguration.CONTACT_API_BASE_URL, HTTP_CONTACTS_API_NAME);
            }

            @Override
            public Endpoint createAttachmentApiEndpoint() {
                return createEndpoint(AppConfiguration.ATTACHMENT_API_BASE_URL, HTTP_MAIL_ATTACH_API_NAME);
            }

            @Override
            public Endpoint createDocAttachmentApiEndpoint(String docAttachmentApiUrl) {
                // Because endpoints are cached by name, only the URL from the first call is kept;
                // later calls with another URL get that first endpoint back.
                return createEndpoint(docAttachmentApiUrl, HTTP_DOC_ATTACH_API_NAME);
            }

            @Override
            public Endpoint createBigFileApiEndpoint() {
                return createEndpoint("https://bigfile.mail.%s", HTTP_MAIL_BIG_FILE_NAME);
            }
        };

    }

    public static EndpointFactory getEndpointFactory() {
        return EndpointFactoryHolder.ENDPOINT_FACTORY;
    }

}
