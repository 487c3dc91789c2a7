/*
 * Searches server-side contacts by name or email and converts the matches into Address objects.
 * One request is sent for page 1, sorted by name ascending, with up to maxCount entries. Each
 * result becomes a ContactProfile carrying phone, department, job title, company and VIP and
 * executive flags. Entries with no email are dropped.
 */
package com.nhn.pwe.android.mail.core.common.service.contact.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.service.contact.model.ContactModel;
import com.nhn.pwe.android.mail.core.common.service.contact.model.ContactSearchModel;
import com.nhn.pwe.android.mail.core.common.service.contact.store.ContactApiRemoteStore;
import com.nhn.pwe.android.mail.core.profile.model.ContactProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SearchContactTask extends MailTask<Void, Void, List<Address>> {
	private ContactApiRemoteStore contactRemoteStore;
	private String keyword;
	private int maxCount;

	public SearchContactTask(String keyword, int maxCount, ContactApiRemoteStore contactRemoteStore) {
		this.contactRemoteStore = contactRemoteStore;
		this.keyword = keyword;
		this.maxCount = maxCount;
	}

	@Override
	protected List<Address> doTaskInBackground(Void... voids) throws MailException {

		// Search field values are fixed: sort by name ascending, filter by name or email, first
		// page only; maxCount sets the page size.
		ContactModel.SearchedAdapter contactList = contactRemoteStore.search(keyword, "name", "asc",
				maxCount, "nameOrEmail", 1);
		List<Address> addressList = convertModelToAddresses(contactList.getData());
		return addressList;
	}

	private static List<Address> convertModelToAddresses(ContactSearchModel[] contactSearchModels) {
		List<Address> addressList;
		// A null or empty array returns Collections.emptyList(), which is immutable, while the
		// non-empty path returns a mutable ArrayList; callers must not add to the result.
		if (contactSearchModels != null && contactSearchModels.length >= 1) {
			addressList = new ArrayList<Address>();
			for (ContactSearchModel contactSearchModel : contactSearchModels) {
				if(!StringUtils.isEmpty(contactSearchModel.getEmail())) {// email 없는 연락처는 제외
					boolean isVip = false;
					// "Y" in any letter case marks VIP; any other value, including null, leaves it
					// false.
					if (StringUtils.equalsIgnoreCase(contactSearchModel.getImportantContactYn(), "Y")) {
						isVip = true;
					}
					ContactProfile address = new ContactProfile(contactSearchModel.getName(), contactSearchModel.getEmail(), contactSearchModel.getPhotoPath(),
							isVip);
					address.setTelephoneno(contactSearchModel.getTelephoneno());
					address.setDepartment(contactSearchModel.getDepartment());
					address.setJobTitle(contactSearchModel.getJobTitle().trim());
					address.setExecutive(StringUtils.equalsIgnoreCase(contactSearchModel.getIsExcutiveYn(), "Y"));
					address.setCompany(contactSearchModel.getCompanyName());
					// Only common contacts get an explicit address type; others keep the
					// ContactProfile default.
					if (contactSearchModel.isCommonContacts()) {
						address.setAddressType(Address.COMMON_CONTACT);
					}
					addressList.add(address);
				}
			}
		} else {
			addressList = Collections.emptyList();
		}

		return addressList;
	}
}
