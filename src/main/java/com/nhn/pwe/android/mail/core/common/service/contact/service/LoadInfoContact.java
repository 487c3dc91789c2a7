/*
 * Background task that resolves full details for one mail address. It first queries the remote
 * contact store by name and email and converts any returned model into a ContactProfile. When the
 * remote response has no data, the result comes from the device contacts store instead.
 * getDetailInfo in ContactApiService handles a null result from that lookup by trying distribution
 * lists or by returning the raw address.
 */
package com.nhn.pwe.android.mail.core.common.service.contact.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.service.contact.model.ContactInfoModel;
import com.nhn.pwe.android.mail.core.common.service.contact.model.ContactModel;
import com.nhn.pwe.android.mail.core.common.service.contact.store.ContactApiRemoteStore;
import com.nhn.pwe.android.mail.core.common.service.contact.store.PhoneContactsStore;
import com.nhn.pwe.android.mail.core.profile.model.ContactProfile;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class LoadInfoContact extends MailTask<Void, Void, Address> {

    PhoneContactsStore phoneContactsStore;
    private ContactApiRemoteStore contactRemoteStore;
    private Address address;

    public LoadInfoContact(Address address,
                           PhoneContactsStore phoneContactsStore,
                           ContactApiRemoteStore contactRemoteStore) {

        this.phoneContactsStore = phoneContactsStore;
        this.contactRemoteStore = contactRemoteStore;
        this.address = address;
    }

    @Override
    protected Address doTaskInBackground(Void... params) throws
            MailException {

        // A null or empty name becomes "", so the remote query always receives a non-null name.
        // The device fallback below, in contrast, receives the raw name.
        final String name;
        if (StringUtils.isNotEmpty(address.getName())) {
            name = address.getName();
        } else {
            name = "";
        }

        ContactModel.InfoAdapter contacinInfoAdapter =
                contactRemoteStore.getDetailInfo("contactInfoByNameAndEmail", name,
                        address.getAddress());

        // The device lookup is reached only when the remote data is null, and its result, which
        // may be null, is returned directly.
        return contacinInfoAdapter.getData() != null ?
                converModelToProfile(contacinInfoAdapter.getData(), address) :
                phoneContactsStore.getLocalDetailInfo(address.getName(), address.getAddress());
    }

    /**
     * Copies the remote fields into a new ContactProfile. The name and email come from the model,
     * not from the requested address. The address is consulted only for a thumbnail URL when the
     * model's URL is null or empty.
     */
    private ContactProfile converModelToProfile(ContactInfoModel contactInfoModel,
                                                Address address) {

        final String name = contactInfoModel.getName();
        final String email = contactInfoModel.getEmail();
        final String position = contactInfoModel.getPosition();
        final String company = contactInfoModel.getCompany();
        final String phone = contactInfoModel.getPhone();
        final String mobilePhone = contactInfoModel.getMobilePhone();
        final String dapartment = contactInfoModel.getDepartment();
        final boolean isVipAddress = contactInfoModel.isImportantContact();
        final List<String> groupNames = contactInfoModel.getGroupNameList();
        String profileThumbUrl = contactInfoModel.getPhotoThumbnailUrl();
        if (StringUtils.isEmpty(profileThumbUrl)) {
            profileThumbUrl = address.getProfileThumbnailUrl();
        }

        // A status of exactly 1 marks the contact as executive. Any other value, such as 0 or 2,
        // leaves the executive flag false.
        int executiveStatus = contactInfoModel.getExecutiveStatus();

        ContactProfile contact = new ContactProfile(name, email, profileThumbUrl,
                isVipAddress);

        contact.setGroupNameList(groupNames);
        contact.setCompany(company);
        contact.setDepartment(dapartment);
        contact.setDisplayPosition(position);
        contact.setPhone(phone);
        contact.setMobile(mobilePhone);
        contact.setExecutive(executiveStatus == 1);

        // The type is set to COMMON_CONTACT only when the model reports a common contact.
        // Otherwise, the type stays as the ContactProfile constructor left it.
        if (contactInfoModel.isCommonContacts()) {
            contact.setAddressType(Address.COMMON_CONTACT);
        }

        return contact;
    }
}
