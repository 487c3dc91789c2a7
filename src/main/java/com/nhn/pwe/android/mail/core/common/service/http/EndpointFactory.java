/*
 * Declares the API endpoints the mail client needs and the fixed names they carry; the names are
 * the cache keys in DomainSwichableEndpointFactory, and the mail API name also forms part of the
 * default user agent.
 */
package com.nhn.pwe.android.mail.core.common.service.http;

import retrofit.Endpoint;

public interface EndpointFactory {

    public static final String HTTP_DOC_ATTACH_API_NAME = "DocAttachAPI";
    public static final String HTTP_MAIL_ATTACH_API_NAME = "MailAttachAPI";
    public static final String HTTP_CONTACTS_API_NAME = "ContsAPI";
    public static final String HTTP_MAIL_API_NAME = "MailAPI";

    public static final String HTTP_MAIL_BIG_FILE_NAME = "MailBigFileAPI";
    
    Endpoint createMailApiEndpoint();

    Endpoint createContactApiEndpoint();

    Endpoint createAttachmentApiEndpoint();

    Endpoint createBigFileApiEndpoint();

    Endpoint createDocAttachmentApiEndpoint(String docAttachmentApiBaseUrl);

}
