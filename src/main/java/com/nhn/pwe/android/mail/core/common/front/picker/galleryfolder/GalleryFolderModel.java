package com.nhn.pwe.android.mail.core.common.front.picker.galleryfolder;

/**
 * One MediaStore bucket in the gallery folder picker: its id and name, its newest file (row id,
 * path and media type) as the cover, and how many files it holds.
 */
public class GalleryFolderModel {

    private int folderId;
    private String folderName;
    private long recordId;
    private String filePath;
    private int mediaType;
    private int fileCount;

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }
}
