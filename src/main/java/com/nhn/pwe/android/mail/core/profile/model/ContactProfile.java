package com.nhn.pwe.android.mail.core.profile.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.nhn.pwe.android.mail.core.common.model.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * Address subclass with the contact card of a person: groups, company, position and phone numbers.
 * It is built from contact search, contact info and device contacts, and passable through a Parcel.
 */
public class ContactProfile extends Address implements Parcelable {

    private List<String> groupNameList;
    private String company;
    private String displayPosition;
    private String phone;
    private String mobile;

    public ContactProfile(String name, String address) {
        super(name, address);
    }

    public ContactProfile(String name, String address, String profileThumbUrl, boolean isVipAddress) {
        super(name, address, profileThumbUrl, isVipAddress);
    }

    /**
     * Copies every field of address; the contact fields too when it is a ContactProfile.
     */
    public ContactProfile(Address address) {
        super(address.getName(), address.getAddress(), address.getProfileThumbnailUrl(), address.isVip());
        setTelephoneno(address.getTelephoneno());
        setDepartment(address.getDepartment());
        setJobTitle(address.getJobTitle());
        setAddressType(address.getAddressType());
        setExecutive(address.isExecutive());
        if (address instanceof ContactProfile) {
            ContactProfile contactProfile = (ContactProfile) address;
            this.groupNameList = contactProfile.groupNameList == null ? null : new ArrayList<String>(contactProfile.groupNameList);
            this.company = contactProfile.company;
            this.displayPosition = contactProfile.displayPosition;
            this.phone = contactProfile.phone;
            this.mobile = contactProfile.mobile;
        }
    }

    public List<String> getGroupNameList() {
        return groupNameList;
    }

    public void setGroupNameList(List<String> groupNameList) {
        this.groupNameList = groupNameList;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDisplayPosition() {
        return displayPosition;
    }

    public void setDisplayPosition(String displayPosition) {
        this.displayPosition = displayPosition;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Address fields first, then the contact fields in the order the Parcel constructor reads.
        super.writeToParcel(dest, flags);
        dest.writeStringList(this.groupNameList);
        dest.writeString(this.company);
        dest.writeString(this.displayPosition);
        dest.writeString(this.phone);
        dest.writeString(this.mobile);
    }

    public static final Parcelable.Creator<ContactProfile> CREATOR = new Parcelable.Creator<ContactProfile>() {
        public ContactProfile createFromParcel(Parcel source) {
            return new ContactProfile(source);
        }

        public ContactProfile[] newArray(int size) {
            return new ContactProfile[size];
        }
    };

    private ContactProfile(Parcel in) {
        super(in);
        this.groupNameList = in.createStringArrayList();
        this.company = in.readString();
        this.displayPosition = in.readString();
        this.phone = in.readString();
        this.mobile = in.readString();
    }
}
