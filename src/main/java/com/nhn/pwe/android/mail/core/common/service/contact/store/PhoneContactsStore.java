/*
 * Reads the device address book through ContentResolver and ContactsContract. search() queries the
 * email filter URI with a prefix and returns an item for each row that has an email.
 * getLocalDetailInfo() finds contacts by email, picks one row, preferring an exact name match. It
 * then fills phone numbers and organization from that contact's id with two further queries.
 */
package com.nhn.pwe.android.mail.core.common.service.contact.store;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.profile.model.ContactProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class PhoneContactsStore {
	/**
	 * search() and covertItem() read these columns by position 0 to 4, so reordering this array
	 * changes which value lands in each field.
	 */
	public static final String[] PROJECTION = new String[] {
			ContactsContract.CommonDataKinds.Organization.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.DATA1, ContactsContract.CommonDataKinds.Phone.DATA1,
			ContactsContract.CommonDataKinds.Phone.IN_VISIBLE_GROUP,
	};

	/**
	 * Most-contacted rows first, ties broken by display name.
	 */
	private static final String SORT_ORDER = ContactsContract.CommonDataKinds.Phone.TIMES_CONTACTED + " DESC, " + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;

	public static final int GROUP_ID_ALL = 0;

	private Context context;
	private ContentResolver contentResolver;

	private HashMap<Integer, String> groupMap = new HashMap<Integer, String>();
	private List<PhoneContactItem> phoneContactItemList = new ArrayList<PhoneContactItem>();

	public PhoneContactsStore(Context context) {
		this.context = context;
		this.contentResolver = context.getContentResolver();
	}

	public Set<PhoneContactItem> search(String namePrefix) {
		// PhoneContactItem keeps Object identity equality, so the set keeps every added item even
		// when two carry the same values.
		Set<PhoneContactItem> findList = new HashSet<PhoneContactItem>();
		Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, Uri.encode(namePrefix));
		Cursor cursor = contentResolver.query(uri, PROJECTION, null, null, SORT_ORDER);
		if (MailDBUtil.moveToFirst(cursor)) {
			do {
				// Index 2 is DATA1, the email column of the Email filter results.
				String email = cursor.getString(2);
				if(!StringUtils.isEmpty(email)){
					findList.add(covertItem(cursor));
				}
			} while (cursor.moveToNext());
		}
		MailDBUtil.closeSilently(cursor);
		return findList;
	}

	/**
	 * Maps position 4 to groupName, 1 to name, 2 to email and 3 to phone, following PROJECTION
	 * order.
	 */
	private PhoneContactItem covertItem(Cursor cursor) {
		return new PhoneContactItem(cursor.getString(4), cursor.getString(1), cursor.getString(2), cursor.getString(3));
	}

	public Address getLocalDetailInfo(String receiverName, String receiverEmail) {
		Address localAddress = pickPriorityAddressFromLocal(receiverEmail, receiverName);
		return localAddress;
	}

	private Address pickPriorityAddressFromLocal(String email, String name) {
		ContactProfile localAddress = null;

		Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, email);
		Cursor contactCursor = contentResolver.query(uri, PROJECTION, null, null, SORT_ORDER);
		// No match, or a null cursor, returns null rather than a profile built from the given name
		// and email.
		if(contactCursor == null || contactCursor.getCount() < 1) {
			MailDBUtil.closeSilently(contactCursor);
			return null;
		} else {
			localAddress = new ContactProfile(name, email);
			String matchedId = null;
			// Each row overwrites the name and matchedId, and the loop stops at the first display
			// name equal (case-sensitive) to the given name. Example: rows A (id 5) then B (id 9);
			// name "A" stops at id 5, name "C" ends on id 9 with name B.
			while (contactCursor.moveToNext()) {
				String contactName = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DISPLAY_NAME));
				// A contact with an empty display name is shown under its email instead.
				if (StringUtils.isEmpty(contactName)) {
					localAddress.setName(email);
				} else {
					localAddress.setName(contactName);
				}
				localAddress.setAddress(email);
				matchedId = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.CONTACT_ID));
				if (StringUtils.equals(contactName, name)) {
					break;
				}
			}
			contactCursor.close();
			if (StringUtils.isNotEmpty(matchedId)) {
				fillPhoneNumbers(localAddress, matchedId);
				fillOrganizations(localAddress, matchedId);
			}
		}
		return localAddress;
	}

	/**
	 * Rows are sorted by TYPE then LAST_TIME_CONTACTED ascending, so within a field the last row
	 * written wins. TYPE_WORK (3) sorts after TYPE_HOME (1), and TYPE_WORK_MOBILE (17) after
	 * TYPE_MOBILE (2). When both are present, the work number and the work mobile are kept.
	 */
	private void fillPhoneNumbers(ContactProfile address, String contactId) {
		// Read the phone numbers
		Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.TYPE }, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, ContactsContract.CommonDataKinds.Phone
				.TYPE
				+ ", " + ContactsContract.CommonDataKinds.Phone.LAST_TIME_CONTACTED);

		while (cursor.moveToNext()) {
			int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
			String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			switch (type) {
				case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
				case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
					address.setMobile(number);
					break;
				case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
				case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
					address.setPhone(number);
					break;
				default:
					break;
			}
		}
		cursor.close();
	}

	/**
	 * Only the first organization row of the contact is used; further rows are ignored.
	 */
	private void fillOrganizations(ContactProfile address, String contactId) {
		// Read the organization
		Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.CommonDataKinds.Organization.COMPANY,
				ContactsContract.CommonDataKinds.Organization.DEPARTMENT, ContactsContract.CommonDataKinds.Organization.TITLE }, ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract
				.Data.MIMETYPE + " = ?", new String[] { contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE }, null);
		if(cursor.moveToFirst()) {
			address.setCompany(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY)));
			address.setDepartment(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT)));
			address.setJobTitle(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE)));
		}
		cursor.close();
	}

	/**
	 * Inner (non-static) class, so each item holds a reference to its PhoneContactsStore. The
	 * constructor takes groupName, name, email, phone in that order.
	 */
	public class PhoneContactItem {
		public PhoneContactItem(String groupName, String name, String email, String phone) {
			this.groupName = groupName;
			this.name = name;
			this.email = email;
			this.phone = phone;
		}

		private String groupName;

		private String name;

		private String email;

		private String phone;

		public String getGroupName() {
			return groupName;
		}

		public String getName() {
			return name;
		}

		public String getEmail() {
			return email;
		}

		public String getPhone() {
			return phone;
		}
	}
}
