/*
 * Retrofit declarations for the three big-file endpoints. The precheck is a form-encoded POST. The
 * local upload sends its metadata as headers and the file itself as the request body. The drive
 * upload sends everything in the query string and returns the raw Response, so the caller can read
 * the text reply itself. The int return types are built from the response body by whatever
 * converter the RestAdapter uses.
 */
package com.nhn.pwe.android.mail.core.write.store;

import com.nhn.pwe.android.mail.core.common.exception.MailException;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface MailWriteBigFileRemoteStoreInterface {

    /**
     * Form field names are sent exactly as written, all lower-case, and seqno and filesize are
     * sent as numbers.
     */
    @FormUrlEncoded
    @POST(value = "/bigfileupload/precheck.nhn")
    int precheckBigFile(@Field("sessionid") String sessionId,
                        @Field("filename") String fileName,
                        @Field("content_type") String type,
                        @Field("seqno") int seqNo,
                        @Field("filesize") long filesize) throws MailException;

    /**
     * Every header value is a String, so callers must convert numbers and percent-encode names
     * themselves.
     */
    @POST(value = "/bigfileupload/upload.nhn")
    int uploadBigFile(@Header("sessionid") String sessionId,
                      @Header("filename") String fileName,
                      @Header("content_type") String type,
                      @Header("seqno") String seqNo,
                      @Header("filesize") String filesize,
                      @Body TypedFile file) throws MailException;

    /**
     * The session id key is spelled "sessionId" here, unlike the "sessionid" used by the other two
     * calls, and the server matches on the exact spelling.
     */
    @POST(value = "/bigfileupload/ndriveupload.nhn")
    Response uploadNdriveFile(@Query("filename") String fileName,
                              @Query("filesize") long filesize,
                              @Query("seqno") int seqNo,
                              @Query("idcno") int idcNo,
                              @Query("userId") String userId,
                              @Query("useridx") int useridx,
                              @Query("ownerid") String ownerid,
                              @Query("subpath") String subpath,
                              @Query("owneridx") int owneridx,
                              @Query("shareno") String shareNo,
                              @Query("filepath") String filepath,
                              @Query("sessionId") String sessionId,
                              @Query("content_type") String contentType);

}
