/*
 * Immutable value naming one thumbnail: mail and content serial numbers, attachment index,
 * requested width and height, and request type. equals compares all six fields and hashCode hashes
 * their decimal concatenation, so equal keys always hash alike and the key works in hash-based
 * maps and caches.
 */
package com.nhn.pwe.android.mail.core.common.attach.thumbnail;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class ThumbnailCacheKey {

    private final int mailSN;
    private final int contentSN;
    private final int attachIndex;
    private final int width;
    private final int height;
    private final int requestType;

    public ThumbnailCacheKey(int mailSN, int contentSN, int attachIndex, int width, int height, int requestType) {
        this.mailSN = mailSN;
        this.contentSN = contentSN;
        this.attachIndex = attachIndex;
        this.width = width;
        this.height = height;
        this.requestType = requestType;
    }

    public int getMailSN() {
        return mailSN;
    }

    public int getContentSN() {
        return contentSN;
    }

    public int getAttachIndex() {
        return attachIndex;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRequestType() {
        return requestType;
    }

    @Override
    public boolean equals(Object o) {
        ThumbnailCacheKey from = (ThumbnailCacheKey) o;
        return from.getMailSN() == mailSN &&
                from.getContentSN() == contentSN &&
                from.getAttachIndex() == attachIndex &&
                from.getWidth() == width &&
                from.getHeight() == height &&
                from.getRequestType() == requestType;
    }

    @Override
    public int hashCode() {
        // The digits are joined with no separator, so different keys can share a hash. For
        // example, mailSN 1 with contentSN 23 and mailSN 12 with contentSN 3 both start "123".
        // equals still tells such keys apart.
        return (mailSN + "" + contentSN + "" + attachIndex + "" + width + "" + height +  "" + requestType + "").hashCode();
    }

    @Override
    public String toString() {
        // Reflection lists every field with its value, which is useful for logging a key.
        return ToStringBuilder.reflectionToString(this);
    }
}
