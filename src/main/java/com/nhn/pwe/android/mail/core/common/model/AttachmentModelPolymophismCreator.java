/*
 * Rebuilds an attachment from a parcel by first reading the type ordinal that
 * AttachmentModel.writeToParcel wrote, then choosing the subclass. TYPE_NDRIVE yields
 * NdriveAttachmentModel; every other type yields AttachInfo.
 */
package com.nhn.pwe.android.mail.core.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AttachmentModelPolymophismCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        int attachmentTypeValue = source.readInt();
        // The -1 written for a null type is no valid index, so this lookup throws for it.
        AttachmentType attachmentType = AttachmentType.values()[attachmentTypeValue];
        if (attachmentType.equals(AttachmentType.TYPE_NDRIVE)) {
            return new NdriveAttachmentModel(attachmentType, source);
        } else {
            return new AttachInfo(attachmentType, source);
        }
    }

    @Override
    public Object[] newArray(int size) {
        return new Object[size];
    }
}
