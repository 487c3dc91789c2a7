/*
 * Filters only directories: they get the including flag, while any other path, including one that
 * does not exist, passes.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.file;

import java.io.File;
import java.io.FileFilter;

public class FilterDirectory implements FileFilter {

    private boolean including;

    private FilterDirectory(boolean including) {
        this.including = including;
    }

    public static FilterDirectory including() {
        return new FilterDirectory(true);
    }

    public static FilterDirectory excluding() {
        return new FilterDirectory(false);
    }

    /**
     * For example, excluding() rejects a folder and accepts a plain file.
     */
    @Override
    public boolean accept(File pathname) {
        if (pathname.isDirectory()) {
            return including;
        }

        return true;
    }
}
