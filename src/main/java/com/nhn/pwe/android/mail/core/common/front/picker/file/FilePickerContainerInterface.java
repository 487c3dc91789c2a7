/*
 * Receives a loaded folder: its File, the path items for the breadcrumb row and its listed
 * entries. EMPTY does nothing, so results delivered after detach are dropped.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.file;

import java.io.File;
import java.util.List;

public interface FilePickerContainerInterface {
    public static final FilePickerContainerInterface EMPTY = new FilePickerContainerInterface() {
        @Override
        public void onFilePathLoaded(File currentPath, List<FileItem> filePathList, List<FileItem> fileList) {

        }
    };

    public void onFilePathLoaded(File currentPath, List<FileItem> filePathList, List<FileItem> fileList);
}
