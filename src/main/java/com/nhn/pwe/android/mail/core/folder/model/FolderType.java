package com.nhn.pwe.android.mail.core.folder.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

/**
 * Each letter is both the JSON value and the value stored in the folderType column. Parcels store
 * the ordinal, so the declaration order matters too.
 */
public enum FolderType {

    @SerializedName("S")
    SYSTEM("S"),

    @SerializedName("U")
    USER("U"),

    @SerializedName("V")
    VIRTUAL("V"),

    @SerializedName("G")
    GROUP("G");

    private String value;

    FolderType(String type) {
        this.value = type;
    }

    public String getValue() {
        return value;
    }

    /**
     * Exact, case-sensitive match. A null or unknown letter returns null.
     */
    public static FolderType find(String folderType) {
        FolderType[] types = FolderType.values();
        for (FolderType type : types) {
            if (StringUtils.equals(folderType, type.getValue())) {
                return type;
            }
        }
        return null;
    }

}
