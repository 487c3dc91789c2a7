/*
 * Holds one attachment's metadata as Gson fills it from the JSON keys named in the SerializedName
 * annotations, exposing read-only getters. The empty constructor gives Gson a way to create
 * instances.
 */
package com.nhn.pwe.android.mail.core.list.mail.model;

import com.google.gson.annotations.SerializedName;

public class AttachRawData {
    @SerializedName("contentSize")
    private long contentSize;

    @SerializedName("decodedContentSize")
    private long decodedContentSize;

    @SerializedName("decodedSize")
    private long decodedSize;

    @SerializedName("filename")
    private String filename;

    @SerializedName("contentOffset")
    private int contentOffset;

    @SerializedName("contentSN")
    private int contentSN;

    @SerializedName("deleted")
    private boolean isDeleted;

    public AttachRawData() {

    }

    /**
     * Falls back to decodedSize when decodedContentSize is zero. For example, values 0 and 1200
     * give 1200, while 800 and 1200 give 800.
     */
    public long getDecodedContentSize() {
        return decodedContentSize == 0 ? decodedSize : decodedContentSize;
    }

    public long getContentSize() {
        return contentSize;
    }

    public String getFileName() {
        return filename;
    }

    public int getOffset() {
        return contentOffset;
    }

    public int getContentSN() {
        return contentSN;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

}
