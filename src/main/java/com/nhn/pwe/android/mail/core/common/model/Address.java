/*
 * Represents one mail contact: a display name and email address plus optional directory details.
 * It is passed between Android components as a Parcelable and read from JSON through Gson's "name"
 * and "email" keys. equals and hashCode depend only on the email address, ignoring case, so two
 * entries with the same address are equal whatever their names. The Parcel write order and read
 * order must match field for field.
 */
package com.nhn.pwe.android.mail.core.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.nhn.pwe.android.mail.core.common.utils.TextUtils;

import org.apache.commons.lang3.StringUtils;

import java.util.Locale;

public class Address implements Parcelable {
    /**
     * Contact source kinds stored in addressType; a new Address starts as REMOTE_CONTACT.
     */
    public static int REMOTE_CONTACT = 1;
    public static int DEVICE_CONTACT = 2;
    public static int NEW_CONTACT = 3;
    public static int COMMON_CONTACT = 4;

    public static final String EMAIL_PATTERN = "[!0-9a-zA-Z._%+-]+(\\.[0-9a-zA-Z._%+-])*@[0-9a-zA-Z-]+(\\.[0-9a-zA-Z]+)*(\\.[a-zA-Z]{2,})";

    private static final String stringFormat = "\"%s\"<%s>";

    @SerializedName("name")
    private String name;
    protected boolean isExecutive;
    @SerializedName("email")
    private String address;
    private String profileThumbnailUrl;

    private String telephoneno; // 연락처.
    protected String department; // 조직명.
    private String jobTitle; // 직업명.

    private int addressType = REMOTE_CONTACT;
    private boolean isVipAddress;

    public Address() {
    }

    public Address(String rfcString) {
        int pos = rfcString.indexOf(",");
        if (pos == -1) {
            name = "";
            address = rfcString;
        } else {
            name = rfcString.substring(0, pos);
            address = rfcString.substring(pos + 1, rfcString.length());
        }
    }

    public Address(String name, String address, String profileThumbnailUrl, boolean isVipAddress) {
        this.name = name;
        this.address = address;
        this.profileThumbnailUrl = profileThumbnailUrl;
        this.isVipAddress = isVipAddress;
    }

    public Address(String name, String address) {
        this(name, address, null, false);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; isExecutive comes back as a
     * string compared with "true", ignoring case.
     */
    protected Address(Parcel in) { // Parcelable
        name = in.readString();
        address = in.readString();
        telephoneno = in.readString();
        department = in.readString();
        jobTitle = in.readString();
        addressType = in.readInt();
        profileThumbnailUrl = in.readString();
        isVipAddress = in.readByte() != 0;
        isExecutive = (in.readString().equalsIgnoreCase("true")) ? true: false;
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Strips escape characters from the name first and falls back to the address when the result
     * is empty; whichever is chosen then goes through stripHtmlSpecialChrs.
     */
    public String getNameOrAddress() {
        String nameString = TextUtils.stripEscapeCharactor(name);
        if (StringUtils.isEmpty(nameString)) {
            return TextUtils.stripHtmlSpecialChrs(address);
        }
        return TextUtils.stripHtmlSpecialChrs(nameString);
    }

    public String getProfileThumbnailUrl() {
        return profileThumbnailUrl;
    }

    public boolean isVip() {
        return isVipAddress;
    }

    public boolean isExecutive() {
        return isExecutive;
    }
    public void setExecutive(boolean executive) {
        isExecutive = executive;
    }

    public void setVip(boolean isVip) {
        isVipAddress = isVip;
    }

    public String getTelephoneno() {
        return telephoneno;
    }

    public void setTelephoneno(String telephoneno) {
        this.telephoneno = telephoneno;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public int getAddressType() {
        return addressType;
    }

    public void setAddressType(int addressType) {
        this.addressType = addressType;
    }

    @Override
    public String toString() {
        if (StringUtils.isNotEmpty(name)) {
            return String.format(stringFormat, TextUtils.stripHtmlSpecialChrs(name), address);
        }
        return address;
    }

    /**
     * Hashes the lower-cased address in Locale.ROOT so the hash agrees with the case-insensitive
     * equals; an instance without an address falls back to identity hashing.
     */
    @Override
    public int hashCode() {
        if (address != null) {
            return address.toLowerCase(Locale.ROOT).hashCode();
        }
        return super.hashCode();
    }

    /**
     * The result depends only on the addresses, compared ignoring case; a differing name never
     * makes it false. If either side has a null address the result is false, even when comparing
     * an object with itself.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o instanceof Address) {
        	if (((Address) o).address == null) {
                return false;
            }

            if (address != null && ((Address) o).address != null) {
                if (name != null) {
                	if (address.equalsIgnoreCase(((Address) o).address)) {
                        if (name.equalsIgnoreCase(((Address) o).name)) {
                            return true;
                        }
                    }
                }

                if (address.equalsIgnoreCase(((Address) o).address)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Case-sensitive substring match on the name or the address; both fields must be non-null or
     * this throws.
     */
    public boolean containsString(String filter) {
        boolean nameMatch = name.contains(filter);
        boolean adressMatch = address.contains(filter);
        return nameMatch || adressMatch;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(telephoneno);
        dest.writeString(department);
        dest.writeString(jobTitle);
        dest.writeInt(addressType);
        dest.writeString(profileThumbnailUrl);
        dest.writeByte((byte) (isVipAddress ? 1 : 0));
        dest.writeString(isExecutive ? "true" : "false");
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * True only when both the address and the name are null or empty.
     */
    public boolean isEmpty() {
        return (StringUtils.isEmpty(address) && StringUtils.isEmpty(name));
    }
}
