/*
 * Joins path segments with File.separator, skipping null or empty segments and dropping one
 * trailing separator from each. For example, appendPath("/data/").appendPath("mail") builds
 * /data/mail.
 */
package com.nhn.pwe.android.mail.core.common.utils;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class FilePathBuilder {
    private StringBuilder filePathBuilder = new StringBuilder();

    private FilePathBuilder() {
    }

    public static FilePathBuilder create() {
        return new FilePathBuilder();
    }

    public FilePathBuilder appendPath(String path) {
        if (!StringUtils.isEmpty(path)) {
            if (StringUtils.endsWith(path, File.separator)) {
                path = path.substring(0, path.length() - 1);
            }

            // No separator goes before the first segment, so a leading slash in it is kept as
            // given.
            if (filePathBuilder.length() > 0) {
                filePathBuilder.append(File.separator);
            }

            filePathBuilder.append(path);
        }

        return this;
    }

    public String buildFullPath() {
        return filePathBuilder.toString();
    }

    public File buildFile() {
        return new File(filePathBuilder.toString());
    }
}
