/*
 * Event payloads posted on the event bus between the picker screen and its presenter.
 * LoadGalleryDataEvent carries the bucket to query, where 0 means all buckets. LoadThumbnailEvent
 * carries a file, its record ID, its media type and a requested size.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.gallery;

public interface GalleryPickerEvent {

    public static class LoadGalleryDataEvent {

        public int bucketId;

        public LoadGalleryDataEvent(int bucketId) {
            this.bucketId = bucketId;
        }

    }

    public static class LoadThumbnailEvent {

        public String filePath;
        public long imageRecordId;
        public int mediaType;

        public int requestWidth;
        public int requestHeight;

        public LoadThumbnailEvent(String filePath, long imageRecordId, int fileType,
                int requestWidth, int requestHeight) {
            this.filePath = filePath;
            this.imageRecordId = imageRecordId;
            this.mediaType = fileType;
            this.requestWidth = requestWidth;
            this.requestHeight = requestHeight;
        }

    }

}
