/*
 * Holds one contact search hit as parsed from JSON by Gson, with every value kept as a raw string,
 * including the Yn and true/false style flags. Callers read it through plain getters. The only
 * derived value is isCommonContacts, which combines two of those string flags.
 */
package com.nhn.pwe.android.mail.core.common.service.contact.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

public class ContactSearchModel {

    @SerializedName("addressno")
    private String addressno;
    @SerializedName("blogurl")
    private String blogurl;
    @SerializedName("companyName")
    private String companyName;
    @SerializedName("contactType")
    private String contactType;
    @SerializedName("department")
    private String department;
    /**
     * With no SerializedName annotation, Gson matches this field by its own name, so the JSON key
     * must be exactly domainId.
     */
    private String domainId;
    @SerializedName("domainName")
    private String domainName;
    @SerializedName("email")
    private String email;
    @SerializedName("importantContactYn")
    private String importantContactYn;
    @SerializedName("isDomainContact")
    private String isDomainContact;
    @SerializedName("isExcutiveYn")
    private String isExcutiveYn;
    /**
     * Like domainId, this field is matched by its field name rather than an explicit annotation.
     */
    private String isSameCompany;
    @SerializedName("isfrequent")
    private String isfrequent;
    @SerializedName("jobTitle")
    private String jobTitle;
    @SerializedName("name")
    private String name;
    @SerializedName("naverid")
    private String naverid;
    @SerializedName("nickName")
    private String nickName;
    @SerializedName("photoPath")
    private String photoPath;
    @SerializedName("repReceivePhotoPath")
    private String repReceivePhotoPath;
    @SerializedName("telephoneno")
    private String telephoneno;
    @SerializedName("teltypecode")
    private String teltypecode;
    @SerializedName("uploadPhotoPath")
    private String uploadPhotoPath;

    public String getDepartment() {
        return department;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getTeltypecode() {
        return teltypecode;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getIsDomainContact() {
        return isDomainContact;
    }

    public String getIsSameCompany() {
        return isSameCompany;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public String getNaverid() {
        return naverid;
    }

    public String getAddressno() {
        return addressno;
    }

    public String getIsfrequent() {
        return isfrequent;
    }

    public String getNickName() {
        return nickName;
    }

    public String getEmail() {
        return email;
    }

    public String getDomainId() {
        return domainId;
    }

    public String getName() {
        return name;
    }

    public String getContactType() {
        return contactType;
    }

    public String getRepReceivePhotoPath() {
        return repReceivePhotoPath;
    }

    public String getTelephoneno() {
        return telephoneno;
    }

    public String getIsExcutiveYn() {
        return isExcutiveYn;
    }

    public String getBlogurl() {
        return blogurl;
    }

    public String getUploadPhotoPath() {
        return uploadPhotoPath;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getImportantContactYn() {
        return importantContactYn;
    }

    /**
     * Both comparisons ignore case and are null-safe, so a missing value gives false rather than
     * an exception. For example, isDomainContact "TRUE" with contactType "e" gives true.
     * isDomainContact "true" with contactType null gives false.
     */
    public boolean isCommonContacts() {
        return StringUtils.equalsIgnoreCase(isDomainContact, "true") &&
                StringUtils.equalsIgnoreCase(contactType, "E");
    }
}
