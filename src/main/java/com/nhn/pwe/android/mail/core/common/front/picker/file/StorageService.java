/*
 * Captures the external storage directory once at construction as the root. loadPath hands the
 * callback, that root, the target path and the filter to a new FilePathLoadTask, whose result
 * comes back through the callback.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.file;

import android.os.Environment;

import java.io.File;
import java.io.FileFilter;

public class StorageService {

    private File rootFile;

    public StorageService() {
        rootFile = Environment.getExternalStorageDirectory();
    }

    public File getRootFile() {
        return rootFile;
    }

    public void loadPath(StorageServiceCallbacks callbacks, File path, FileFilter filter) {
        new FilePathLoadTask(callbacks, rootFile, path, filter).execute();
    }

}
