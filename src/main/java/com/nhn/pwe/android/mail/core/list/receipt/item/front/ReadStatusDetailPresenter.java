/*
 * Links the detail screen to ReadStatusService. Bus events trigger service calls keyed by the
 * current mail's serial number, and one shared callback relays each result to the attached
 * container interface. resetDetailData must run first, because three handlers return while
 * mailData is null. Attaching accepts only ReadStatusDetailContainerInterface, and detaching
 * restores the no-op EMPTY so late results go nowhere.
 */
package com.nhn.pwe.android.mail.core.list.receipt.item.front;

import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.common.base.BasePresenter;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.service.contact.service.ContactApiService;
import com.nhn.pwe.android.mail.core.common.service.stats.StatsService;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.list.receipt.group.store.ReadStatusDetailData;
import com.nhn.pwe.android.mail.core.list.receipt.item.service.ReadStatusService;
import com.nhn.pwe.android.mail.core.list.receipt.item.service.ReadStatusServiceCallback;
import com.squareup.otto.Subscribe;

import java.util.HashSet;
import java.util.List;

/**
 * presenter of read status detail list of a recipient group
 */
public class ReadStatusDetailPresenter extends BasePresenter {

	private ReadStatusService readStatusService;
	private ContactApiService contactService;
	private StatsService statsService;
	private MailBasicData mailData = null;
	private ReadStatusDetailContainerInterface containerInterface = ReadStatusDetailContainerInterface.EMPTY;

	private HashSet<String> profileImageRequestIdSet = new HashSet<>();

	/**
	 * One callback serves every service call. onReadStatusDetailLoadFailed is not overridden, so a
	 * failed detail load falls to the base no-op and the container is not told.
	 */
	private ReadStatusServiceCallback callbackHandler = new ReadStatusServiceCallback() {
		@Override
		public void onReadStatusDetailLoaded(int mailSN, MailBasicData mailBasicData, List<ReadStatusDetailData>
				detailData) {
			// Drops results for a mail other than the one shown. For example, a load for mail 12
			// that finishes after resetDetailData switched to mail 15 is ignored.
			if (mailData.getMailSN() == mailSN) {
				containerInterface.onReadStatusDetailBodyChanged(detailData);
			}
		}

		@Override
		public void onRetrieveMail(int mailSN, List<ReadStatusDetailData> refreshedData) {
			// Unlike the detail load, the mailSN is not compared here, so any retrieve result
			// reaches the container.
			containerInterface.onRetrievingDone(refreshedData);
		}

		@Override
		public void onRetrieveMailFailed(MailResultCode taskResultCode, int mailSN, List<ReadStatusDetailData>
				refreshedData) {
			containerInterface.onRetrievingFailed(refreshedData);
		}

		@Override
		public void onRetrieveMailFromRecipient(int mailSN, String address) {
			containerInterface.onRetrievingFromRecipientDone(address);
		}

		@Override
		public void onRetrieveMailFromRecipientFailed(MailResultCode taskResultCode, int mailSN, String address) {
			containerInterface.onRetrievingFromRecipientFailed(taskResultCode, address);
		}
	};

	public ReadStatusDetailPresenter(ReadStatusService readStatusService, ContactApiService contactService, StatsService
			statsService) {
		this.readStatusService = readStatusService;
		this.contactService = contactService;
		this.statsService = statsService;
	}

	/**
	 * Replaces the current mail and immediately pushes it to the container as the header. Later
	 * detail results are filtered against this mail's serial number.
	 */
	public void resetDetailData(MailBasicData mailData) {
		this.mailData = mailData;
		containerInterface.onReadStatusDetailHeaderChanged(mailData);
	}

	@Subscribe
	public void loadRemoteReadStatusDetail(ReadStatusDetailEvent.LoadRemoteReadStatusDetailEvent event) {
		if (mailData == null) {
			return;
		}
		readStatusService.loadRemoteReadStatusDetail(mailData.getMailSN(), callbackHandler);
	}

	@Subscribe
	public void retrieveMail(ReadStatusDetailEvent.RetrieveMailEvent event) {
		if (mailData == null) {
			return;
		}
		readStatusService.retrieveMail(mailData.getMailSN(), callbackHandler);

		// The stats click is sent here, independent of whether the callback later reports success
		// or failure.
		statsService.sendNclicks("rec.cancelall");
	}

	@Subscribe
	public void retrieveMailFromReceiver(ReadStatusDetailEvent.RetrieveMailFromRecipientEvent event) {
		if (mailData == null) {
			return;
		}
		readStatusService.retrieveMailFromRecipient(mailData.getMailSN(), event.messageId, event.recipientAddress,
				callbackHandler);

		statsService.sendNclicks("rec.cancel");
	}

	@Subscribe
	public void openMail(ReadStatusDetailEvent.OpenMail event) {
		// Opening is delegated: the presenter posts an OpenReadFragmentEvent with the bound
		// fragment and the mail serial number for another subscriber to handle.
		postEvent(new FragmentsEvent.OpenReadFragmentEvent(getBoundFragment(), mailData.getMailSN(), true));

		statsService.sendNclicks("rec.read");
	}

	@Override
	public void attachContainerInterface(Object containerInterface) {
		// Any other container type throws IllegalArgumentException, so wrong wiring fails at
		// attach time rather than at the first callback.
		if (containerInterface instanceof ReadStatusDetailContainerInterface == false) {
			throw new IllegalArgumentException(ReadStatusDetailPresenter.class.getCanonicalName() +
					" does not support the interface : " + containerInterface);
		}
		this.containerInterface = (ReadStatusDetailContainerInterface) containerInterface;
	}

	@Override
	public void detachContainerInterface() {
		this.containerInterface = ReadStatusDetailContainerInterface.EMPTY;
	}
}
