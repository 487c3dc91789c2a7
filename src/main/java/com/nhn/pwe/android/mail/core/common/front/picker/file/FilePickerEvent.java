/*
 * Event types the container posts: LoadPathEvent carries the FileItem to open, and
 * BackToPreviousPathEvent asks to go up one level.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.file;

public interface FilePickerEvent {
    public static class LoadPathEvent {
        public FileItem fileItem;

        public LoadPathEvent(FileItem fileItem) {
            this.fileItem = fileItem;
        }
    }

    public static class BackToPreviousPathEvent {
    }
}
