/*
 * Hands out one shared endpoint per API name, with a URL built from a format string and the
 * current domain, and rebuilds all of those URLs when the domain changes. createEndpoint caches
 * each FormatEndpoint in a concurrent map keyed by name. getUrl fills the URL lazily from
 * getDomain on first use, and onDomainChanged pushes a new domain into every cached endpoint. Both
 * paths hold the same lock, so a reader never sees a URL halfway through a change.
 */
package com.nhn.pwe.android.mail.core.common.service.http;

import com.nhn.pwe.android.mail.core.AppConfiguration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

import retrofit.Endpoint;

public abstract class DomainSwichableEndpointFactory implements EndpointFactory {

    /**
     * Keyed by endpoint name only, so a format passed with a later call for an existing name is
     * ignored and the first endpoint is returned.
     */
    private ConcurrentHashMap<String, FormatEndpoint> formatEndpoints;
    private Short domainChangeLock;

    public DomainSwichableEndpointFactory() {
        formatEndpoints = new ConcurrentHashMap<String, FormatEndpoint>();
        domainChangeLock = 0;
    }

    protected Endpoint createEndpoint(String apiFormat, String name) {
        Endpoint endpoint = null;
        // If two threads miss here at once, both build an endpoint, but putIfAbsent below makes
        // both callers get the one that was stored first.
        if (formatEndpoints.containsKey(name)) {
            endpoint = formatEndpoints.get(name);
        }
        else {
            FormatEndpoint formatEndpoint = new FormatEndpoint(apiFormat, name);
            FormatEndpoint existing = formatEndpoints.putIfAbsent(name, formatEndpoint);
            endpoint = existing != null ? existing : formatEndpoint;
        }
        return endpoint;
    }

    /**
     * Endpoints created after this call get no update here; they read getDomain() on their first
     * getUrl instead.
     */
    public void onDomainChanged(String domain) {
        synchronized (domainChangeLock) {
            for (Map.Entry<String, FormatEndpoint> formatEndpoint : formatEndpoints.entrySet()) {
                FormatEndpoint endpoint = formatEndpoint.getValue();
                endpoint.changeDomain(domain);
            }
        }
    }

    abstract protected String getDomain();

    public class FormatEndpoint implements Endpoint {

        private String apiFormat;
        private String domain;
        private String name;
        private String url;

        public FormatEndpoint(String apiFormat, String name) {
            this.apiFormat = apiFormat;
            this.name = name;
        }

        @Override
        public String getUrl() {
            synchronized (domainChangeLock) {
                // An empty url means neither getUrl nor changeDomain has run yet; after that the
                // cached url is reused until changeDomain replaces it.
                if (StringUtils.isEmpty(url)) {
                    domain = getDomain();
                    url = AppConfiguration.formatBaseUrl(apiFormat, domain);
                }
                return url;
            }
        }

        @Override
        public String getName() {
            return name;
        }

        public void changeDomain(String domain) {
            synchronized (domainChangeLock) {
                this.domain = domain;
                this.url = AppConfiguration.formatBaseUrl(apiFormat, domain);
            }
        }

    }

}
