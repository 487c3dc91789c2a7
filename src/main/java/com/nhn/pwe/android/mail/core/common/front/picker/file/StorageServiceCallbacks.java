/*
 * Callback receiving a finished load: the folder, its path items and its filtered entries. EMPTY
 * is a no-op implementation.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.file;

import java.io.File;
import java.util.List;

public interface StorageServiceCallbacks {

    public static final StorageServiceCallbacks EMPTY = new StorageServiceCallbacks() {
        @Override
        public void onFilePathLoaded(File currentPath, List<FileItem> filePathList, List<FileItem> fileList) {

        }
    };

    public void onFilePathLoaded(File currentPath, List<FileItem> filePathList, List<FileItem> fileList);
}
