/*
 * Gson-mapped signature entry holding a display name, the signature content and a numeric signSN.
 * signSN is a primitive int, so a reply without it reads as 0.
 */
package com.nhn.pwe.android.mail.core.write.model;

import com.google.gson.annotations.SerializedName;

///////////////////////////////////////////////////////////////////////////////
/// 편지 쓰기시 결정하는 보내는사람 서명에 대한 정보를 담고 있다.
///////////////////////////////////////////////////////////////////////////////
public class SignData {

    @SerializedName("name")
    private String name;

    @SerializedName("signContent")
    private String signContent;

    @SerializedName("signSN")
    private int signSN;

    public String getName() {
        return name;
    }

    public String getSignContent() {
        return signContent;
    }

    public int getSignSN() {
        return signSN;
    }

}
