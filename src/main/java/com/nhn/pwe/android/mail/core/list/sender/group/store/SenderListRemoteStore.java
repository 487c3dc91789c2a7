/*
 * Declares form-encoded POST endpoints for sender grouping as a Retrofit interface. The calls
 * fetch a folder's sender list and mark read, delete or move the mail of one sender address.
 * Retrofit builds the implementation from the annotations and sends each parameter as the named
 * form field. Every call is declared to throw MailException.
 */
package com.nhn.pwe.android.mail.core.list.sender.group.store;

import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.list.sender.group.model.SenderListModel;

import java.util.Map;

import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface SenderListRemoteStore {

    /**
     * Any extra form fields are passed through paramMap, alongside the folder and excluded-folder
     * fields.
     */
    @FormUrlEncoded
    @POST("/json/list/sender")
    SenderListModel getSenderList(
            @Field("folderSN") int folderSN,
            @Field("excludeFolderSN") String excludeFolderSN,
            @FieldMap Map<String, String> paramMap) throws MailException;

    @FormUrlEncoded
    @POST("/json/arrange/read")
    Result setAsReadSenderMails(
            @Field("folderType") String folderType,
            @Field("folderSN") int folderSN,
            @Field("fromEmail") String fromEmail,
            @Field("includeFolderSN") String includeFolderSN) throws MailException;

    @FormUrlEncoded
    @POST("/json/arrange/delete")
    Result deleteSenderMails(
            @Field("folderType") String folderType,
            @Field("folderSN") int folderSN,
            @Field("includeFolderSN") String includeFolderSN,
            @Field("deleteType") String deleteType,
            @Field("fromEmail") String fromEmail) throws MailException;

    /**
     * Sends both the source folderSN and targetFolderSN; moveType and includeFolderSN go out as
     * the strings given.
     */
    @FormUrlEncoded
    @POST("/json/arrange/move")
    Result moveSenderMails(
            @Field("folderType") String folderType,
            @Field("folderSN") int folderSN,
            @Field("targetFolderSN") int targetFolderSN,
            @Field("includeFolderSN") String includeFolderSN,
            @Field("moveType") String moveType,
            @Field("fromEmail") String fromEmail) throws MailException;
}
