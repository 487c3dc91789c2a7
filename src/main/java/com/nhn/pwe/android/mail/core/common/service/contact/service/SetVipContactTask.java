/*
 * Sets or clears the important (VIP) mark of one address on the server. It sends the address's
 * email and name with "Y" or "N", and maps the reply to 0 on success and -1 otherwise.
 */
package com.nhn.pwe.android.mail.core.common.service.contact.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.service.contact.model.ContactModel;
import com.nhn.pwe.android.mail.core.common.service.contact.store.ContactApiRemoteStore;
import com.nhn.pwe.android.mail.core.read.store.MailReadRemoteStore;

public class SetVipContactTask extends MailTask<Void, Void, Long> {
	private Address address;
    private boolean isVip;
	private ContactApiRemoteStore contactRemoteStore;
	private MailReadRemoteStore readRemoteStore;


	public SetVipContactTask(Address address, boolean isVip, ContactApiRemoteStore contactRemoteStore, MailReadRemoteStore readRemoteStore) {
		this.contactRemoteStore = contactRemoteStore;
		this.readRemoteStore = readRemoteStore;
		this.address = address;
        this.isVip = isVip;
	}

	@Override
	protected Long doTaskInBackground(Void... voids) throws MailException {
        // -1 covers both a reply whose isSuccess() is false and a null reply; MailException from
        // the store propagates instead.
        return remoteSetImportantContact(address.getAddress(), address.getName(), isVip) ? 0L : -1L;
	}

	private boolean remoteSetImportantContact(String email, String name, boolean isImportant) throws MailException {
		ContactModel.ImportantContactResult result = contactRemoteStore.setImportContact(email, name, isImportant ? "Y" : "N");
		return result != null ? result.isSuccess() : false;
	}
}
