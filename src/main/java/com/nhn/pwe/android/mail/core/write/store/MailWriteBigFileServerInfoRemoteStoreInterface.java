/*
 * Retrofit GET endpoints that return the big-file server address and the session id as raw
 * strings.
 */
package com.nhn.pwe.android.mail.core.write.store;

import retrofit.http.GET;

public interface MailWriteBigFileServerInfoRemoteStoreInterface {
    @GET(value = "/bigfileupload/getserver.nhn")
    String getBigFileServerAddress();

    @GET(value = "/bigfileupload/getsession.nhn")
    String getBigFileSessionID();


}
