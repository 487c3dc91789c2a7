/*
 * Holds one contact record from a response and turns its nested arrays into display strings,
 * reading the first entry wherever an array may hold several. Missing arrays or objects give an
 * empty string, -1 or null instead of an exception. getPosition combines the position with a group
 * or organization job title, and filterPhoneNumber prefers a default-marked phone of the wanted
 * kind. The private nested classes mirror the record's nested objects, most sharing SubBaseGSON's
 * content/defaultYn/typeCode/label shape.
 */
package com.nhn.pwe.android.mail.core.common.service.contact.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class ContactInfoModel {

	private static final String EMPTY = "";
	private long contactNo;
	private String contactType;
	private Name name;
	private Position position;
	private Organization[] organizations;
	private SubBaseGSON[] nickNames;
	private SubBaseGSON[] memos;
	private SubBaseGSON[] emails;
	private SubBaseGSON[] telephones;
	private SubBaseGSON[] messengers;
	private Photo[] photos;
	private Group[] groups;
	private Event[] events;
	private String importantContactYn;
	private long importantContactNo;
	private String importantContactBy;
	private SubBaseGSON[] assignmentTasks;

	public long getContactNo() {
		return contactNo;
	}

	public boolean isImportantContact() {
		// Only an exact upper-case "Y" counts; null or "y" gives false.
		return importantContactYn != null && StringUtils.equals(importantContactYn, "Y") ? true : false;
	}

	public long getImportantContactNo() {
		return importantContactNo;
	}

	public String getImportantContactBy() {
		return importantContactBy;
	}

	public String getContactType() {
		return contactType;
	}

	public boolean isCommonContacts() {
		// Case-insensitive, so "Shared" also matches; a null type gives false.
		return StringUtils.equalsIgnoreCase("shared", contactType);
	}

	public String getEmail() {
		return getContent(emails);
	}

	/**
	 * Example: position "Manager" with groups[0].jobTitle "Lead" gives "Manager/Lead". A group
	 * title that is empty or equal to the position falls through to the organization title, and at
	 * most one title is appended. An empty position is replaced by the title. If nothing applies,
	 * the position content is returned as is, possibly null.
	 */
	public String getPosition() {
		String position = getContent(this.position);

		String groupJobTitle = EMPTY;
		if (isNotEmptyArray(groups)) {
			groupJobTitle = groups[0].jobTitle;
		}

		String orgJobTitle = EMPTY;
		if (isNotEmptyArray(organizations)) {
			orgJobTitle = organizations[0].jobTitle;
		}

		if (StringUtils.isNotEmpty(groupJobTitle) && !StringUtils.equals(groupJobTitle, position)) {
			if (StringUtils.isEmpty(position)) {
				position = groupJobTitle;
			} else {
				position += "/" + groupJobTitle;
			}

		} else if (StringUtils.isNotEmpty(orgJobTitle) && !StringUtils.equals(orgJobTitle, position)) {
			if (StringUtils.isEmpty(position)) {
				position = orgJobTitle;
			} else {
				position += "/" + orgJobTitle;
			}
		}

		return position;
	}

	public String getPhone() {
		return filterPhoneNumber(false);
	}

	public String getMobilePhone() {
		return filterPhoneNumber(true);
	}

	public String getNickName() {
		return getContent(nickNames);
	}

	public String getCompany() {
		return getContent(organizations);
	}

	public String getOffice() {
		return isNotEmptyArray(organizations) ? organizations[0].officeLocation : EMPTY;
	}

	public String getDepartment() {
		return isNotEmptyArray(organizations) ? organizations[0].department : EMPTY;
	}

	/**
	 * Returns null when groups is absent, but an empty list when groups exist and none has a name.
	 */
	public List<String> getGroupNameList() {
		List<String> groupList = new ArrayList<String>();
		if (groups == null) {
			groupList = null;
		} else {
			for (Group group : groups) {
				if (StringUtils.isNotEmpty(group.getGroupName()))
					groupList.add(group.getGroupName());
			}
		}
		return groupList;
	}

	public String getName() {
		return name != null ? name.getContent() : EMPTY;
	}

	public String getPhotoThumbnailUrl() {
		return photos != null && photos.length > 0 ? photos[0].thumbnailPath : EMPTY;
	}

	public String getPhotoContent() {
		return photos != null && photos.length > 0 ? photos[0].getContent() : EMPTY;
	}

	/**
	 * Returns 1 when executiveYn is exactly "Y", else 0.
	 */
	public int getExecutiveStatus() {
		return (position != null && StringUtils.equals(position.executiveYn, "Y")) ? 1 : 0;
	}

	private static String getContent(SubBaseGSON[] datas) {
		String content = EMPTY;
		if (isNotEmptyArray(datas)) {
			content = datas[0].content;
		}
		return content;
	}

	private static String getContent(SubBaseGSON data) {
		return data != null ? data.content : EMPTY;
	}

	/**
	 * Mobile means a typeCode of exactly "MOBILE"; every other type, null included, counts as a
	 * regular phone. The first matching entry marked default (case-insensitive "Y") wins at once.
	 * Otherwise the first matching entry with non-empty content is kept. Example: for [HOME "111",
	 * OFFICE "222" default, MOBILE "333"], getPhone gives "222" and getMobilePhone gives "333".
	 */
	private String filterPhoneNumber(boolean isMobile) {
		String phone = EMPTY;
		if (ArrayUtils.isEmpty(telephones)) {
			return phone;
		}
		for (SubBaseGSON data : telephones) {
			String contentType = data.getTypeCode();
			String defaultYn = data.getDefaultYn();
			if (isMobile && !StringUtils.equals(contentType, "MOBILE")) {
				continue;
			}
			if (!isMobile && StringUtils.equals(contentType, "MOBILE")) {
				continue;
			}
			if (StringUtils.equalsIgnoreCase(defaultYn, "Y")) {
				phone = data.getContent();
				break;
			}
			if (StringUtils.isEmpty(phone)) {
				phone = data.getContent();
			}

		}
		return phone;
	}

	/**
	 * -1 signals that there is no group to take a domain id from.
	 */
	public int getDomainId() {
		return isNotEmptyArray(groups) ? groups[0].domainId : -1;
	}

	private static <T> boolean isNotEmptyArray(T[] datas) {
		return datas != null && datas.length > 0;
	}

	/**
	 * Group does not extend SubBaseGSON, so it has no content. Only jobTitle and domainId of the
	 * first group are read above.
	 */
	private class Group {
		private String groupNo;
		private String groupName;
		private int domainId;
		private String jobTitle;

		public String getGroupNo() {
			return groupNo;
		}

		public String getGroupName() {
			return groupName;
		}

		public int getDomainId() {
			return domainId;
		}

		public String getJobTitle() {
			return jobTitle;
		}
	}

	private class Organization extends SubBaseGSON {
		private String department;
		private String jobTitle;
		private String officeLocation;

		public String getOfficeLocation() {
			return officeLocation;
		}

		public String getDepartment() {
			return department;
		}

		public String getJobTitle() {
			return jobTitle;
		}
	}

	private class Position extends SubBaseGSON {
		public String executiveYn;

		public String getExecutiveYn() {
			return executiveYn;
		}
	}

	private class Event extends SubBaseGSON {
		private String eventName;
		private String dayTypeCode;

		public String getEventName() {
			return eventName;
		}

		public String getDayTypeCode() {
			return dayTypeCode;
		}
	}

	private class Name extends SubBaseGSON {
		private String firstName;
		private String lastName;

		public String getFirstName() {
			return firstName;
		}

		public String getLastName() {
			return lastName;
		}
	}

	private class Photo extends SubBaseGSON {
		private String thumbnailPath;
		private String originalPath;

		public String getThumbnailPath() {
			return thumbnailPath;
		}

		public String getOriginalPath() {
			return originalPath;
		}
	}

	private class SubBaseGSON {
		private String content;
		private String defaultYn;
		private String typeCode;
		private String label;

		public String getContent() {
			return content;
		}

		public String getDefaultYn() {
			return defaultYn;
		}

		public String getTypeCode() {
			return typeCode;
		}

		public String getLabel() {
			return label;
		}
	}

}
