/*
 * Enumerates the period choices (none, a day, a week, a month, three months) and maps them to and
 * from strings. The lookup follows the same pattern as the security level enum. find returns NO
 * for null or unmatched text.
 */
package com.nhn.pwe.android.mail.core.common.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

public enum SecurityPeriod {
    @SerializedName("NO")
    NO("NO"),
    @SerializedName("DAY")
    DAY("DAY"),
    /**
     * The constant is named NWEEKO but carries "WEEK", both as its JSON name and as its lookup
     * value.
     */
    @SerializedName("WEEK")
    NWEEKO("WEEK"),
    @SerializedName("MONTH")
    MONTH("MONTH"),
    /**
     * A Java name cannot start with a digit, so the JSON value "3MONTH" is bound to THREE_MONTH
     * through the annotation.
     */
    @SerializedName("3MONTH")
    THREE_MONTH("3MONTH");

    private String value;

    SecurityPeriod(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static SecurityPeriod find(String securityPeriod) {
        SecurityPeriod[] values = SecurityPeriod.values();
        for (SecurityPeriod period : values) {
            if (StringUtils.equals(securityPeriod, period.getValue())) {
                return period;
            }
        }
        return getNoPeriod();
    }

    public static SecurityPeriod getNoPeriod() {
        return NO;
    }
}
