/*
 * Retrofit interface for one GET endpoint that fetches a document thumbnail, passing the source
 * id, the document URL and size limits as query parameters and returning the raw Response for the
 * caller to read.
 */
package com.nhn.pwe.android.mail.core.list.attach.store;

import com.nhn.pwe.android.mail.core.common.exception.MailException;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface DocAttachmentRemoteStore {

    @GET("/doc/thumbnail")
    public Response getDocAttachmentThumbnail(@Query("sourceId") String sourceId,
                                              @Query("url") String fullUrl,
                                              @Query("maxWidth") int maxWidth,
                                              @Query("maxHeight") int maxHeight,
                                              @Query("type") String type) throws MailException;

}
