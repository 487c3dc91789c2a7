/*
 * Declares the callbacks a mail read page's container receives: the load of one mail, calendar and
 * approval results, attachment lists, thumbnails and download progress, move, delete, spam and
 * read or star updates, header expansion, and language detection and subject translation. EMPTY
 * implements every method as a no-op, so whoever holds this type can keep calling it when no real
 * container is bound. The interface fixes no call order. Each method reports one outcome to
 * whatever implementation is plugged in.
 */
package com.nhn.pwe.android.mail.core.read.front;

import android.graphics.Bitmap;

import com.nhn.pwe.android.mail.core.common.attach.thumbnail.ThumbnailCacheKey;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.front.AddressControllerType;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.common.model.CalendarInfo;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.read.model.ApprovalInfo;
import com.nhn.pwe.android.mail.core.read.model.MailExtensionData;

import java.util.List;
import java.util.Locale;

public interface MailReadPageContainerInterface {
	/**
	 * Anonymous instance with no fields, so one shared copy can stand in for any caller and be
	 * swapped in or out at any time.
	 */
	MailReadPageContainerInterface EMPTY = new MailReadPageContainerInterface() {
		@Override
		public void openAddressMoreDrawer(AddressControllerType type) {

		}

		@Override
		public void openAttachmentDrawer() {

		}

		@Override
		public void onMailReadLoadStarted(MailExtensionData mailInfo) {

		}

		@Override
		public void onMailReadLoadFinished(MailExtensionData mailInfo) {

		}

		@Override
		public void onCalendarLoaded(int mailSN, CalendarInfo calendarInfo) {

		}

        @Override
        public void onPostCalendarReply(boolean isSuccess) {

        }

        @Override
		public void onMailReadLoadFailed(int mailSN) {

		}

		@Override
		public void onMailNotExist() {

		}

		@Override
		public void onLoadedThumbnail(Bitmap bitmap, int position) {

		}

		@Override
		public void onMailDeleted(int destFolder, boolean continually, boolean countChecked) {

		}

		@Override
		public void onMailMoved(int destFolder, int destFolderDisplayStringId, boolean countChecked) {

		}

		@Override
		public void onMailUpdated(MailReadPageEvent.MailUpdateField field, boolean isChanged) {

		}

		@Override
		public void onSpamMailReported(boolean isAdding, boolean countChecked) {

		}

		@Override
		public void onSpamMailCanceled() {

		}

		@Override
		public void onExpandHeaderView(boolean isExpand) {

		}

		@Override
		public void onAttachLoaded(List<AttachmentModel> attachmentList) {

		}

		@Override
		public void onAttachWaitingLoaded(List<? extends AttachmentModel> attachInfos) {

		}

		@Override
		public void onAttachDownloadStarted(int position, String message) {

		}

		@Override
		public void onAttachDownloadInProgress(int position, String data, int progress) {

		}

		@Override
		public void onAttachDownloadFinished(int position, String message, int totalSize, boolean openAfterDownload) {

		}

		@Override
		public void onAttachmentThumbnailLoaded() {

		}

		@Override
		public void onThumbnailNotExist(ThumbnailCacheKey cacheKey) {

		}

		@Override
		public void onApprovalInfoLoaded(int mailSN, ApprovalInfo approvalInfo) {

		}

		@Override
		public void onApprovalInfoFailed(MailResultCode resultCode, int mailSN) {

		}

		@Override
		public void onApprovalAccepted() {

		}

		@Override
		public void onApprovalAcceptFailed() {

		}

		@Override
		public void onApprovalRejected() {

		}

		@Override
		public void onApprovalRejectFailed() {

		}

		@Override
		public void onLanguageDetected(Locale srcLocale, Locale destLocale) {

		}

		@Override
		public void onTranslationRequested(Locale srcLocale, Locale destLocale) {

		}

		@Override
		public void onMailSubjectTranslated(MailBasicData mailBasicData) {

		}

		@Override
		public void onMailSubjectRecovered(MailBasicData mailBasicData) {

		}

		@Override
		public void onAttachWaitingListAdded(int position, String message) {

		}
	};

	void openAddressMoreDrawer(AddressControllerType type);

	void openAttachmentDrawer();

	/**
	 * Start, finish and failure of a mail load are three separate callbacks. The start and finish
	 * forms receive MailExtensionData, while the failure form gets only the mail serial.
	 */
	void onMailReadLoadStarted(MailExtensionData mailInfo);

	void onMailReadLoadFinished(MailExtensionData mailInfo);

	void onCalendarLoaded(int mailSN, CalendarInfo calendarInfo);

    /**
     * The final on this parameter binds no implementer, since an overriding method such as the one
     * in EMPTY may leave it off.
     */
    void onPostCalendarReply(final boolean isSuccess);

	void onMailReadLoadFailed(int mailSN);

	void onMailNotExist();

	void onLoadedThumbnail(Bitmap bitmap, int mailStatus);

	void onMailDeleted(int errorCode, boolean continually, boolean countChecked);

	void onMailMoved(int errorCode, int destFolderDisplayStringId, boolean countChecked);

	/**
	 * field is READ_FIELD or STAR_FIELD from MailReadPageEvent.MailUpdateField.
	 */
	void onMailUpdated(MailReadPageEvent.MailUpdateField field, boolean isChanged);

	void onSpamMailReported(boolean isAdding, boolean countChecked);

	void onSpamMailCanceled();

	void onExpandHeaderView(boolean isExpand);

	void onAttachLoaded(List<AttachmentModel> attachmentList);

	/**
	 * The wildcard accepts a list of any AttachmentModel subtype, whereas onAttachLoaded above
	 * takes only a List<AttachmentModel> exactly.
	 */
	void onAttachWaitingLoaded(List<? extends AttachmentModel> attachInfos);

	/**
	 * Started, in-progress and finished downloads arrive as three callbacks, each with an int and
	 * a String. Only the finished form also carries a total size and the openAfterDownload flag.
	 */
	void onAttachDownloadStarted(int errorCode, String message);

	void onAttachDownloadInProgress(int progress, String data, int count);

	void onAttachDownloadFinished(int errorCode, String message, int totalSize, boolean openAfterDownload);

	void onAttachmentThumbnailLoaded();

	void onThumbnailNotExist(ThumbnailCacheKey cacheKey);

	void onApprovalInfoLoaded(int mailId, ApprovalInfo approvalInfo);

	/**
	 * Unlike onApprovalInfoLoaded, the failure form carries a MailResultCode plus an int.
	 */
	void onApprovalInfoFailed(MailResultCode code, int subErrorCode);

	/**
	 * Accept and reject each have a success and a failure callback with no arguments, so the
	 * implementation must already know which mail the approval concerned.
	 */
	void onApprovalAccepted();

	void onApprovalAcceptFailed();

	void onApprovalRejected();

	void onApprovalRejectFailed();

	/**
	 * Detection and translation request both report a source and a target Locale, while subject
	 * translation and its recovery hand back MailBasicData instead.
	 */
	void onLanguageDetected(Locale srcLocale, Locale destLocale);

	void onTranslationRequested(Locale srcLocale, Locale destLocale);

	void onMailSubjectTranslated(MailBasicData mailData);

	void onMailSubjectRecovered(MailBasicData mailData);

	void onAttachWaitingListAdded(int position, String fileName);
}
