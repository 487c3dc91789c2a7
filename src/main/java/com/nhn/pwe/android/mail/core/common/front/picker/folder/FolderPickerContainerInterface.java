/*
 * Callback through which the presenter hands a loaded folder list to the screen. EMPTY is a no-op
 * used while no screen is attached.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.folder;

import com.nhn.pwe.android.mail.core.folder.model.Folder;

import java.util.List;

public interface FolderPickerContainerInterface {
    void onFolderListLoaded(List<Folder> folderList);

    FolderPickerContainerInterface EMPTY = new FolderPickerContainerInterface() {
        @Override
        public void onFolderListLoaded(List<Folder> folderList) {

        }
    };
}
