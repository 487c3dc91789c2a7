/*
 * Describes one mail attachment, built from a local file, from explicit size and MIME values, from
 * a list row's raw data or from a database cursor. It adds to the common attachment fields the
 * part's offset, a deleted flag, a stored path, and the owning mail's MIME serial, folder, subject
 * and sender. Cursor reads and ContentValues writes go through AttachmentModelDataMappings.
 * Parcels append this class's fields after the base class layout. getIdentifier joins the mail
 * serial, the offset and a request type into one key string.
 */
package com.nhn.pwe.android.mail.core.common.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import com.google.gson.annotations.SerializedName;
import com.nhn.pwe.android.mail.core.common.model.mappings.AttachmentModelDataMappings;
import com.nhn.pwe.android.mail.core.common.utils.FileUtils;
import com.nhn.pwe.android.mail.core.list.mail.model.AttachRawData;

import java.io.File;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

@Getter
@Setter
public class AttachInfo extends AttachmentModel {
    @SerializedName("contentOffset")
    private int contentOffset;

    @SerializedName("deleted")
    private boolean deleted;

    private String storedPath;

    private String mimeSN;
    private int folderSN;
    private String subject;
    private Address fromAddress;

    private boolean showTextLink;

    /**
     * If the file does not exist, every field keeps its default. FilenameUtils.getExtension
     * returns an empty string rather than null for a name with no dot, so such files still enter
     * the branch.
     */
    public AttachInfo(File file, AttachmentType attachType) {
        if (file.exists()) {
            String extension = FilenameUtils.getExtension(file.getName());

            if (extension != null) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();

                this.setAttachmentType(attachType);
                this.setDecodedContentSize((int) file.length());
                // The lookup uses the lower-cased extension, so photo.JPG is looked up as jpg.
                String contentType = mime.getMimeTypeFromExtension(extension.toLowerCase());
                // MimeTypeMap gives null for unknown extensions, so the content type falls back to
                // an empty string.
                if (!StringUtils.isNotEmpty(contentType)) {
                    contentType = "";
                }
                this.setContentType(contentType);
                this.setDeleted(false);
                this.setFilename(file.getName());
                // fileUri holds the absolute filesystem path here, not a content URI.
                this.setFileUri(file.getAbsolutePath());
            }
        }
    }

    /**
     * Sets neither fileUri nor any mail fields; callers add them through setters or setMailInfo.
     */
    public AttachInfo(int size, String mimeType, String filename, AttachmentType attachType) {
        this.setAttachmentType(attachType);
        this.setDecodedContentSize(size);
        this.setContentType(mimeType);
        this.setDeleted(false);
        this.setFilename(filename);
    }

    /**
     * Copies list data into a normal attachment. The content type is derived from the file name,
     * not taken from the raw data.
     */
    public static AttachInfo ofRawData(AttachRawData attachRawData) {
        AttachInfo attachInfo = new AttachInfo();
        attachInfo.setAttachmentType(AttachmentType.TYPE_NORMAL);
        attachInfo.setFilename(attachRawData.getFileName());
        attachInfo.setContentSN(attachRawData.getContentSN());
        attachInfo.setContentOffset(attachRawData.getOffset());
        attachInfo.setDecodedContentSize(attachRawData.getDecodedContentSize());
        attachInfo.setContentSize(attachRawData.getContentSize());
        attachInfo.setContentType(FileUtils.getMimeType(attachRawData.getFileName()));
        attachInfo.setDeleted(attachRawData.isDeleted());
        return attachInfo;
    }

    /**
     * mailSN is private in the base class, so it goes through the base setter.
     */
    public void setMailInfo(int mailSN, String mimeSN, int folderSN, String subject, Address fromAddress) {
        this.mimeSN = mimeSN;
        this.setMailSN(mailSN);
        this.folderSN = folderSN;
        this.subject = subject;
        this.fromAddress = fromAddress;
    }

    public static AttachInfo ofCursor(Cursor cursor) {
        AttachInfo attachInfo = new AttachInfo();
        AttachmentModelDataMappings.mappingAttachInfoFromCursor(attachInfo, cursor);
        return attachInfo;
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        AttachmentModelDataMappings.mappingContentValuesFromAttachInfo(values, this);
        return values;
    }

    /**
     * True when the cursor's deleted column (1 = deleted) disagrees with this object. For example,
     * a row holding 0 while deleted is true returns true.
     */
    public boolean needUpdate(Cursor cursor) {
        return (cursor.getInt(cursor.getColumnIndex("deleted")) == 1) != this.deleted;
    }
    /**
     * 식별자 반환 (mailSN, contentOffset, requestType 사용)
     */
    public String getIdentifier(int requestType) {
        // With mailSN 120, contentOffset 2 and requestType 1, the key is "120#2#1".
        return String.format("%d#%d#%d", this.getMailSN(), this.contentOffset, requestType);
    }

    /**
     * Builds the same three-part key from explicit values. The middle argument fills the slot that
     * the instance form fills with contentOffset.
     */
    public static String getIdentifier(int mailSN, int conentSN, int requestType) {
        return String.format("%d#%d#%d", mailSN, conentSN, requestType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields must come first so that the base Parcel constructors read them in order.
        // Each boolean travels as one byte, 1 for true.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.contentOffset);
        dest.writeByte(this.deleted ? (byte) 1 : (byte) 0);
        dest.writeString(this.storedPath);
        dest.writeString(this.mimeSN);
        dest.writeInt(this.folderSN);
        dest.writeString(this.subject);
        dest.writeParcelable(this.fromAddress, 0);
        dest.writeByte(this.showTextLink ? (byte) 1 : (byte) 0);
    }

    /**
     * Used by CREATOR. super(in) reads the leading type int, then the fields are read in the order
     * writeToParcel wrote them.
     */
    private AttachInfo(Parcel in) {
        super(in);
        this.contentOffset = in.readInt();
        this.deleted = in.readByte() != 0;
        this.storedPath = in.readString();
        this.mimeSN = in.readString();
        this.folderSN = in.readInt();
        this.subject = in.readString();
        this.fromAddress = in.readParcelable(Address.class.getClassLoader());
        this.showTextLink = in.readByte() != 0;
    }

    /**
     * Used by AttachmentModelPolymophismCreator after it has read the type int itself. The field
     * order must stay identical to the private constructor's.
     */
    public AttachInfo(AttachmentType attachmentType, Parcel source) {
        super(attachmentType, source);
        this.contentOffset = source.readInt();
        this.deleted = source.readByte() != 0;
        this.storedPath = source.readString();
        this.mimeSN = source.readString();
        this.folderSN = source.readInt();
        this.subject = source.readString();
        this.fromAddress = source.readParcelable(Address.class.getClassLoader());
        this.showTextLink = source.readByte() != 0;
    }

    /**
     * Empty instance for the factory methods, which fill fields through setters.
     */
    public AttachInfo() {
    }

    /**
     * Reads parcels that start with the type int and always rebuilds an AttachInfo, whatever the
     * type value.
     */
    public static final Parcelable.Creator<AttachInfo> CREATOR = new Parcelable.Creator<AttachInfo>() {
        @Override
        public AttachInfo createFromParcel(Parcel source) {
            return new AttachInfo(source);
        }

        @Override
        public AttachInfo[] newArray(int size) {
            return new AttachInfo[size];
        }
    };
}
