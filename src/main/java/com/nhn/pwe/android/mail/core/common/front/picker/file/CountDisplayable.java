/*
 * A Parcelable that holds no state and returns an empty string for any count. writeToParcel writes
 * nothing and the Parcel constructor reads nothing, so the two stay matched and an instance
 * survives being passed through an Intent or Bundle.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.file;

import android.os.Parcel;
import android.os.Parcelable;

public class CountDisplayable implements Parcelable {

    public String getDisplayText(int count) {
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written, which matches the private constructor reading nothing back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public CountDisplayable() {
    }

    private CountDisplayable(Parcel in) {
    }

    public static final Parcelable.Creator<CountDisplayable> CREATOR = new Parcelable.Creator<CountDisplayable>() {
        public CountDisplayable createFromParcel(Parcel source) {
            return new CountDisplayable(source);
        }

        public CountDisplayable[] newArray(int size) {
            return new CountDisplayable[size];
        }
    };
}
