/*
 * Attachment model that adds drive-side path, thumbnail, owner and share fields to the base
 * AttachmentModel. Instances come from the full constructor, the short URL constructor, a database
 * Cursor through ofCursor, or a Parcel. getContentValues and writeToParcel convert them back.
 * AttachmentModelDataMappings performs the Cursor and ContentValues field mapping. The Parcel code
 * here writes and reads the subclass fields in one fixed order after the parent's own fields.
 */
package com.nhn.pwe.android.mail.core.common.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.nhn.pwe.android.mail.core.common.model.mappings.AttachmentModelDataMappings;

public class NdriveAttachmentModel extends AttachmentModel {
    private String filePath;
    private String thumbUrl;
    private int userIdx;
    private String ownerId;
    private int ownerIdx;
    private int ownerIdcNo;
    private String shareNo;
    private String subpath;
    private String attachmentUrl;

    /**
     * Full constructor: tags the model as TYPE_NDRIVE and fills the base fields through setters
     * before storing the drive-specific ones; attachmentUrl stays null here.
     */
    public NdriveAttachmentModel(String fileUri, String contentType, long contentSize, long decodedContentSize, String filename, String filePath, String thumbUrl, int userIdx,
            String ownerId, int ownerIdx, int ownerIdcNo, String shareNo, String subpath) {
        super();
        setAttachmentType(AttachmentType.TYPE_NDRIVE);
        setFileUri(fileUri);
        setContentType(contentType);
        setContentSize(contentSize);
        setDecodedContentSize(decodedContentSize);
        setFilename(filename);
        this.filePath = filePath;
        this.thumbUrl = thumbUrl;
        this.userIdx = userIdx;
        this.ownerId = ownerId;
        this.ownerIdx = ownerIdx;
        this.ownerIdcNo = ownerIdcNo;
        this.shareNo = shareNo;
        this.subpath = subpath;
    }

    /**
     * Assigns the inherited fields directly and stores the one size in both contentSize and
     * decodedContentSize; only the URL, file name and sizes are set, and the path and owner fields
     * keep their defaults.
     */
    public NdriveAttachmentModel(String attachmentUrl, String filename, long decodedContentSize) {
        super();
        this.attachmentUrl = attachmentUrl;
        this.filename = filename;
        this.contentSize = decodedContentSize;
        this.decodedContentSize = decodedContentSize;
    }

    /**
     * Empty TYPE_NDRIVE instance, which ofCursor then fills from a row.
     */
    public NdriveAttachmentModel() {
        super();
        setAttachmentType(AttachmentType.TYPE_NDRIVE);
    }

    /**
     * Builds an empty instance and lets AttachmentModelDataMappings copy the cursor's current row
     * into it; it is the counterpart of getContentValues.
     */
    public static NdriveAttachmentModel ofCursor(Cursor cursor) {
        NdriveAttachmentModel model = new NdriveAttachmentModel();
        AttachmentModelDataMappings.mappingNDriveAttachmentModelFromCursor(model, cursor);
        return model;
    }

    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        AttachmentModelDataMappings.mappingContentValuesFromNDriveAttachmentModel(contentValues, this);
        return contentValues;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first and the nine subclass fields follow in a fixed order. Both Parcel
        // constructors read them back in exactly this order, so adding or reordering a field here
        // must be mirrored there, or every later value shifts.
        super.writeToParcel(dest, flags);
        dest.writeString(this.filePath);
        dest.writeString(this.thumbUrl);
        dest.writeInt(this.userIdx);
        dest.writeString(this.ownerId);
        dest.writeInt(this.ownerIdx);
        dest.writeInt(this.ownerIdcNo);
        dest.writeString(this.shareNo);
        dest.writeString(this.subpath);
        dest.writeString(this.attachmentUrl);
    }

    /**
     * Used by CREATOR; super(in) consumes the parent's part before the subclass fields are read.
     */
    private NdriveAttachmentModel(Parcel in) {
        super(in);
        this.filePath = in.readString();
        this.thumbUrl = in.readString();
        this.userIdx = in.readInt();
        this.ownerId = in.readString();
        this.ownerIdx = in.readInt();
        this.ownerIdcNo = in.readInt();
        this.shareNo = in.readString();
        this.subpath = in.readString();
        this.attachmentUrl = in.readString();
    }

    /**
     * Public variant whose parent constructor receives an already known type together with the
     * parcel; the subclass fields are read in the same order as in the private constructor.
     */
    public NdriveAttachmentModel(AttachmentType type, Parcel in) {
        super(type, in);

        this.filePath = in.readString();
        this.thumbUrl = in.readString();
        this.userIdx = in.readInt();
        this.ownerId = in.readString();
        this.ownerIdx = in.readInt();
        this.ownerIdcNo = in.readInt();
        this.shareNo = in.readString();
        this.subpath = in.readString();
        this.attachmentUrl = in.readString();
    }

    public static final Parcelable.Creator<NdriveAttachmentModel> CREATOR = new Parcelable.Creator<NdriveAttachmentModel>() {
        public NdriveAttachmentModel createFromParcel(Parcel source) {
            return new NdriveAttachmentModel(source);
        }

        public NdriveAttachmentModel[] newArray(int size) {
            return new NdriveAttachmentModel[size];
        }
    };

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public int getUserIdx() {
        return userIdx;
    }

    public void setUserIdx(int userIdx) {
        this.userIdx = userIdx;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public int getOwnerIdx() {
        return ownerIdx;
    }

    public void setOwnerIdx(int ownerIdx) {
        this.ownerIdx = ownerIdx;
    }

    public int getOwnerIdcNo() {
        return ownerIdcNo;
    }

    public void setOwnerIdcNo(int ownerIdcNo) {
        this.ownerIdcNo = ownerIdcNo;
    }

    public String getShareNo() {
        return shareNo;
    }

    public void setShareNo(String shareNo) {
        this.shareNo = shareNo;
    }

    public String getSubpath() {
        return subpath;
    }

    public void setSubpath(String subpath) {
        this.subpath = subpath;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }
}
