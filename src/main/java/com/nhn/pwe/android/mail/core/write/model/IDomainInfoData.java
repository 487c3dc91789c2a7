/*
 * Gson-mapped pair of strings, dormancy and emailAddress, with no setters, so values come only
 * from JSON and stay null when a key is absent.
 */
package com.nhn.pwe.android.mail.core.write.model;

import com.google.gson.annotations.SerializedName;

///////////////////////////////////////////////////////////////////////////////
/// 휴면 정보가 담겨 있는 모델 객체
/// dormancy(String), emailaddress(String)
///////////////////////////////////////////////////////////////////////////////

public class IDomainInfoData {

    @SerializedName("dormancy")
    private String dormancy;

    @SerializedName("emailAddress")
    private String emailAddress;

    public String getDormancy() {
        return dormancy;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

}
