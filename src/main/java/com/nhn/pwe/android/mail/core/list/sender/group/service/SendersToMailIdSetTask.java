/*
 * Looks up the local IDs of all mails in one folder that came from any of the given sender
 * addresses, running in the background and returning that ID set as the task result.
 */
package com.nhn.pwe.android.mail.core.list.sender.group.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.provider.store.MailLocalStoreProvider;

import java.util.Set;

public class SendersToMailIdSetTask extends MailTask<Void, Void, Set<MailID>> {
	/**
	 * Serial number of the folder whose mails are searched.
	 */
	private int folderSN;
	/**
	 * Sender addresses to match; each is handed unchanged to the local stores.
	 */
	private Set<String> senderAddressSet;

	public SendersToMailIdSetTask(int folderSN, Set<String> senderAddressSet) {
		this.folderSN = folderSN;
		this.senderAddressSet = senderAddressSet;
	}

	@Override
	protected Set<MailID> doTaskInBackground(Void... params) throws MailException {

		MailLocalStoreProvider.getSenderListLocalStore().getTotalMailCount(folderSN, senderAddressSet);
		// The returned set is the task result; the folder number and the same address set given to
		// the constructor go straight to the mail-list store.
		return MailLocalStoreProvider.getMailListLocalStore().convertFromAddressToMailIdSet(folderSN, senderAddressSet);
	}
}
