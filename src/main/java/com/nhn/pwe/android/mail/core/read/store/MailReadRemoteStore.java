/*
 * Retrofit interface declaring the form-encoded POST calls the read feature makes to the mail
 * server. These cover reading a mail, adding contacts or image-allow addresses, fetching and
 * replying to calendar invitations, and fetching, accepting or rejecting approvals. Retrofit
 * supplies the implementation, sending each @Field parameter as a form field and converting the
 * response to the declared return type. Every method declares MailException.
 */
package com.nhn.pwe.android.mail.core.read.store;

import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.CalendarInfo;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.common.service.contact.model.ContactModel;
import com.nhn.pwe.android.mail.core.read.model.ApprovalInfo;
import com.nhn.pwe.android.mail.core.read.model.ApprovalResult;
import com.nhn.pwe.android.mail.core.read.model.ReadMailModel;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface MailReadRemoteStore {

    /**
     * Overload without viewAll; SyncMailBodyTask uses it for folders other than spam.
     */
    @FormUrlEncoded
    @POST("/json/read")
    ReadMailModel read(@Field("mailSN") int mailSN, @Field("charset") String charSet,
                       @Field("isPopup") boolean isPopUp, @Field("markRead") boolean markRead, @Field("page") int page,
                       @Field("sortField") int sortField, @Field("sortType") int sortType,
                       @Field("type") String type) throws MailException;


    /**
     * Same endpoint with viewAll inserted between isPopup and markRead. The booleans are
     * positional, so here the second boolean argument is viewAll and the third is markRead.
     */
    @FormUrlEncoded
    @POST("/json/read")
    ReadMailModel read(@Field("mailSN") int mailSN, @Field("charset") String charSet,
                       @Field("isPopup") boolean isPopUp, @Field("viewAll") boolean viewAll, @Field("markRead") boolean markRead,
                       @Field("page") int page, @Field("sortField") int sortField,
                       @Field("sortType") int sortType, @Field("type") String type) throws MailException;


    /**
     * Both fields are sent as plain strings, so any list formatting is up to the caller.
     */
    @FormUrlEncoded
    @POST("/json/address/add")
    ContactModel.AddedContactResult addPrivateContact(@Field("lists") String lists, @Field("important") String important) throws MailException;

    @FormUrlEncoded
    @POST("/json/option/showImageAddress/add")
    ContactModel.AddedContactResult addShowImageAddress(@Field("showImageAddress") String showImageAddress) throws MailException;

    @FormUrlEncoded
    @POST("/json/schedule/get")
    CalendarInfo calenderInfo(@Field("mailSN") int mailSN) throws MailException;

    /**
     * ReplyInvitationTask sends its reply text through this call and returns the Result as is.
     */
    @FormUrlEncoded
    @POST("/json/schedule/reply")
    Result calenderReply(@Field("mailSN") int mailSN, @Field("reply") String reply) throws MailException;

    /**
     * The approval calls identify the mail by both mailSN and messageId.
     */
    @FormUrlEncoded
    @POST("/json/approve/get")
    ApprovalInfo getApprovalInfo(@Field("mailSN") int mailSN, @Field("messageId") String messageId) throws MailException;

    @FormUrlEncoded
    @POST("/json/approve/accept")
    ApprovalResult approvalAccept(@Field("mailSN") int mailSN, @Field("messageId") String messageId) throws MailException;

    /**
     * Reject additionally sends the rejection text as rejectMessage.
     */
    @FormUrlEncoded
    @POST("/json/approve/reject")
    ApprovalResult approvalReject(@Field("mailSN") int mailSN, @Field("messageId") String messageId, @Field("rejectMessage") String rejectMsg) throws MailException;
}
