package com.nhn.pwe.android.mail.core.read.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the sender's contact entry in a mail read response ("fromAddressData"). It is
 * parsed with the response; ReadMailModel does not expose it.
 */
public class ReadFromAddressData {
    @SerializedName("name")
    private String name;

    @SerializedName("email")
    private String email;
}
