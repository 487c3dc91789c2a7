/*
 * Enumerates a mail's security level; each string value equals the JSON name Gson uses. find maps
 * a stored string back to a constant and falls back to NORMAL for null or unmatched input.
 * isSecret and isInHouse compare constants by identity.
 */
package com.nhn.pwe.android.mail.core.common.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

public enum SecurityLevel {
    @SerializedName("NORMAL")
    NORMAL("NORMAL"),
    @SerializedName("SECRET")
    SECRET("SECRET"),
    @SerializedName("IN_HOUSE")
    IN_HOUSE("IN_HOUSE");


    private String value;

    SecurityLevel(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static SecurityLevel getNormalLevel() {
        return NORMAL;
    }

    public static SecurityLevel getSecretLevel() {
        return SECRET;
    }

    public static SecurityLevel getInHouseLevel() {
        return IN_HOUSE;
    }

    public static SecurityLevel find(String securityLevel) {
        SecurityLevel[] values = SecurityLevel.values();
        for (SecurityLevel level : values) {
            // Matching is case-sensitive, so "secret" finds nothing and yields NORMAL.
            if (StringUtils.equals(securityLevel, level.getValue())) {
                return level;
            }
        }
        return getNormalLevel();
    }

    public boolean isSecret() {
        return this == SECRET;
    }

    public boolean isInHouse() {
        return this == IN_HOUSE;
    }
}
