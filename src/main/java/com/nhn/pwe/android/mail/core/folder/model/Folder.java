package com.nhn.pwe.android.mail.core.folder.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.nhn.pwe.android.mail.core.activity.ListType;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class Folder implements Parcelable {

    @SerializedName("folderSN")
    private int folderSN;

    @SerializedName("parentFolderSN")
    private int parentFolderSN;

    @SerializedName("folderName")
    @JsonAdapter(FolderNameTypeAdapter.class)
    private String folderName;

    @SerializedName("mailCount")
    private int totalCount;

    @SerializedName("unreadMailCount")
    private int unreadCount;

    @SerializedName("folderType")
    private FolderType folderType;

    @SerializedName("idomain")
    private String idomain;

    @SerializedName("hasChildFolder")
    private int hasChildFolder;

    @SerializedName("folderDepth")
    private int folderDepth;

    private boolean tempFolder = false;

    private boolean groupFolder;

    /**
     * Transient, so Gson neither reads nor writes it. It is still parceled and stored in the
     * table.
     */
    private transient int sortKey;

    /**
     * Defaults to MODE_TIME for new folders and for ones built by Gson. The Parcel constructor can
     * restore null here.
     */
    private ListType listType = ListType.MODE_TIME;

    public Folder() {
    }

    public Folder(int folderSN, int parentFolderSN, String folderName,
                  int totalMailCount, int unreadMailCount, FolderType folderType,
                  String idomain, int hasChildFolder, int folderDepth) {
        this.folderSN = folderSN;
        this.parentFolderSN = parentFolderSN;
        this.folderName = folderName;
        this.totalCount = totalMailCount;
        this.unreadCount = unreadMailCount;
        this.folderType = folderType;
        this.idomain = idomain;
        this.hasChildFolder = hasChildFolder;
        this.folderDepth = folderDepth;
        // Derived from folderSN here. ofCursor and update() overwrite it with an already known
        // value.
        this.sortKey = FolderUtils.getSortKey(folderSN);
    }

    public boolean isTempFolder() {
        return tempFolder;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so the two must change
     * together. tempFolder is not parceled and always comes back false.
     */
    private Folder(Parcel in) {
        folderSN = in.readInt();
        parentFolderSN = in.readInt();
        folderName = in.readString();
        sortKey = in.readInt();
        totalCount = in.readInt();
        unreadCount = in.readInt();
        int tempFolderType = in.readInt();
        // -1 stands for null. Any other value is an ordinal, so FolderType's declaration order
        // must match on both sides.
        folderType = tempFolderType == -1 ? null : FolderType.values()[tempFolderType];
        idomain = in.readString();
        hasChildFolder = in.readInt();
        folderDepth = in.readInt();

        groupFolder = in.readByte() != 0;

        int tmpListType = in.readInt();
        listType = tmpListType == -1 ? null : ListType.values()[tmpListType];
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("FolderSN : " + folderSN);
        builder.append(" ParentFolderSN : " + parentFolderSN);
        builder.append(" FolderName : " + folderName);
        builder.append(" TotalMailCount : " + totalCount);
        builder.append(" UnreadMailCount : " + unreadCount);
        builder.append(" folderType : " + folderType);

        return builder.toString();
    }

    /**
     * Copies only the constructor fields. sortKey is recomputed from folderSN, listType resets to
     * MODE_TIME, and groupFolder and tempFolder stay false.
     */
    public Folder(Folder folder) {
        this(folder.getFolderSN(), folder.getParentFolderSN(),
                folder.getFolderName(), folder.getTotalCount(),
                folder.getUnreadCount(), folder.getFolderType(),
                folder.getIdomain(), folder.getHasChildFolder(),
                folder.getFolderDepth());

    }

    /**
     * Only folderSN is set. The name, folderType and counts stay at null or zero, and listType
     * stays MODE_TIME.
     */
    public static Folder createTempFolder(int folderSN) {
        Folder f = new Folder();
        f.folderSN = folderSN;
        f.tempFolder = true;

        return f;
    }

    public int getFolderSN() {
        return folderSN;
    }

    public void setFolderSN(int folderSN) {
        this.folderSN = folderSN;
    }

    public int getParentFolderSN() {
        return parentFolderSN;
    }

    public void setParentFolderSN(int parentFolderSN) {
        this.parentFolderSN = parentFolderSN;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getSortKey() {
        return sortKey;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public FolderType getFolderType() {
        return folderType;
    }

    public void setFolderType(FolderType folderType) {
        this.folderType = folderType;
    }

    public String getIdomain() {
        return idomain;
    }

    public void setIdomain(String idomain) {
        this.idomain = idomain;
    }

    public int getHasChildFolder() {
        return hasChildFolder;
    }

    public void setHasChildFolder(int hasChildFolder) {
        this.hasChildFolder = hasChildFolder;
    }

    /**
     * Only the value 1 counts as having children.
     */
    public boolean hasChildFolder() {
        return hasChildFolder == 1;
    }

    /**
     * Matches "Y" in any case. A null idomain gives false.
     */
    public boolean isDomain() {
        return StringUtils.equalsIgnoreCase("Y", idomain);
    }

    public int getFolderDepth() {
        return folderDepth;
    }

    public void setFolderDepth(int folderDepth) {
        this.folderDepth = folderDepth;
    }

    public void setGroupFolder(boolean isGroupFolder) {
        this.groupFolder = isGroupFolder;
    }

    public boolean isGroupFolder() {
        return groupFolder;
    }

    public void setListType(ListType listType) {
        this.listType = listType;
    }

    public ListType getListType() {
        return listType;
    }

    /**
     * Compares folderSN, the name case-insensitively, and both counts. Parent, type, depth,
     * sortKey and listType are ignored.
     */
    @Override
    public boolean equals(Object folder) {
        boolean isEquals = false;
        if (folder instanceof Folder) {
            Folder targetFolder = (Folder) folder;
            if (targetFolder.getFolderSN() == this.folderSN
                    && StringUtils.equalsIgnoreCase(this.folderName, targetFolder.getFolderName())
                    && this.unreadCount == targetFolder.getUnreadCount()
                    && this.totalCount == targetFolder.getTotalCount()) {
                isEquals = true;
            }
        }
        return isEquals;
    }

    /**
     * Uses only fields that equals compares exactly. The name is left out because equals ignores
     * its case.
     */
    @Override
    public int hashCode() {
        int result = folderSN;
        result = 31 * result + unreadCount;
        result = 31 * result + totalCount;
        return result;
    }

    /**
     * Copies every server and table field, including sortKey as stored. groupFolder, listType and
     * tempFolder are left as they were.
     */
    public void update(Folder folder) {
        this.folderSN = folder.getFolderSN();
        this.parentFolderSN = folder.getParentFolderSN();
        this.folderName = folder.getFolderName();
        this.sortKey = folder.getSortKey();
        this.totalCount = folder.getTotalCount();
        this.unreadCount = folder.getUnreadCount();
        this.folderType = folder.getFolderType();
        this.idomain = folder.getIdomain();
        this.hasChildFolder = folder.getHasChildFolder();
        this.folderDepth = folder.getFolderDepth();
    }

    /**
     * Compares all non-static, non-transient fields by reflection, so sortKey is ignored but
     * groupFolder, tempFolder and listType count. A null target gives true.
     */
    public boolean isDifferent(Folder targetFolder) {
        return !EqualsBuilder.reflectionEquals(this, targetFolder, new String[]{"id"});
    }

    /**
     * Needs a non-null folderType and listType, because it calls getValue() and getId() on them.
     */
    public ContentValues getContentValuesForInsert() {
        ContentValues initialValue = new ContentValues();
        initialValue.put("folderSN", this.folderSN);
        initialValue.put("parentFolderSN",
                this.parentFolderSN);
        initialValue.put("hasChildFolder",
                this.hasChildFolder);
        initialValue.put("folderType",
                this.folderType.getValue());
        initialValue.put("folderName", this.folderName);
        initialValue.put("unreadMailCount",
                this.unreadCount);
        initialValue.put("totalMailCount", this.totalCount);
        initialValue.put("sortKey", this.sortKey);
        initialValue.put("idomain", this.idomain);
        initialValue.put("folderDepth", this.folderDepth);
        initialValue.put("listType", this.listType.getId());

        return initialValue;
    }

    /**
     * folderSN and listType are left out, so an update keeps the stored list type.
     */
    public ContentValues getContentValuesForUpdate() {
        ContentValues whereValue = new ContentValues();
        whereValue.put("parentFolderSN", this.parentFolderSN);
        whereValue.put("hasChildFolder", this.hasChildFolder);
        whereValue.put("folderType", this.folderType.getValue());
        whereValue.put("folderName", this.folderName);
        whereValue.put("unreadMailCount", this.unreadCount);
        whereValue.put("totalMailCount", this.totalCount);
        whereValue.put("sortKey", this.sortKey);
        whereValue.put("idomain", this.idomain);
        whereValue.put("folderDepth", this.folderDepth);

        return whereValue;
    }

    /**
     * folderType is stored as its letter. A letter FolderType.find does not know becomes null. The
     * stored sortKey replaces the one the constructor derives.
     */
    public static Folder ofCursor(Cursor cursor) {
        int folderSN = MailDBUtil.getInt(cursor, "folderSN");
        int parentFolderSN = MailDBUtil.getInt(cursor, "parentFolderSN");
        int hasChildFolderInt = MailDBUtil.getInt(cursor, "hasChildFolder");
        String folderTypeStr = MailDBUtil.getString(cursor, "folderType");
        String folderName = MailDBUtil.getString(cursor, "folderName");
        int unreadMailCount = MailDBUtil.getInt(cursor, "unreadMailCount");
        int totalMailCount = MailDBUtil.getInt(cursor, "totalMailCount");
        int sortKey = MailDBUtil.getInt(cursor, "sortKey");
        String idomain = MailDBUtil.getString(cursor, "idomain");
        int folderDepth = MailDBUtil.getInt(cursor, "folderDepth");
        int listTypeId = MailDBUtil.getInt(cursor, "listType");

        Folder folder = new Folder(folderSN, parentFolderSN, folderName, totalMailCount,
                unreadMailCount, FolderType.find(folderTypeStr), idomain,
                hasChildFolderInt, folderDepth);
        folder.setSortKey(sortKey);
        folder.setListType(ListType.ofId(listTypeId));
        return folder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the read order of the Parcel constructor. Null enums are written as -1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(folderSN);
        dest.writeInt(parentFolderSN);
        dest.writeString(folderName);
        dest.writeInt(sortKey);
        dest.writeInt(totalCount);
        dest.writeInt(unreadCount);
        dest.writeInt(folderType == null ? -1 : folderType.ordinal());
        dest.writeString(idomain);
        dest.writeInt(hasChildFolder);
        dest.writeInt(folderDepth);

        dest.writeByte((byte) (groupFolder ? 1 : 0));
        dest.writeInt(listType != null ? listType.ordinal() : -1);
    }

    public static final Parcelable.Creator<Folder> CREATOR = new Parcelable.Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel source) {
            return new Folder(source);
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };
}
