/*
 * Declares the mail server's HTTP endpoints for login checks, push device registration, and
 * reading or writing app, read and notification options. Retrofit turns each method into a POST
 * whose JSON reply is mapped onto the return type. Methods return values directly rather than
 * through callbacks, so each call blocks its thread until the reply arrives. Only the methods
 * marked FormUrlEncoded send a body; their Field names are the wire keys.
 */
package com.nhn.pwe.android.mail.core.common.service.login;

import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.AppUsePermission;
import com.nhn.pwe.android.mail.core.common.model.CheckLoginModel;
import com.nhn.pwe.android.mail.core.common.model.InitConfigModel;
import com.nhn.pwe.android.mail.core.common.model.NPushModel;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.setting.model.MailSettingRemoteModel;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface LoginRemoteStore {

    /**
     * Sends a POST with no form fields; the server's reply is read into CheckLoginModel.
     */
    @POST("/json/checkLogin")
    CheckLoginModel checkLogin() throws MailException;

    /**
     * Sends the device type and push token so the server can drop that registration;
     * NPushDeviceInfoTask reaches this through PushService when the stored token has changed.
     */
    @FormUrlEncoded
    @POST("/json/app/expireDeviceInfo")
    Result expireNPush(
            @Field("deviceType") String deviceType,
            @Field("deviceToken") String deviceToken) throws MailException;

    /**
     * showMessage travels as text in the form body, not as a boolean, so callers must pass the
     * string form the server expects.
     */
    @FormUrlEncoded
    @POST("/json/app/registerDeviceInfo")
    NPushModel.RegisterInfoModel registerNPush(
            @Field("deviceType") String deviceType,
            @Field("deviceToken") String deviceToken,
            @Field("deviceId") String deviceId,
            @Field("showMessage") String showMessage) throws MailException;

    @POST("/json/app/getDeviceInfoList")
    NPushModel.DeviceInfoListModel getNPushStatus() throws MailException;

    @FormUrlEncoded
    @POST("/json/app/updateDeviceInfo")
    NPushModel.UpdateDeviceInfoModel updateNPush(
            @Field("deviceType") String deviceType,
            @Field("deviceToken") String deviceToken,
            @Field("deviceId") String deviceId,
            @Field("showMessage") String showMessage) throws MailException;

    @POST("/json/option/imap/get")
    AppUsePermission getAppUsePermission() throws MailException;

    @POST("/json/option/app/getInit")
    InitConfigModel getInitData() throws MailException;

    @POST("/json/option/read/get")
    MailSettingRemoteModel.ReadSettingModel getRemoteReadSetting() throws MailException;

    /**
     * Java parameter names differ from the wire keys: classType is sent as className, mailKeyName
     * as keyName, and mailSn as snValue, where the int is written as its decimal text.
     */
    @FormUrlEncoded
    @POST("/json/option/app/singularSet")
    Result setInitData(
            @Field("className") String classType,
            @Field("keyName") String mailKeyName,
            @Field("snValue") int mailSn,
            @Field("value") String value) throws MailException;

    @POST("/json/option/mobileNoti/get")
    MailSettingRemoteModel.NotificationSettingModel getRemoteNotificationSetting() throws MailException;

    /**
     * firstFolderId is sent under the key firstFolderSN.
     */
    @FormUrlEncoded
    @POST("/json/option/read/set")
    Result setRemoteReadSetting(
            @Field("firstFolderSN") String firstFolderId) throws MailException;

    /**
     * notiArrayString is sent as notiMailBox and goes as one field, so any list must already be
     * joined into a single string by the caller.
     */
    @FormUrlEncoded
    @POST("/json/option/mobileNoti/set")
    Result setRemoteNotificationSetting(
            @Field("notiType") String notiType,
            @Field("notiMailBox") String notiArrayString) throws MailException;
}
