/*
 * Holds the process-wide Retrofit adapters for the mail, contact, attachment and big-file APIs;
 * all of them share one MailOkHttpClient and a user agent derived from the configured default
 * agent. The singleton is built lazily by a holder class, and its constructor creates these fixed
 * adapters once from the domain-switchable endpoint factory. Later domain changes therefore reach
 * them through their endpoints rather than by rebuilding. The thumbnail, translate and per-server
 * big-file adapters are instead rebuilt whenever their getters run; the thumbnail one is rebuilt
 * only when a non-empty base URL can be formed from the current account.
 */
package com.nhn.pwe.android.mail.core.common.service.http;

import com.nhn.pwe.android.mail.core.AppConfiguration;
import com.nhn.pwe.android.mail.core.Configuration;
import com.nhn.pwe.android.mail.core.MailApplication;
import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.service.login.AccountService;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.provider.ServiceToolsProvider;

import org.apache.commons.lang3.StringUtils;

import retrofit.Endpoints;
import retrofit.RestAdapter;

public class RestAdapterProvider {

    private static final String HTTP_MAIL_API_VERSION = "v1";

    public static RestAdapterProvider getRestAdapterProvider() {
        return RestAdapterProviderHolder.INSTANCE;
    }

    private final AccountService accountService;
    private final EndpointFactory endpointFactory;
    private final MailOkHttpClient mailOkHttpClient;

    private RestAdapter mailRestAdapter;
    private RestAdapter contactRestAdapter;
    private RestAdapter attachmentRestAdapter;
    private RestAdapter docThumbRestAdapter;
    private RestAdapter translateRestAdapter;
    private RestAdapter senderRestAdapter;
    private RestAdapter bigFileRestAdapter;

    private static class RestAdapterProviderHolder {

        /**
         * Created through class initialization on the first getRestAdapterProvider call, which
         * runs it at most once.
         */
        private static RestAdapterProvider INSTANCE = new RestAdapterProvider(AccountServiceProvider.getAccountService(),
                EndpointFactoryProvider.getEndpointFactory(), new MailOkHttpClient(
                        ServiceToolsProvider.getOkHttpClient(), ContextProvider.getConfiguration().getDefaultAgent()));
    }

    private RestAdapterProvider(AccountService accountService, EndpointFactory endpointFactory,
                                MailOkHttpClient mailOkHttpClient) {
        this.accountService = accountService;
        this.endpointFactory = endpointFactory;
        this.mailOkHttpClient = mailOkHttpClient;
        // The endpoint factory and client must be assigned first, since this call builds every
        // fixed adapter from them.
        initializeMailRestAdapter();
    }

    private void initializeMailRestAdapter() {
        Configuration configuration = MailApplication.getContext().getConfiguration();
        String defaultAgentName = configuration.getDefaultAgent();
        // Called before the fixed adapters so that a thumbnail adapter exists from the start when
        // an account is already present; its return value is not needed here.
        initDocThumbnailRestAdapterIfNeed();
        String defaultAgent = getDefaulAgent(defaultAgentName);
        final RestAdapterFactory mailRestAdapterFactory = new MailRestAdapterFactory(mailOkHttpClient,
                endpointFactory.createMailApiEndpoint(), defaultAgent);
        final RestAdapterFactory contactRestAdapterFactory = new MailRestAdapterFactory(mailOkHttpClient,
                endpointFactory.createContactApiEndpoint(), defaultAgent);
        final RestAdapterFactory attachmentRestAdapterFactory = new MailRestAdapterFactory(mailOkHttpClient,
                endpointFactory.createAttachmentApiEndpoint(), defaultAgent);
        final RestAdapterFactory bigFileRestAdapterFactory = new MailRestAdapterFactory(mailOkHttpClient,
                endpointFactory.createBigFileApiEndpoint(), defaultAgent);

        // Each factory built its adapter in its own constructor, so these calls only hand back the
        // finished adapters.
        mailRestAdapter = mailRestAdapterFactory.getRestAdapter();
        contactRestAdapter = contactRestAdapterFactory.getRestAdapter();
        attachmentRestAdapter = attachmentRestAdapterFactory.getRestAdapter();
        bigFileRestAdapter = bigFileRestAdapterFactory.getRestAdapter();
    }

    public RestAdapter getMailRestAdapter() {
        return mailRestAdapter;
    }

    public RestAdapter getContactRestAdapter() {
        return contactRestAdapter;
    }

    public RestAdapter getAttachmentRestAdapter() {
        return attachmentRestAdapter;
    }

    public RestAdapter getBigRestAdapter() {
        return bigFileRestAdapter;
    }

    /**
     * With no account the URL stays empty, and the previous adapter, possibly null, is returned
     * unchanged; otherwise a new adapter is built on each call. The endpoint factory keeps the
     * first endpoint under the doc-attach name, so a later thumbnail server still gets that first
     * endpoint.
     */
    public RestAdapter initDocThumbnailRestAdapterIfNeed() {
        String docThumbnailApiBaseUrl = "";
        Account account = AccountServiceProvider.getAccountService().getAccount();
        if (account != null) {
            docThumbnailApiBaseUrl = AppConfiguration.formatBaseUrl("https://%s", account.getDocThumbServer());
        }
        if (!StringUtils.isEmpty(docThumbnailApiBaseUrl)) {
            Configuration configuration = MailApplication.getContext().getConfiguration();
            String defaultAgentName = configuration.getDefaultAgent();
            String defaultAgent = getDefaulAgent(defaultAgentName);
            final RestAdapterFactory docThumbmailAdapterFactory = new MailRestAdapterFactory(mailOkHttpClient,
                    endpointFactory.createDocAttachmentApiEndpoint(docThumbnailApiBaseUrl), defaultAgent);

            docThumbRestAdapter = docThumbmailAdapterFactory.getRestAdapter();
        }
        return docThumbRestAdapter;
    }

    /**
     * Refreshes first, then returns whatever the field holds, which stays null until an account
     * has been seen.
     */
    public RestAdapter getDocThumbnailRestAdapter() {
        initDocThumbnailRestAdapterIfNeed();
        return docThumbRestAdapter;
    }

    /**
     * Builds a new adapter, with its own thread pools, on every call, using a fixed endpoint named
     * like the mail API, so the translate URL is read fresh from the configuration each time.
     */
    public RestAdapter initTranslateRestAdapterIfNeed() {
        String translateUrl = ContextProvider.getConfiguration().getTranslateApiBaseUrl();
        final RestAdapterFactory translateRestAdapterFactory = new MailRestAdapterFactory(mailOkHttpClient,
                Endpoints.newFixedEndpoint(translateUrl, getMailAPIName()), getDefaulAgent(MailApplication.getContext()
                        .getConfiguration().getDefaultAgent()));
        translateRestAdapter = translateRestAdapterFactory.getRestAdapter();
        return translateRestAdapter;
    }

    public RestAdapter getTranslaterRestAdater() {
        initTranslateRestAdapterIfNeed();
        return translateRestAdapter;
    }

    /**
     * Like the translate path, every call builds a new adapter for the given server address and
     * overwrites senderRestAdapter, which is separate from the bigFileRestAdapter made at startup.
     */
    public RestAdapter initBigFileRestAdapterIfNeed(String serverAddress) {
        final RestAdapterFactory sendRestAdapterFactory = new MailRestAdapterFactory(mailOkHttpClient,
                Endpoints.newFixedEndpoint(serverAddress, getMailAPIName()), getDefaulAgent(MailApplication
                        .getContext().getConfiguration().getDefaultAgent()));
        senderRestAdapter = sendRestAdapterFactory.getRestAdapter();
        return senderRestAdapter;
    }

    public RestAdapter getBigFileRestAdapter(String serverAddress) {
        initBigFileRestAdapterIfNeed(serverAddress);
        return senderRestAdapter;
    }

    /**
     * Appends the mail API name and version to the configured agent; for example, the agent name
     * "App " gives "App MailAPI/v1". No separator is inserted, so any spacing must come from the
     * argument.
     */
    public static String getDefaulAgent(String defaultAgentName) {
        return defaultAgentName + getMailAPIName() + "/" + HTTP_MAIL_API_VERSION;
    }

    public static String getMailAPIName() {
        return EndpointFactory.HTTP_MAIL_API_NAME;
    }

}
