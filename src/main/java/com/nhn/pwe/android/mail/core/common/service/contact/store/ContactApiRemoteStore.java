/*
 * Retrofit interface describing the contact-related HTTP endpoints. Each method is a POST. Those
 * marked FormUrlEncoded send their Field parameters as a form body. Calls return parsed model
 * objects synchronously and declare MailException.
 */
package com.nhn.pwe.android.mail.core.common.service.contact.store;

import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.service.contact.model.ContactModel;

import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface ContactApiRemoteStore {

	/*
	 * request
	 * filterSearch	search
	 * sortField	name
	 * sortDirection	asc
	 * pagePerLength	10
	 * filterType	nameOrEmail
	 * pageIndex	1
	 */
	@FormUrlEncoded
	@POST("/mobile/searchContact.nhn")
	ContactModel.SearchedAdapter search(@Field("filterSearch") String keyword, @Field("sortField") String sortField,
	                       @Field("sortDirection") String sortDirection, @Field("pagePerLength") int maxCount,
	                       @Field("filterType") String filterType, @Field("pageIndex") int pageIndex) throws MailException;

	/**
	 * Returns the raw Response, so the caller reads and parses the body itself; thumbnailYn takes
	 * a Y/N string.
	 */
	@POST("/mobile/empPhoto.nhn")
	@FormUrlEncoded
	Response searchEmployeeProfile(@Field("employeeId") String employeeId, @Field("thumbnailYn") String isEmpThumbNailYn) throws MailException;

	/**
	 * No form fields; the request identifies the user by the session alone.
	 */
	@POST("/mobile/calendar/selectProfile.nhn")
	ContactModel.ProfileAdapter getNaverProfile() throws MailException;

	/**
	 * Parameter m selects the operation on contact.nhn; LoadMyProfileThumbnailTask passes
	 * "myContactInfo" with null name and email.
	 */
	@POST("/mobile/contact.nhn")
	@FormUrlEncoded
	ContactModel.InfoAdapter getDetailInfo(@Field("m") String parameter, @Field("name") String name, @Field("email") String email) throws MailException;

	/**
	 * Overload keyed by email and name against the mail endpoint; SetVipContactTask uses this one
	 * with "Y" or "N".
	 */
	@POST("/mobile/mail/setImportantContact.nhn")
	@FormUrlEncoded
	ContactModel.ImportantContactResult setImportContact(@Field("email") String email, @Field("name") String name, @Field("importantContactYN") String importantContactYN) throws MailException;

	/**
	 * Overload keyed by contact number against contact.nhn, with m choosing the operation, so both
	 * overloads reach different endpoints.
	 */
	@POST("/mobile/contact.nhn")
	@FormUrlEncoded
	ContactModel.ImportantContactResult setImportContact(@Field("m") String method, @Field("contactNos") long contactNo, @Field("importantContactYN") String importantContactYN) throws MailException;

	/**
	 * Paged by pageIndex and pagePerLength for the given domainId and dlEmail.
	 */
	@POST("/mobile/mail/domainDlComposition.nhn")
	@FormUrlEncoded
	ContactModel.DlProfilesAdapter getDLInfoList(@Field("domainId") int domainId, @Field("dlEmail") String dlEmail,
									 @Field("pageIndex") int pageIndex, @Field("pagePerLength") int pagePerLength) throws MailException;
}
