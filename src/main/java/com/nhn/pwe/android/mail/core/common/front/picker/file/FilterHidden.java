/*
 * Treats a path as hidden when its last name segment starts with "." rather than asking
 * File.isHidden. Hidden paths get the including flag, and all others pass.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.file;

import java.io.File;
import java.io.FileFilter;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class FilterHidden implements FileFilter {

    private boolean including;

    private FilterHidden(boolean including) {
        this.including = including;
    }

    public static FilterHidden including() {
        return new FilterHidden(true);
    }

    public static FilterHidden excluding() {
        return new FilterHidden(false);
    }

    @Override
    public boolean accept(File pathname) {
        // Takes the last segment of the absolute path, so ".cache" in "/sdcard/.cache" counts as
        // hidden.
        String fileName = FilenameUtils.getName(pathname.getAbsolutePath());
        
        if (StringUtils.startsWith(fileName, ".")) {
            return including;
        }

        return true;
    }
}
