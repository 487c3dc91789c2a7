/*
 * Declares the Retrofit calls for external POP3 mailboxes. One POST fetches their list as a remote
 * model, and the other form-encodes a serial-number list to request an import and returns a
 * Result.
 */
package com.nhn.pwe.android.mail.core.setting.store;

import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.setting.model.MailSettingRemoteModel;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface MailSettingRemoteStore {
    @POST("/json/pop3/list")
    MailSettingRemoteModel.ExternalMailRemoteMail getExternalFolder() throws MailException;

    @POST("/json/pop3/import")
    @FormUrlEncoded
    Result requestImportExternalFolder(@Field("pop3SnList") String pop3SnList) throws MailException;
}
