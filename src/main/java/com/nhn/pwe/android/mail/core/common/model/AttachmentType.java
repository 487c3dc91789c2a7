/*
 * Lists attachment kinds with an int code. Each code equals the constant's ordinal, so the
 * ordinal-based parcel code and of() agree.
 */
package com.nhn.pwe.android.mail.core.common.model;

public enum AttachmentType {
    TYPE_NORMAL(0),
    TYPE_INLINE_IMAGE(1),
    TYPE_BIG_FILE(2),
    TYPE_NDRIVE(3),
    TYPE_BIG_FILE_NDRIVE_UPLAOD(4);

    private final int value;

    AttachmentType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Searches the codes in order. Any code outside 0–4 throws RuntimeException instead of
     * returning null.
     */
    public static AttachmentType of(int value) {
        for (AttachmentType attachmentType : AttachmentType.values()) {
            if (attachmentType.getValue() == value) {
                return attachmentType;
            }
        }
        throw new RuntimeException("invalid value");
    }
}
