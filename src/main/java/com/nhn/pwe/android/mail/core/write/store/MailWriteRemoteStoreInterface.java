/*
 * Retrofit declarations for the mail compose endpoints. Compose info, send, save and delete are
 * form-encoded POSTs. The regular attachment upload instead carries its metadata in headers and
 * the file as the request body. Send and save share the same field list, except that send also
 * carries skipDraftSave. Replies are converted into MailWriteInfoModel or Result by the
 * RestAdapter's converter. The field names here are what the server sees, so renaming a Java
 * parameter is harmless but changing an annotation value changes the request.
 */
package com.nhn.pwe.android.mail.core.write.store;

import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.write.model.MailWriteInfoModel;

import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.mime.TypedFile;

public interface MailWriteRemoteStoreInterface {

    /**
     * The lists field carries the caller's original mail serial numbers, and pending is sent as a
     * number.
     */
    @FormUrlEncoded
    @POST(value = "/json/write")
    MailWriteInfoModel getMailWriteInfo(@Field("orderType") String orderType,
                                        @Field("lists") String originalMailSNList,
                                        @Field("pending") int pending,
                                        @Field("appSendKey") String appSendKey
    ) throws MailException;

    /**
     * MailWriteRemoteStore calls this with a long positional argument list; swapping two String
     * parameters here would still compile but would send the values under the wrong field names.
     * Retrofit sends the boolean fields as "true" or "false".
     */
    @FormUrlEncoded
    @POST(value = "/json/write/send")
    Result sendWriteMail(@Field("senderName") String senderName,
                         @Field("to") String mailTo,
                         @Field("cc") String mailCC,
                         @Field("bcc") String mailBCC,
                         @Field("subject") String subject,
                         @Field("body") String body,
                         @Field("contentType") String contentType,
                         @Field("sendSeparately") boolean sendSeparately,
                         @Field("saveSentBox") boolean saveSentBox,
                         @Field("type") String sendType,
                         @Field("fromMe") int fromMe,
                         @Field("attachID") String attachId,
                         @Field("autoSaveMailSN") String autoSaveMailSN,
                         @Field("attachCount") int attachCount,
                         @Field("attachSize") long attachSize,
                         @Field("bigfile") int bigfile,
                         @Field("sessionID") String sessionId,
                         @Field("seqNums") String seqNums,
                         @Field("priority") int priority,
                         @Field("securityLevel") String securityLevel,
                         @Field("securityPeriod") String securityPeriod,
                         @Field("reSend") boolean reSend,
                         @Field("senderAddress") String senderAddress,
                         @Field("lists") String originalMailSNList,
                         @Field("bigfileCount") int bigfileCount,
                         @Field("uploaderType") String uploaderType,
                         @Field("bigfileNotice") boolean bigfileNotice,
                         @Field("skipDraftSave") int skipDraftSave,
                         @Field("appSendKey") String appSendKey
    ) throws MailException;

    /**
     * Its fields match sendWriteMail one for one, without skipDraftSave, so a field added to one
     * usually needs the same change in the other and in both call sites.
     */
    @FormUrlEncoded
    @POST(value = "/json/write/save")
    Result saveWriteMail(@Field("senderName") String senderName,
                         @Field("to") String mailTo,
                         @Field("cc") String mailCC,
                         @Field("bcc") String mailBCC,
                         @Field("subject") String subject,
                         @Field("body") String body,
                         @Field("contentType") String contentType,
                         @Field("sendSeparately") boolean sendSeparately,
                         @Field("saveSentBox") boolean saveSentBox,
                         @Field("type") String sendType,
                         @Field("fromMe") int fromMe,
                         @Field("attachID") String attachId,
                         @Field("autoSaveMailSN") String autoSaveMailSN,
                         @Field("attachCount") int attachCount,
                         @Field("attachSize") long attachSize,
                         @Field("bigfile") int bigfile,
                         @Field("sessionID") String sessionId,
                         @Field("seqNums") String seqNums,
                         @Field("priority") int priority,
                         @Field("securityLevel") String securityLevel,
                         @Field("securityPeriod") String securityPeriod,
                         @Field("reSend") boolean reSend,
                         @Field("senderAddress") String senderAddress,
                         @Field("lists") String originalMailSNList,
                         @Field("bigfileCount") int bigfileCount,
                         @Field("uploaderType") String uploaderType,
                         @Field("bigfileNotice") boolean bigfileNotice,
                         @Field("appSendKey") String appSendKey
    ) throws MailException;

    /**
     * actionParam carries the attachment's real index as a string.
     */
    @FormUrlEncoded
    @POST(value = "/json/write/file/delete")
    Result deleteAttachmentFile(@Field("attachID") String attachId,
                                @Field("actionParam") String actionParam) throws MailException;

    /**
     * The header names differ in case and wording from the big-file upload (attachID, indexNum),
     * and indexNum receives the real index rather than the ordinary one.
     */
    @POST(value = "/json/write/file/uploadByXHR")
    Result uploadNormalAttachment(@Header("attachID") String attachId,
                                  @Header("fileName") String fileName,
                                  @Header("fileSize") String fileSize,
                                  @Header("type") String type,
                                  @Header("indexNum") String indexNum,
                                  @Body TypedFile file) throws MailException;

}
