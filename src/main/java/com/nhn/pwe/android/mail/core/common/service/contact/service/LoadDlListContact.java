/*
 * Background task that fetches the distribution-list member profiles for one address within a
 * domain from the remote contact store. It returns the list when the response has data and null
 * when it does not. getDlInfos in ContactApiService treats that null as a signal to fall back to
 * showing the plain address.
 */
package com.nhn.pwe.android.mail.core.common.service.contact.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.service.contact.model.ContactModel;
import com.nhn.pwe.android.mail.core.common.service.contact.store.ContactApiRemoteStore;
import com.nhn.pwe.android.mail.core.profile.model.DlProfile;

import java.util.List;

public class LoadDlListContact extends MailTask<Void, Void, List<DlProfile>> {

    private final int domainId;

    private ContactApiRemoteStore contactRemoteStore;
    private Address address;

    public LoadDlListContact(int domainId, Address address, ContactApiRemoteStore contactRemoteStore) {

        this.domainId = domainId;
        this.contactRemoteStore = contactRemoteStore;
        this.address = address;
    }

    @Override
    protected List<DlProfile> doTaskInBackground(Void... params) throws MailException {

        ContactModel.DlProfilesAdapter dlProfilesAdapter =
                contactRemoteStore.getDLInfoList(domainId, address.getAddress(), 1, 0);

        // A response whose data is null yields null rather than an empty list, and the caller
        // relies on that to choose its fallback.
        return dlProfilesAdapter.getData() != null ?
                converModelToProfile(dlProfilesAdapter.getData(), address) : null;
    }

    /**
     * Returns the model's address list as is, with no per-item conversion.
     */
    private List<DlProfile> converModelToProfile(ContactModel.DLProfilesModel contactInfoModel, Address address) {
        return contactInfoModel.getAddressList();
    }
}
