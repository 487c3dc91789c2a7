/*
 * Gson result model that exposes the server's "Referer" field through a Lombok-generated getter.
 */
package com.nhn.pwe.android.mail.core.common.model;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

@Getter
public class CheckLoginModel extends Result {
    @SerializedName("Referer")
    private String referer;
}
