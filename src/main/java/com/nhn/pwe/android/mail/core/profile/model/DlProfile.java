/*
 * Holds a directory entry that extends Address with a domain id, a photh value, a target type and
 * a group name. No setter or public constructor assigns these four fields, so only Gson (through
 * the SerializedName keys) or a Parcel fills them. For Parcelable, writeToParcel appends the four
 * fields after the parent's data and the private Parcel constructor reads them back in that same
 * order, so the two methods must change together.
 */
package com.nhn.pwe.android.mail.core.profile.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.nhn.pwe.android.mail.core.common.model.Address;

public class DlProfile extends Address implements Parcelable {
    public static int TYPE_ADDRESS = 100;
    public static int TYPE_GROUP = 200;
    public static int TYPE_DL = 300;
    public static int TYPE_COMMON_ADDRESS = 400;

    @SerializedName("domainId")
    private int domainId;

    @SerializedName("photh")
    private String photh;

    @SerializedName("targetType")
    private int targetType;

    @SerializedName("groupName")
    private String groupName;

    /**
     * The public constructors leave domainId and targetType at 0, and photh and groupName at null.
     */
    public DlProfile(String name, String address) {
        super(name, address);
    }

    public DlProfile(String name, String address, String profileThumbUrl, boolean isVipAddress) {
        super(name, address, profileThumbUrl, isVipAddress);
    }

    public DlProfile(String nameAndAddress) {
        super(nameAndAddress);
    }

    public int getDomainId() {
        return domainId;
    }

    public String getPhoth() {
        return photh;
    }

    public int getTargetType() {
        return targetType;
    }

    /**
     * Replaces the parent's department with groupName, which is null unless JSON or a parcel
     * supplied it.
     */
    @Override
    public String getDepartment() {
        return groupName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parent writes first because DlProfile(Parcel) calls super(in) first, so the parent
     * consumes exactly its own part before the fields here are read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.domainId);
        dest.writeString(this.photh);
        dest.writeInt(this.targetType);
        dest.writeString(this.groupName);
    }

    public static final Parcelable.Creator<DlProfile> CREATOR = new Parcelable.Creator<DlProfile>() {
        public DlProfile createFromParcel(Parcel source) {
            return new DlProfile(source);
        }

        public DlProfile[] newArray(int size) {
            return new DlProfile[size];
        }
    };

    /**
     * The reads must follow the write order of int, String, int, String; swapping two of them
     * would misread the stream without any error.
     */
    private DlProfile(Parcel in) {
        super(in);
        this.domainId = in.readInt();
        this.photh = in.readString();
        this.targetType = in.readInt();
        this.groupName = in.readString();
    }
}
