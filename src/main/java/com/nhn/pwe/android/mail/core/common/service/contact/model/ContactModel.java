/*
 * Gson models for contact and profile responses. Most wrappers extend GsonBaseModel for the shared
 * message/code/failType envelope and expose their payload under "data": a distribution-list page,
 * a single name/email/image profile, search results, or a ContactInfoModel. Adding contacts yields
 * success and fail lists of AddedContactModel. ImportantContactResult carries its own code for a
 * success check.
 */
package com.nhn.pwe.android.mail.core.common.service.contact.model;

import com.google.gson.annotations.SerializedName;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.profile.model.DlProfile;

import java.util.List;

public class ContactModel {

	private static class GsonBaseModel {
		private String message;
		private String code;
		private String failType;

		public String getMessage() {
			return message;
		}

		public String getCode() {
			return code;
		}

		public String getFailType() {
			return failType;
		}

		@Override
		public String toString() {
			return "GsonBaseModel[" + message + "/" + code + "/" + failType + "]";
		}
	}

	public static class DlProfilesAdapter extends GsonBaseModel {
		@SerializedName("data")
		DLProfilesModel data;

		public DLProfilesModel getData() {
			return data;
		}
	}

	public static class DLProfilesModel {
		/**
		 * The JSON key resultData is mapped to addressList here.
		 */
		@SerializedName("resultData")
		List<DlProfile> addressList;
		@SerializedName("totalLength")
		int totalLength;

		public int getTotalLength() {
			return totalLength;
		}

		public List<DlProfile> getAddressList() {
			return addressList;
		}
	}

	public static class ProfileAdapter extends GsonBaseModel {
		@SerializedName("data")
		private AddressWithProfile data;

		public AddressWithProfile getData() {
			return data;
		}

		@Override
		public String toString() {
			return "ProfileAdapter[" + super.toString() + "/" + data + "]";
		}
	}

	public static class AddressWithProfile {
		@SerializedName("name")
		private String name;
		@SerializedName("email")
		private String email;
		@SerializedName("image")
		private String image;

		public String getEmail() {
			return email;
		}

		public String getName() {
			return name;
		}

		public String getImage() {
			return image;
		}

		@Override
		public String toString() {
			return "AddressWithProfile[" + name + "/" + email + "/" + image + "]";
		}
	}

	public class AddedContactResult extends Result {
		@SerializedName("SuccessList")
		private AddedContactModel[] successList;

		@SerializedName("FailList")
		private AddedContactModel[] failList;

		public AddedContactModel[] getSuccessList() {
			return successList;
		}

		public AddedContactModel[] getFailList() {
			return failList;
		}
	}

	public class AddedContactModel {
		@SerializedName("addressNo")
		private long addressNo;

		@SerializedName("name")
		private String name;

		@SerializedName("email")
		private String email;

		@SerializedName("important")
		private String important;

		public long getAddressNo() {
			return addressNo;
		}

		public String getName() {
			return name;
		}

		public String getEmail() {
			return email;
		}

		public String getImportant() {
			return important;
		}
	}

	public class ImportantContactResult {

		@SerializedName("code")
		private String code;

		@SerializedName("message")
		private String message;

		@SerializedName("data")
		private int data;

		@SerializedName("failType")
		private String faleType;

		/**
		 * Success means the code equals "SUCCESS" ignoring case; a missing code counts as failure.
		 */
		public boolean isSuccess() {
			return code != null ? code.equalsIgnoreCase("SUCCESS") : false;
		}
	}

	public class SearchedAdapter extends GsonBaseModel {
		/**
		 * With no SerializedName, Gson matches the JSON key by the field name data.
		 */
		private ContactSearchModel[] data;

		public ContactSearchModel[] getData() {
			return data;
		}

	}

	public class InfoAdapter extends GsonBaseModel {
		private ContactInfoModel data;

		public ContactInfoModel getData() {
			return data;
		}
	}

}
