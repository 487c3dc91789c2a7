/*
 * Gson-mapped attachment entry whose contentSN is not read from JSON. It starts at NOT_SET and is
 * filled in by MailWriteBodyData from a matching RemoteAttachInfoModel.
 */
package com.nhn.pwe.android.mail.core.write.model;

import com.google.gson.annotations.SerializedName;

///////////////////////////////////////////////////////////////////////////////
/// 서버에 첨부한 파일의 정보를 담고 있다.
/// name(String), ext(String), realIndex(int)
/// shortName(String), size(int), sizeReadable(String)
/// contentSN(int)
///////////////////////////////////////////////////////////////////////////////
public class RemoteAttachmentModel {

    /**
     * Sentinel -1 meaning no contentSN has been assigned yet. The merge only touches entries that
     * still hold it.
     */
    public static int NOT_SET = -1;

    @SerializedName("name")
    private String name;

    @SerializedName("ext")
    private String ext;

    @SerializedName("realIndex")
    private int realIndex;

    @SerializedName("shortName")
    private String shortName;

    @SerializedName("size")
    private int size;

    @SerializedName("sizeReadable")
    private String sizeReadable;

    /**
     * Has no JSON key and starts at NOT_SET until setContentSN is called.
     */
    private int contentSN = NOT_SET;

    public String getExt() {
        return ext;
    }

    public String getName() {
        return name;
    }

    public int getRealIndex() {
        return realIndex;
    }

    public String getShortName() {
        return shortName;
    }

    public int getSize() {
        return size;
    }

    /**
     * Returns the sizeReadable JSON value unchanged.
     */
    public String getReaddableSize() {
        return sizeReadable;
    }

    public int getContentSN() {
        return contentSN;
    }

    public void setContentSN(int contentSN) {
        this.contentSN = contentSN;
    }
}
