/*
 * Gson-mapped signature set for a domain: a default signature number, the domain address and the
 * list of SignInfoList entries.
 */
package com.nhn.pwe.android.mail.core.write.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

///////////////////////////////////////////////////////////////////////////////
/// 편지 쓰기시 결정하는 서명 리스트를 담고 있다.
///////////////////////////////////////////////////////////////////////////////
public class SignListDomain {

    /**
     * A primitive int, so a reply without defaultSignSn reads as 0.
     */
    @SerializedName("defaultSignSn")
    private int defaultSignSn;

    @SerializedName("domainAddr")
    private String domainAddr;

    @SerializedName("signInfoList")
    private List<SignInfoList> signInfoList;

    public int getDefaultSignSn() {
        return defaultSignSn;
    }

    public String getDomainAddr() {
        return domainAddr;
    }

    /**
     * Returns the deserialized list itself, which is null when the key is absent.
     */
    public List<SignInfoList> getSignInfoList() {
        return signInfoList;
    }

}
