package com.nhn.pwe.android.mail.core.folder.store;

import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.folder.model.FolderListModel;
import com.nhn.pwe.android.mail.core.folder.model.MailUnreadCount;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Retrofit endpoints for folders. Each call is a blocking POST whose arguments are sent as form
 * fields, and failures surface as MailException.
 */
public interface MailFolderRemoteStore {

    @POST("/json/folder/list")
    @FormUrlEncoded
    FolderListModel getFolderList(@Field("userLocale") String userLocale, @Field("toMeSubFolder") String toMeSubFolder,
                                  @Field("useMultiDepthFolder") String useMultiDepthFolder) throws MailException;

    @POST("/json/folder/add")
    @FormUrlEncoded
    Result addFolder(@Field("folderName") String folderName) throws MailException;

    @POST("/json/folder/delete")
    @FormUrlEncoded
    Result deleteFolder(@Field("folderSN") int deleteFolderSN) throws MailException;

    @POST("/json/folder/delete")
    @FormUrlEncoded
    Result rename(@Field("folderSN") int renameFolderSN, @Field("folderName") String newFolderName,
                @Field("parentFolderSN") int parentFolderSN) throws MailException;

    @POST("/json/folder/setOrder")
    @FormUrlEncoded
    Result setOrder(@Field("folderSN") int folderSN, @Field("folderOrder") int folderOrder) throws MailException;

    @POST("/json/folder/empty/all")
    @FormUrlEncoded
    Result cleanFolder(@Field("folderSN") int folderSN, @Field("deleteType") int deleteType) throws MailException;

    /**
     * Sends no fields, so this POST has no form encoding.
     */
    @POST("/json/unreadCount")
    MailUnreadCount getUnreadNotiFoldersCount() throws MailException;

}
