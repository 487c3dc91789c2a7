/*
 * Three-state image-hiding setting with an int code and Gson names. Only TRUE hides images, so
 * FALSE and FALSE_WAIT both count as showing.
 */
package com.nhn.pwe.android.mail.core.common.model;

import com.google.gson.annotations.SerializedName;

public enum HideImageStatus {
    @SerializedName("false")
    FALSE (0),
    @SerializedName("true")
    TRUE (1),
    @SerializedName("true_wait")
    FALSE_WAIT (2);
    private int value;

    HideImageStatus(int value) {
        this.value = value;
    }

    /**
     * Returns null rather than a default when no constant has the given code, as with find(5).
     */
    public static HideImageStatus find(int value){
        for (HideImageStatus status : HideImageStatus.values()) {
            if(status.value == value) return status;
        }
        return null;
    }

    public int getValue() {
        return this.value;
    }

    public boolean isHidingImage(){
        return this == TRUE;
    }
    public boolean isShowingImage(){
        return !isHidingImage();
    }
}
