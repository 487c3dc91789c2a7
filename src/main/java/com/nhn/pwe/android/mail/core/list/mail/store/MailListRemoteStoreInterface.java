/*
 * Retrofit form-encoded POST endpoints for mail lists and batch mail actions, with each parameter
 * mapped to one form field. The list endpoints also take a FieldMap for extra request parameters.
 * The batch endpoints take mail serial numbers as one delimited string. The move, delete,
 * report-spam and cancel-spam endpoints return Result. The read and flag endpoints return
 * ResultWithFolderList and take a status enum. Every method declares MailException.
 */
package com.nhn.pwe.android.mail.core.list.mail.store;

import com.google.gson.annotations.SerializedName;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.common.model.ResultWithFolderList;
import com.nhn.pwe.android.mail.core.list.mail.model.MailListModel;

import java.util.Map;

import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface MailListRemoteStoreInterface {

    /**
     * 메일 목록 가져오기
     */
    @FormUrlEncoded
    @POST("/json/list/preview")
    MailListModel getMailListWithPreview(@Field("folderSN") String folderSN,
            @Field("includeFolderSN") String includeFolderSN,
            @Field("page") int page,
            @Field("sortField") int sortField,
            @Field("sortType") int sortType,
            @Field("type") String listType,
            @Field("isUnread") String isUnread,
            @Field("previewMode") int previewMode,
            @Field("viewMode") String viewMode,
            @FieldMap Map<String, String> params) throws MailException;

    /**
     * Thread list request that, unlike the time list, sends no folder, type or view mode field.
     */
    @FormUrlEncoded
    @POST("/json/list/thread")
    MailListModel getConversationMailListWithPreview(
            @Field("page") int page,
            @Field("sortField") int sortField,
            @Field("sortType") int sortType,
            @Field("isUnread") String isUnread,
            @Field("previewMode") int previewMode,
            @FieldMap Map<String, String> params) throws MailException;

    /**
     * Sender list request. startReceivedTime may be null, which is what search callers pass.
     */
    @FormUrlEncoded
    @POST("/json/list/specificSender")
    MailListModel getSpecificMailListWithPreview(
            @Field("folderSN") int folderSN,
            @Field("type") String listType,
            @Field("sender") String sender,
            @Field("includeResponse") String includeResponse,
            @Field("previewMode") int previewMode,
            @Field("excludeFolderSN") String excludeFolderSN,
            @Field("startReceivedTime") String startReceivedTime,
            @FieldMap Map<String, String> params) throws MailException;

    /**
     * 메일 목록에서 선택한 리스트 메일을 읽음 표시와 해제 처리한다.
     * "읽음:read, 읽지 않음:unread"
     */
    @FormUrlEncoded
    @POST("/json/select/setStatus/read")
    ResultWithFolderList changeReadStatus(@Field("mailSNList") String mailSNList, @Field("status") ReadStatus status) throws MailException;

    enum ReadStatus {
        @SerializedName("unread")
        unread,
        @SerializedName("read")
        read;

        public boolean isRead() {
            return this == read;
        }

        /**
         * true maps to read and false to unread.
         */
        public static ReadStatus find(boolean isRead) {
            return isRead ? read : unread;
        }
    }

    /**
     * 스크랩 설정/해제
     */
    @FormUrlEncoded
    @POST("/json/select/setStatus/mark")
    ResultWithFolderList changeFlaggedStatus(
            @Field("mailSNList") String mailSNList,
            @Field("status") FlaggedStatus status) throws MailException;

    /**
     * Built on the same rule as ReadStatus: each name equals its serialized form, mark sets the
     * flag and unmark clears it.
     */
    enum FlaggedStatus {
        @SerializedName("mark")
        mark,
        @SerializedName("unmark")
        unmark;

        public boolean isFlagged() {
            return this == mark;
        }

        /**
         * true maps to mark and false to unmark.
         */
        public static FlaggedStatus find(boolean isFlagged) {
            return isFlagged ? mark : unmark;
        }
    }

    /**
     * 메일 목록에서 선택한 리스트에 대해 메일 이동 처리한다.
     */
    @FormUrlEncoded
    @POST("/json/select/move")
    Result moveMail(
            @Field("mailSNList") String mailSNList,
            @Field("autoMove") int autoMove,
            @Field("targetFolderSN") int targetFolderSN,
            @Field("emails") String emails,
            @Field("folderSN") String folderSN
    ) throws MailException;

    /**
     * 메일 목록에서 선택한 리스트 메일에 대해 삭제 처리한다.
     */
    @FormUrlEncoded
    @POST("/json/select/delete")
    Result deleteMail(@Field("mailSNList") String mailSNList,
            @Field("deleteSpamDirect") int deleteSpamDirect,
            @Field("currentFolderType") String currentFolderType,
            @Field("folderSNList") String folderSNList) throws MailException;

    /**
     * 스팸 신고하기
     */
    @FormUrlEncoded
    @POST("/json/spam/report")
    Result reportSpam(@Field("mailSNList") String mailSNList,
            @Field("from") String from,
            @Field("spamMoveType") int spamMoveType,
            @Field("rejectCheck") String rejectCheck,
            @Field("spamLayerView") String spamLayerView,
            @Field("autoMove") String autoMove
    ) throws MailException;

    /*스팸 신고 취소하기*/
    @FormUrlEncoded
    @POST("/json/spam/cancel")
    Result cancelSpam(@Field("mailSNList") String mailSNList
            , @Field("from") String from) throws MailException;
}
