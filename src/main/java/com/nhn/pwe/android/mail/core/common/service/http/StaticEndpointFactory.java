/*
 * Builds endpoints whose URLs are fixed strings from the Configuration, or, for document
 * attachments, the URL the caller passes. Unlike the domain-switchable factory it caches nothing:
 * each call returns a new StaticEndpoint, and that endpoint's URL never changes after
 * construction.
 */
package com.nhn.pwe.android.mail.core.common.service.http;

import com.nhn.pwe.android.mail.core.Configuration;

import retrofit.Endpoint;

public class StaticEndpointFactory implements EndpointFactory {

    private final Configuration configuration;

    public StaticEndpointFactory(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public Endpoint createMailApiEndpoint() {
        // The configuration is read at call time, so later configuration values affect only
        // endpoints created afterwards.
        return new StaticEndpoint(configuration.getMailApiBaseUrl(), HTTP_MAIL_API_NAME);
    }

    @Override
    public Endpoint createContactApiEndpoint() {
        return new StaticEndpoint(configuration.getContactApiBaseUrl(), HTTP_CONTACTS_API_NAME);
    }

    @Override
    public Endpoint createAttachmentApiEndpoint() {
        return new StaticEndpoint(configuration.getAttachmentApiBaseUrl(), HTTP_MAIL_ATTACH_API_NAME);
    }

    @Override
    public Endpoint createBigFileApiEndpoint() {
        return new StaticEndpoint(configuration.getBigFileApiBaseUrl(), HTTP_MAIL_BIG_FILE_NAME);
    }

    @Override
    public Endpoint createDocAttachmentApiEndpoint(String docAttachmentApiUrl) {
        return new StaticEndpoint(docAttachmentApiUrl, HTTP_DOC_ATTACH_API_NAME);
    }

    public class StaticEndpoint implements Endpoint {

        private final String url;
        private final String name;

        public StaticEndpoint(String url, String name) {
            this.url = url;
            this.name = name;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public String getName() {
            return name;
        }
    }

}
