/*
 * Defines the event objects passed around the mail read screen, most of them tied to one mail by a
 * serial number. MailReadBaseEvent stores that serial and offers isMyEvent, so a receiver of a
 * broadcast event can drop any event not aimed at the mail it shows. Events built from a MailID
 * take the serial from it, and some keep the MailID as well. The local move, delete and status
 * events and ExpandHeaderView skip the base class and carry no single serial. The local ones hold
 * a set of MailIDs in fields visible only within this package.
 */
package com.nhn.pwe.android.mail.core.read.front;

import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.model.ApprovalStatus;
import com.nhn.pwe.android.mail.core.common.model.AttachInfo;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.common.model.CalendarStatus;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.read.model.MailExtensionData;

import java.util.List;
import java.util.Locale;
import java.util.Set;

public interface MailReadPageEvent {
	int NOT_SELECTED_MAINSN = -1;

	public abstract class MailReadBaseEvent {
		public int mailSN;

		public MailReadBaseEvent(int mailSN) {
			this.mailSN = mailSN;
		}

		/**
		 * True only when mailData is non-null and has the same serial. An event built for serial
		 * 1201 matches data whose getMailSN() returns 1201 and nothing else, and a null argument
		 * gives false rather than throwing.
		 */
		public boolean isMyEvent(MailBasicData mailData) {
			return mailData != null && mailSN == mailData.getMailSN();
		}

		/**
		 * Same test against the serial inside the extension data's basic data. getBasicData() must
		 * return non-null data, since it is dereferenced directly.
		 */
		public boolean isMyEvent(MailExtensionData mailData) {
			return mailData != null && mailSN == mailData.getBasicData().getMailSN();
		}
	}

	/**
	 * Names which status flag an update touches. It is used by the local status event, the read
	 * update event and the container's onMailUpdated callback.
	 */
	enum MailUpdateField {
		READ_FIELD,
		STAR_FIELD
	}

	/**
	 * Holds every moved MailID with one destination folder shared by all of them. The set is
	 * stored by reference as passed.
	 */
	public class MailLocalMovedEvent {
		Set<MailID> changedIdList;
		int destFolder;

		public MailLocalMovedEvent(Set<MailID> changedIdList, int destFolder) {
			this.changedIdList = changedIdList;
			this.destFolder = destFolder;
		}
	}

	public class MailLocalDeletedEvent {
		Set<MailID> changedIdList;

		public MailLocalDeletedEvent(Set<MailID> changedIdList) {
			this.changedIdList = changedIdList;
		}
	}

	/**
	 * value is an untyped Object whose meaning depends on field, so a receiver has to cast it
	 * according to READ_FIELD or STAR_FIELD.
	 */
	public class MailStatusLocalChangedEvent {
		Set<MailID> changedIdList;
		public MailUpdateField field;
		public Object value;

		public MailStatusLocalChangedEvent(Set<MailID> changedIdList, MailUpdateField field,
				Object value) {
			this.changedIdList = changedIdList;
			this.field = field;
			this.value = value;
		}
	}

	/**
	 * pageMailSN is filled from the same MailID as the inherited mailSN, so both start equal.
	 * mailSignature must be non-null, because the constructor calls getMailSN() on it.
	 */
	public class MailReadUpdateEvent extends MailReadBaseEvent {
		public int pageMailSN;
		public MailID mailSignature;
		public MailUpdateField field;
		public Object value;

		public MailReadUpdateEvent(MailID mailSignature, MailUpdateField field, Object value) {
			super(mailSignature.getMailSN());
			this.pageMailSN = mailSignature.getMailSN();
			this.mailSignature = mailSignature;
			this.field = field;
			this.value = value;
		}
	}

	public class MailReadDeleteEvent extends MailReadBaseEvent {
		public int pageMailSN;
		public MailID mailSignature;

		public MailReadDeleteEvent(MailID mailSignature) {
			super(mailSignature.getMailSN());
			this.pageMailSN = mailSignature.getMailSN();
			this.mailSignature = mailSignature;
		}
	}

	/**
	 * Besides the destination folder, continually is stored as given. As in the delete and update
	 * events, pageMailSN mirrors mailSN at construction.
	 */
	public class MailReadMoveEvent extends MailReadBaseEvent {
		public int pageMailSN;
		public MailID mailSignature;
		public int destFolder;
		public boolean continually;

		public MailReadMoveEvent(MailID mailSignature, int destFolder,
				boolean continually) {
			super(mailSignature.getMailSN());
			this.pageMailSN = mailSignature.getMailSN();
			this.mailSignature = mailSignature;
			this.destFolder = destFolder;
			this.continually = continually;
		}
	}

	public class MailReadSpamEvent extends MailReadBaseEvent {
		public int pageMailSN;
		public MailID mailSignature;
		public boolean changeToSpammed;

		public MailReadSpamEvent(MailID mailSignature, boolean changeToSpammed) {
			super(mailSignature.getMailSN());
			this.pageMailSN = mailSignature.getMailSN();
			this.mailSignature = mailSignature;
			this.changeToSpammed = changeToSpammed;
		}
	}

	/**
	 * Keeps the whole MailID and the attachment list, with isDownloadedOpen stored as given. The
	 * serial again comes from mailId, which must be non-null.
	 */
	public class MailReadAttachmentDownEvent extends MailReadBaseEvent {
		public MailID mailId;
		public List<AttachmentModel> attachList;
		public boolean isDownloadedOpen;

		public MailReadAttachmentDownEvent(MailID mailId,
				List<AttachmentModel> attachList,boolean isDownloadedOpen) {
				super(mailId.getMailSN());
			this.mailId = mailId;
			this.attachList = attachList;
			this.isDownloadedOpen = isDownloadedOpen;
		}
	}

	/**
	 * Keeps only the serial and the CalendarStatus, not the MailID it was built from.
	 */
	public class ReplyCalendar extends MailReadBaseEvent {
		public CalendarStatus status;

		public ReplyCalendar(MailID mailId, CalendarStatus status) {
			super(mailId.getMailSN());
			this.status = status;
		}

	}

	public class MailReadCalendarInfoEvent extends MailReadBaseEvent {
		public MailReadCalendarInfoEvent(MailID mailId) {
			super(mailId.getMailSN());
		}
	}

	public class MailReadPageSelectedEvent extends MailReadBaseEvent {
		public MailReadPageSelectedEvent(int mailSN) {
			super(mailSN);
		}
	}

	public class MailReadLandscapeMailLoadedEvent extends MailReadBaseEvent {
		public MailReadLandscapeMailLoadedEvent(int mailSN) {
			super(mailSN);
		}
	}

	/**
	 * Holds a single AttachInfo, whereas AttachmentNdriveEvent below carries a list of them.
	 */
	public class AttachmentShareEvent extends MailReadBaseEvent {
		public AttachInfo attachInfo;

		public AttachmentShareEvent(int mailSN, AttachInfo attachInfo) {
			super(mailSN);
			this.attachInfo = attachInfo;
		}
	}

	public class AttachmentNdriveEvent extends MailReadBaseEvent {
		public List<AttachInfo> attachInfoList;

		public AttachmentNdriveEvent(int mailSN, List<AttachInfo> attachInfoList) {
			super(mailSN);
			this.attachInfoList = attachInfoList;
		}
	}

	public class AttachmentUpdateEvent extends MailReadBaseEvent {
		public AttachmentUpdateEvent(int mailSN) {
			super(mailSN);
		}
	}

	public class BindAndOpenAttachDrawerEvent extends MailReadBaseEvent {
		public BindAndOpenAttachDrawerEvent(int mailSN) {
			super(mailSN);
		}
	}

	public class BindAndOpenAddressMoreDrawerEvent extends MailReadBaseEvent {
		public final int viewId;

		public BindAndOpenAddressMoreDrawerEvent(int mailSN, int viewId) {
			super(mailSN);
			this.viewId = viewId;
		}
	}

	/**
	 * The one-argument constructor delegates with false, so isForceSync is true only when a caller
	 * passes it explicitly.
	 */
	public class ReloadEvent extends MailReadBaseEvent {
		public boolean isForceSync;
		public ReloadEvent(int mailSN) {
			this(mailSN, false);
		}
		public ReloadEvent(int mailSN, boolean isForceSync) {
			super(mailSN);
			this.isForceSync = isForceSync;
		}
	}

	public class ReloadHideImageEvent extends MailReadBaseEvent {
		public boolean hideImage;

		public ReloadHideImageEvent(int mailSN, boolean isHideImage) {
			super(mailSN);
			this.hideImage = isHideImage;
		}
	}

	/**
	 * Not a MailReadBaseEvent, so it has no serial and isMyEvent cannot filter it. Every receiver
	 * sees the same isExpand value.
	 */
	public class ExpandHeaderView {
		public final boolean isExpand;

		public ExpandHeaderView(boolean isExpand) {
			this.isExpand = isExpand;
		}
	}

	public class MailReadAllowImageEvent extends MailReadBaseEvent {
		public final Address allowAddress;

		public MailReadAllowImageEvent(MailID mailId, Address fromAddress) {
			super(mailId.getMailSN());
			allowAddress = fromAddress;
		}
	}

	public class AutoDetectLanguageEvent extends MailReadBaseEvent {
		public String autoDetectSeed;

		public AutoDetectLanguageEvent(int mailSN, String autoDetectSeed) {
			super(mailSN);
			this.autoDetectSeed = autoDetectSeed;
		}
	}

	public class RequestTranslationEvent extends MailReadBaseEvent {
		public Locale srcLocale;
		public Locale destLocale;

		public RequestTranslationEvent(int mailSN, Locale srcLocale,Locale destLocale) {
			super(mailSN);
			this.srcLocale = srcLocale;
			this.destLocale = destLocale;
		}
	}

	/**
	 * Combines the seed of AutoDetectLanguageEvent with the locale pair of
	 * RequestTranslationEvent.
	 */
	public class RequestSubjectTranslateEvent extends MailReadBaseEvent {
		public String autoDetectSeed;
		public Locale srcLocale;
		public Locale destLocale;

		public RequestSubjectTranslateEvent(int mailSN,String autoDetectSeed,Locale srcLocale,Locale destLocale) {
			super(mailSN);
			this.autoDetectSeed = autoDetectSeed;
			this.srcLocale = srcLocale;
			this.destLocale = destLocale;
		}
	}

	/**
	 * All fields are final. The serial is read from mailBasicData, which must therefore be
	 * non-null. rejectReason is stored unchecked, so it may be null.
	 */
	public class MailReadApprovalEvent extends MailReadBaseEvent {
		public final MailBasicData mailBasicData;
		public final String messageId;
		public final ApprovalStatus approvalStatus;
		public final String rejectReason;

		public MailReadApprovalEvent(
				MailBasicData mailBasicData,
				String messageId,
				ApprovalStatus approvalStatus,
				String rejectreason) {
			super(mailBasicData.getMailSN());
			this.mailBasicData = mailBasicData;
			this.messageId = messageId;
			this.approvalStatus = approvalStatus;
			this.rejectReason = rejectreason;
		}
	}
}
