/*
 * Retrofit interface for two form-encoded POST endpoints: one returns a page of attachment mails
 * parsed into AttachmentMailListModel, the other returns a thumbnail image as a raw response.
 */
package com.nhn.pwe.android.mail.core.list.attach.store;

import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.list.attach.model.AttachmentMailListModel;

import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface AttachmentRemoteStore {

    /**
     * The two start SNs are sent as the paging start position and pageSize as the page length; the
     * excluded folders go as one string field.
     */
    @FormUrlEncoded
    @POST("/json/list/attach")
    public AttachmentMailListModel getAttachmentMailList(@Field("folderSN") int folderSN,
                                                         @Field("startContentSN") int startContentSN,
                                                         @Field("startMailSN") int startMailSN,
                                                         @Field("pageSize") int pageSize,
                                                         @Field("excludeFolderSN") String excludeFolderList) throws MailException;

    /**
     * The raw Response is returned so the caller reads the image body itself; contentSN travels
     * under the form field mimeSN.
     */
    @FormUrlEncoded
    @POST("/read/image/app")
    public Response getAttachmentThumbnail(@Field("mailSN") int mailSN,
                                           @Field("mimeSN") String contentSN,
                                           @Field("width") int tumbWidth,
                                           @Field("height") int tumbHeight,
                                           @Field("offset") int offset,
                                           @Field("size") long size,
                                           @Field("contentType") String contentType) throws MailException;

}
