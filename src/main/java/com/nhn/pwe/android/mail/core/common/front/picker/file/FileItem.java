/*
 * Describes one file or folder shown by the picker. The directory flag, MIME type, icon and root
 * flag are worked out once in the constructor, while name, size and modified time are read from
 * the File on each call. Equality and hashing both use the absolute path, and isBefore checks
 * whether one item is an ancestor of another.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.file;

import android.webkit.MimeTypeMap;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.attach.FileIconUtils;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 파일에 대한 정보 모델
 */
public class FileItem {
    private File file;

    private boolean root;
    private boolean bDirectory;

    private String mimeType;
    private int iconResId;

    /**
     * rootFile is used only to set the root flag.
     */
    public FileItem(File file, File rootFile) {
        this.file = file;
        bDirectory = file.isDirectory();

        mimeType = identifyMimeType(file);
        iconResId = identifyIconResId(file);

        // Compared by absolute path, so a File built from a different string naming the same
        // absolute path still counts as root.
        root = StringUtils.equals(file.getAbsolutePath(), rootFile.getAbsolutePath());
    }

    public File getFile() {
        return file;
    }

    public boolean isRoot() {
        return root;
    }

    public boolean isDirectory() {
        return bDirectory;
    }

    public String getName() {
        return file.getName();
    }

    public long getLastModifiedTime() {
        return file.lastModified();
    }

    public long getSize() {
        return file.length();
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getIconResId() {
        return iconResId;
    }

    /**
     * A directory gets "text/directory". A file with no extension, or with an extension
     * MimeTypeMap does not know, falls back to "application/octet-stream". For example, "notes"
     * has no extension and takes the fallback.
     */
    private String identifyMimeType(File file) {
        String mimeType;
        if (file.isDirectory()) {
            mimeType = "text/directory";
        } else {
            String fileExtension = FilenameUtils.getExtension(file.getName());
            if (StringUtils.isEmpty(fileExtension)) {
                mimeType = "application/octet-stream";
            } else {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
                if (StringUtils.isEmpty(mimeType)) {
                    mimeType = "application/octet-stream";
                }
            }
        }
        return mimeType;
    }

    private int identifyIconResId(File file) {
        int iconResId;
        if (file.isDirectory()) {
            iconResId = R.drawable.img_setting_folder;
        } else {
            Integer resId = FileIconUtils.getFileIconResId(file.getName());
            // Folders use the folder icon. Files use FileIconUtils' match for the name, or
            // icon_document_1 when it returns null.
            iconResId = resId != null ? resId.intValue() : R.drawable.icon_document_1;
        }
        return iconResId;
    }

    /**
     * Two items are equal when their absolute paths are equal. hashCode hashes the same path, so
     * the two stay consistent in hash-based collections.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FileItem)) {
            return false;
        }
        return StringUtils.equals(file.getAbsolutePath(), ((FileItem) o).getFile().getAbsolutePath());
    }

    @Override
    public int hashCode() {
        return file.getAbsolutePath().hashCode();
    }

    /**
     * A path-prefix test on absolute paths, matched on whole folder names; e.g. "/sdcard/a" is before
     * "/sdcard/a/b", but not before "/sdcard/ab" or itself.
     */
    public boolean isBefore(FileItem targetFileItem) {
        String targetFilePath = targetFileItem.getFile().getAbsolutePath();
        String currentFilePath = file.getAbsolutePath();
        // A separator is appended only when missing. "/sdcard/a" becomes "/sdcard/a/", which
        // "/sdcard/ab" does not start with, while the root "/" stays "/". The equality test is
        // what stops "/" counting as before itself.
        String currentPrefix = currentFilePath.endsWith(File.separator) ? currentFilePath : currentFilePath + File.separator;

        // 자기 자신은 before가 아니다
        return StringUtils.startsWith(targetFilePath, currentPrefix) && !StringUtils.equals(targetFilePath, currentFilePath);
    }
}
