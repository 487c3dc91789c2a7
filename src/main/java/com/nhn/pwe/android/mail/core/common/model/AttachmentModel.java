/*
 * Abstract base for every attachment kind, holding mail and content serials, sizes, MIME type,
 * local URI and file name, with Lombok accessors. It defines the parcel layout its subclasses
 * extend: the type ordinal (or -1 for none) comes first, then the common fields in a fixed order.
 * Two parcel constructors read that layout: one reads the type itself, the other serves callers
 * that have already consumed it.
 */
package com.nhn.pwe.android.mail.core.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.nhn.pwe.android.mail.core.common.attach.thumbnail.ThumbnailCacheKey;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public abstract class AttachmentModel implements Parcelable {

    private AttachmentType attachmentType;

    private int mailSN;

    @SerializedName("contentSN")
    private int contentSN;

    @SerializedName("contentSize")
    protected long contentSize;

    @SerializedName("decodedContentSize")
    protected long decodedContentSize;

    @SerializedName("contentType")
    private String contentType;

    private String fileUri;

    @SerializedName("filename")
    protected String filename;

    /**
     * These index and thumbnail fields are not written to the parcel, so they return to their
     * defaults after a round trip.
     */
    private int ordinaryIndex;
    private int realIndex;

    private ThumbnailCacheKey thumbnailCacheKey;
    private boolean thumbnailNotExist;

    protected AttachmentModel() {
    }

    protected AttachmentModel(Parcel in) {
        int tmpAttachType = in.readInt();
        // -1 marks a null type; any other value indexes values() by ordinal.
        this.attachmentType = tmpAttachType == -1 ? null : AttachmentType.values()[tmpAttachType];
        this.mailSN = in.readInt();
        this.contentSN = in.readInt();
        this.contentSize = in.readLong();
        this.decodedContentSize = in.readLong();
        this.contentType = in.readString();
        this.fileUri = in.readString();
        this.filename = in.readString();
    }

    /**
     * Expects the type int to have been read already, as AttachmentModelPolymophismCreator does.
     * Reading it again here would shift every later field.
     */
    public AttachmentModel(AttachmentType attachmentType, Parcel source) {
        this.attachmentType = attachmentType;
        this.mailSN = source.readInt();
        this.contentSN = source.readInt();
        this.contentSize = source.readLong();
        this.decodedContentSize = source.readLong();
        this.contentType = source.readString();
        this.fileUri = source.readString();
        this.filename = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Subclasses call this first and then append their own fields. The read order in both
     * constructors must match this write order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.attachmentType == null ? -1 : this.attachmentType.ordinal());
        dest.writeInt(this.mailSN);
        dest.writeInt(this.contentSN);
        dest.writeLong(this.contentSize);
        dest.writeLong(this.decodedContentSize);
        dest.writeString(this.contentType);
        dest.writeString(this.fileUri);
        dest.writeString(this.filename);
    }
}
