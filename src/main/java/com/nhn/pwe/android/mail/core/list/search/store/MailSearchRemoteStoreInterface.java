/*
 * Declares the retrofit HTTP endpoints for server mail search and search history. Methods marked
 * FormUrlEncoded send each Field as a form field in the POST body. The FieldMap in both search
 * calls merges extra key-value pairs into the same form; MailSearchRemoteStore takes these from
 * sync information. Both search methods post to the same path and differ only in the to, toCond
 * and from fields that the detailed form adds.
 */
package com.nhn.pwe.android.mail.core.list.search.store;

import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.list.mail.model.MailListModel;
import com.nhn.pwe.android.mail.core.list.search.model.SearchHistoryModel;

import java.util.Map;

import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface MailSearchRemoteStoreInterface {


    @FormUrlEncoded
    @POST("/json/search/preview")
    MailListModel searchMails(@Field("folderSN") int folderSN,
                              @Field("type") String type,
                              @Field("body") String body,
                              @Field("bodyCond") int bodyCond,
                              @Field("page") int page,
                              @Field("sortField") int sortField,
                              @Field("sortType") int sortType,
                              @Field("useSearchHistory") String useSearchHistory,
                              @Field("previewMode") int previewMode,
                                @FieldMap Map<String,String> requestParams) throws MailException;


    @FormUrlEncoded
    @POST("/json/search/preview")
    MailListModel detailSearchMails(@Field("folderSN") int folderSN,
                                    @Field("type") String type,
                                    @Field("body") String body,
                                    @Field("bodyCond") int bodyCond,
                                    @Field("to") String to,
                                    @Field("toCond") int toCond,
                                    @Field("from") String from,
                                    @Field("page") int page,
                                    @Field("sortField") int sortField,
                                    @Field("sortType") int sortType,
                                    @Field("useSearchHistory") String useSearchHistory,
                                    @Field("previewMode") int previewMode,
                                    @FieldMap Map<String,String> requestParams) throws MailException;

    /**
     * This call carries no form fields, so it has no FormUrlEncoded annotation.
     */
    @POST("/json/searchHistory/list")
    SearchHistoryModel searchHistory() throws MailException;

    @FormUrlEncoded
    @POST("/json/searchHistory/add")
    Result addSearchHistory(@Field("body") String body) throws MailException;

    /**
     * The history entry's serial number is sent under the form field name sn.
     */
    @FormUrlEncoded
    @POST("/json/searchHistory/delete")
    Result deleteSearchHistory(@Field("sn") int historySN) throws MailException;
}
