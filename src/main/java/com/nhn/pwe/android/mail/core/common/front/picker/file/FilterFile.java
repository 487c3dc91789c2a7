/*
 * Filters only regular files: they get the including flag, while directories and nonexistent paths
 * pass, since isFile is false for them.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.file;

import java.io.File;
import java.io.FileFilter;

public class FilterFile implements FileFilter {

    private boolean including;

    private FilterFile(boolean including) {
        this.including = including;
    }

    public static FilterFile including() {
        return new FilterFile(true);
    }

    public static FilterFile excluding() {
        return new FilterFile(false);
    }

    @Override
    public boolean accept(File pathname) {
        if (pathname.isFile()) {
            return including;
        }

        return true;
    }
}
