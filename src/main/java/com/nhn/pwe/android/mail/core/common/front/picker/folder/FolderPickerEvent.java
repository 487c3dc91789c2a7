/*
 * Event posted by the screen to ask the presenter to load folders, with a flag to include the sent
 * folder.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.folder;

public interface FolderPickerEvent {
    class LoadFolderListEvent {
        public boolean showSentFolder;

        public LoadFolderListEvent(boolean showSentFolder) {
            this.showSentFolder = showSentFolder;
        }
    }
}
