package com.nhn.pwe.android.mail.core.list.attach.service;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.utils.NLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Resolves a picked or shared Uri to a local file path. file: URIs give their path; documents of
 * the external storage, downloads and media providers and other content: URIs give the file behind
 * them. Google Drive and Google Photos content has no local file, so it is copied into the app's
 * attachment cache; with includeDownload any other content without a readable path is copied too.
 */
public class UriToFileUtil {

    private static final String AUTHORITY_EXTERNAL_STORAGE = "com.android.externalstorage.documents";
    private static final String AUTHORITY_DOWNLOADS = "com.android.providers.downloads.documents";
    private static final String AUTHORITY_MEDIA = "com.android.providers.media.documents";
    private static final String AUTHORITY_GOOGLE_DOCS_PREFIX = "com.google.android.apps.docs.storage";
    private static final String AUTHORITY_GOOGLE_PHOTOS_PREFIX = "com.google.android.apps.photos";

    /**
     * Null when the Uri cannot be turned into a file.
     */
    public String getFilePath(Context context, Uri uri, boolean includeDownload) {
        if (uri == null) {
            return null;
        }

        if ("file".equalsIgnoreCase(uri.getScheme())) {
            String filePath = uri.getPath();
            if (filePath == null || isInPrivateDataDir(context, filePath)) {
                return null;
            }
            return filePath;
        }

        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }

        if (isGoogleDocs(uri) || isGooglePhoto(uri)) {
            return copyToCacheFile(context, uri);
        }

        String path = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            path = getDocumentPath(context, uri, includeDownload);
        } else {
            path = getDataColumn(context, uri, null, null);
        }

        if (StringUtils.isNotEmpty(path) && new File(path).canRead()) {
            return path;
        }

        return includeDownload ? copyToCacheFile(context, uri) : path;
    }

    /**
     * The size column of the content as text, or null when the provider gives none.
     */
    public String getGoogleFileSize(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] { OpenableColumns.SIZE }, null, null, null);
            if (MailDBUtil.moveToFirst(cursor) && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            NLog.w("Failed to read size of " + uri);
        } finally {
            MailDBUtil.closeSilently(cursor);
        }
        return null;
    }

    private boolean isInPrivateDataDir(Context context, String path) {
        try {
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    public boolean isGoogleDocs(Uri uri) {
        return uri != null && StringUtils.startsWith(uri.getAuthority(), AUTHORITY_GOOGLE_DOCS_PREFIX);
    }

    public boolean isGooglePhoto(Uri uri) {
        return uri != null && StringUtils.startsWith(uri.getAuthority(), AUTHORITY_GOOGLE_PHOTOS_PREFIX);
    }

    private String getDocumentPath(Context context, Uri uri, boolean includeDownload) {
        String documentId = DocumentsContract.getDocumentId(uri);
        String authority = uri.getAuthority();

        if (AUTHORITY_EXTERNAL_STORAGE.equals(authority)) {
            // "primary:DCIM/a.jpg" is a path under the primary external storage.
            String[] split = documentId.split(":", 2);
            if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            return null;
        }

        if (AUTHORITY_DOWNLOADS.equals(authority)) {
            if (!includeDownload) {
                return null;
            }
            if (documentId.startsWith("raw:")) {
                return documentId.substring("raw:".length());
            }
            try {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                        Long.parseLong(documentId));
                return getDataColumn(context, contentUri, null, null);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        if (AUTHORITY_MEDIA.equals(authority)) {
            // "image:42" is row 42 of the image table.
            String[] split = documentId.split(":", 2);
            Uri contentUri;
            if ("image".equals(split[0])) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(split[0])) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(split[0])) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                contentUri = MediaStore.Files.getContentUri("external");
            }
            if (split.length < 2) {
                return null;
            }
            return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + " = ?", new String[] { split[1] });
        }

        return getDataColumn(context, uri, null, null);
    }

    private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, selection,
                    selectionArgs, null);
            if (MailDBUtil.moveToFirst(cursor)) {
                int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (columnIndex >= 0) {
                    return cursor.getString(columnIndex);
                }
            }
        } catch (RuntimeException e) {
            NLog.w("Failed to query data column of " + uri);
        } finally {
            MailDBUtil.closeSilently(cursor);
        }
        return null;
    }

    /**
     * Copies the content into the attachment cache under its display name and returns the copy's
     * path, or null when it cannot be read.
     */
    private String copyToCacheFile(Context context, Uri uri) {
        File cacheDir = new File(context.getCacheDir(), AttachmentUtils.getApplicationCacheDirectoryName());
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            return null;
        }

        String fileName = FilenameUtils.getName(getDisplayName(context, uri));
        if (StringUtils.isEmpty(fileName)) {
            fileName = StringUtils.defaultIfEmpty(FilenameUtils.getName(uri.getLastPathSegment()), "attachment");
        }
        File targetFile = new File(cacheDir, fileName);
        if (targetFile.exists()) {
            File uniqueDir = new File(cacheDir, UUID.randomUUID().toString());
            if (!uniqueDir.mkdirs()) {
                return null;
            }
            targetFile = new File(uniqueDir, fileName);
        }

        InputStream input = null;
        OutputStream output = null;
        try {
            input = context.getContentResolver().openInputStream(uri);
            if (input == null) {
                return null;
            }
            output = new FileOutputStream(targetFile);
            IOUtils.copy(input, output);
            return targetFile.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            NLog.w("Failed to copy content of " + uri);
            targetFile.delete();
            return null;
        } finally {
            IOUtils.closeQuietly(input);
            IOUtils.closeQuietly(output);
        }
    }

    private String getDisplayName(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
            if (MailDBUtil.moveToFirst(cursor)) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            NLog.w("Failed to read display name of " + uri);
        } finally {
            MailDBUtil.closeSilently(cursor);
        }
        return null;
    }
}
