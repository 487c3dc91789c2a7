/*
 * Retrofit interface for the read-receipt endpoints. Each method POSTs form-encoded fields and
 * returns the deserialized JSON body synchronously, declaring MailException. getReadStatusList
 * sends page and sort fields plus every entry of the given params map as extra form fields.
 */
package com.nhn.pwe.android.mail.core.list.receipt.item.store;

import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.list.receipt.group.store.ReadStatusDetailModel;

import java.util.Map;

import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface ReadStatusRemoteStore {

	@POST("/json/list/readReceipt")
	@FormUrlEncoded
	public ReadStatusListModel getReadStatusList(@Field("page") int page, @Field("sortField") int sortField, @Field("sortType") int sortType,
	                                             @FieldMap Map<String, String> requestParams) throws MailException;

	/**
	 * Fetches the receivers list for one mail; the type value is sent to the server as given.
	 */
	@POST("/json/list/receiptReceiversList")
	@FormUrlEncoded
	public ReadStatusDetailModel getReadStatusDetail(@Field("mailSN") int mailSN, @Field("type") String type) throws MailException;

	/**
	 * Both retrieve methods post to the same path; this one sends only mailSN.
	 */
	@POST("/json/readReceipt/retrieve")
	@FormUrlEncoded
	public Result retrieveMail(@Field("mailSN") int mailSN) throws MailException;

	/**
	 * Same path as retrieveMail, but it also sends messageID and receiver to limit the request to
	 * one recipient.
	 */
	@POST("/json/readReceipt/retrieve")
	@FormUrlEncoded
	public Result retrieveMailFromReceiver(@Field("mailSN") int mailSN, @Field("messageID") String messageID,
	                                       @Field("receiver") String receiver) throws MailException;

}
