/*
 * Event types posted on the bus for the folder picker: an empty event asking for the folder list,
 * and one carrying everything needed to load a single folder's cover thumbnail.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.galleryfolder;

public interface GalleryFolderPickerEvent {

    public class LoadGalleryFolderDataEvent {

    }

    public class LoadFolderThumbnailEvent {
        public String filePath;
        /**
         * The presenter uses the string form of this ID as its cache key and in-flight key.
         */
        public long imageRecordId;
        public int mediaType;
        public int requestWidth;
        public int requestHeight;

        public LoadFolderThumbnailEvent(String filePath, long imageRecordId, int mediaType, int
                requestWidth, int requestHeight) {
            this.filePath = filePath;
            this.imageRecordId = imageRecordId;
            this.mediaType = mediaType;
            this.requestWidth = requestWidth;
            this.requestHeight = requestHeight;
        }
    }
}
