/*
 * Holds a name, representative email address and representative telephone number that Gson fills
 * from JSON by the @SerializedName keys; the class offers getters only, no setters.
 */
package com.nhn.pwe.android.mail.core.write.model;

import com.google.gson.annotations.SerializedName;

public class WriteSuccessAddressData {
    @SerializedName("name")
    private String name;

    @SerializedName("repEmailAddress")
    private String repEmailAddress;

    @SerializedName("repTeleponeNo")
    private String repTeleponeNo;

    public String getName() {
        return name;
    }

    public String getRepEmailAddress() {
        return repEmailAddress;
    }

    public String getRepTelephoneNo() {
        return repTeleponeNo;
    }

}
