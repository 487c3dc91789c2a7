/*
 * Builds the list of media folders for the folder picker as a background MailTask. A first query
 * on the external files table collects the distinct bucket IDs that hold at least one non-empty
 * image or video. For each bucket, a second query fetches its non-empty images and videos with the
 * newest first. That newest row supplies the folder's cover path, record ID, media type and
 * display name, and the row count becomes the file count. Both cursors are closed in finally
 * blocks, and when the first query finds nothing the task returns an empty list.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.galleryfolder;

import static com.nhn.pwe.android.mail.core.common.database.util.CompareQueryParam.CompareType.TYPE_EQUAL;
import static com.nhn.pwe.android.mail.core.common.database.util.CompareQueryParam.CompareType.TYPE_NOT_EQUAL;
import static com.nhn.pwe.android.mail.core.common.database.util.QueryParamBuilder.JoinType.TYPE_AND;
import static com.nhn.pwe.android.mail.core.common.database.util.QueryParamBuilder.JoinType.TYPE_FIRST;
import static com.nhn.pwe.android.mail.core.common.database.util.QueryParamBuilder.JoinType.TYPE_OR;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.database.util.QueryParamBuilder;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import java.util.ArrayList;
import java.util.List;

public class GalleryFolderListLoadTask extends MailTask<Void, Void, List<GalleryFolderModel>> {

    @Override
    protected List<GalleryFolderModel> doTaskInBackground(Void... params)
            throws MailException {
        List<GalleryFolderModel> galleryFolderList = new ArrayList<GalleryFolderModel>();

        // Both queries run against the external volume's files table, which holds images and
        // videos together and so allows a single query for both kinds.
        Uri queryUri = MediaStore.Files.getContentUri("external");
        // The DISTINCT prefix inside the projection relies on the provider placing the column list
        // straight after SELECT, so each bucket ID comes back once and not once per file.
        String[] projection = new String[] { "DISTINCT bucket_id" };

        // The selection asks for files whose size is not zero and whose media type is either image
        // or video, with the two media-type tests grouped and joined to the size test by AND.
        QueryParamBuilder builder = new QueryParamBuilder();
        builder.addCompareQueryparam(TYPE_FIRST, MediaStore.Files.FileColumns.SIZE, TYPE_NOT_EQUAL, 0);
        builder.startGroup(TYPE_AND);
        builder.addCompareQueryparam(TYPE_FIRST, MediaStore.Files.FileColumns.MEDIA_TYPE,
                TYPE_EQUAL, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        builder.addCompareQueryparam(TYPE_OR, MediaStore.Files.FileColumns.MEDIA_TYPE,
                TYPE_EQUAL, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        builder.endGroup();

        Cursor folderCursor = null;
        Cursor fileCursor = null;
        try {
            folderCursor = ContextProvider.getContext()
                    .getContentResolver()
                    .query(queryUri, projection, builder.buildQueryParams(), builder.buildQueryValues(), null);
            // When MailDBUtil reports the folder cursor empty, the empty list is returned, and the
            // finally block below still runs.
            if (MailDBUtil.isEmpty(folderCursor)) {
                return galleryFolderList;
            }
            final String[] FILE_PROJECTION = {
                    MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.SIZE,
                    MediaStore.Files.FileColumns.MEDIA_TYPE,
                    MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            };

            // Sorting by date added, newest first, makes the first row of each folder's result its
            // most recently added file, and that file becomes the cover.
            final String SORT_ORDER = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";

            // One builder is reused for every folder, so clear must run at the start of each pass
            // or the terms of earlier folders would pile up.
            QueryParamBuilder fileBuilder = new QueryParamBuilder();
            while (folderCursor.moveToNext()) {
                // Bucket IDs are read as int and turned back into a string for the selection; the
                // model stores this same int as its folder ID.
                int folderID = folderCursor.getInt(folderCursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID));
                fileBuilder.clear();
                fileBuilder.addCompareQueryparam(TYPE_FIRST, MediaStore.Files.FileColumns.BUCKET_ID,
                        TYPE_EQUAL, String.valueOf(folderID));
                // The per-folder query repeats the size and media-type filter, so the count covers
                // only the kinds of files that made the folder appear in the first query.
                fileBuilder.addCompareQueryparam(TYPE_AND, MediaStore.Files.FileColumns.SIZE, TYPE_NOT_EQUAL, 0);
                fileBuilder.startGroup(TYPE_AND);
                fileBuilder.addCompareQueryparam(TYPE_FIRST, MediaStore.Files.FileColumns.MEDIA_TYPE,
                        TYPE_EQUAL, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                fileBuilder.addCompareQueryparam(TYPE_OR, MediaStore.Files.FileColumns.MEDIA_TYPE,
                        TYPE_EQUAL, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                fileBuilder.endGroup();

                fileCursor = ContextProvider.getContext()
                        .getContentResolver()
                        .query(queryUri, FILE_PROJECTION, fileBuilder.buildQueryParams(), fileBuilder.buildQueryValues(), SORT_ORDER);
                try {
                    // A model is added even when the file query returns no rows, and it then keeps
                    // the values a new GalleryFolderModel starts with.
                    GalleryFolderModel galleryFolderModel = new GalleryFolderModel();
                    if (MailDBUtil.moveToFirst(fileCursor)) {
                        galleryFolderModel.setFolderId(folderID);
                        galleryFolderModel.setFilePath(fileCursor.getString(fileCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
                        galleryFolderModel.setMediaType(fileCursor.getInt(fileCursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE)));
                        galleryFolderModel.setFolderName(fileCursor.getString(fileCursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME)));
                        galleryFolderModel.setRecordId(fileCursor.getLong(fileCursor.getColumnIndex(MediaStore.Files.FileColumns._ID)));
                        // This counts every matching row in the bucket; a folder with 12 non-empty
                        // photos and 3 videos, for example, reports 15.
                        galleryFolderModel.setFileCount(fileCursor.getCount());
                    }
                    galleryFolderList.add(galleryFolderModel);
                } finally {
                    // Each folder's file cursor is closed before the next query, so only one
                    // per-folder cursor is open at a time.
                    MailDBUtil.closeSilently(fileCursor);
                }
            }
        } finally {
            // This runs on every exit, including the early empty return and any exception;
            // fileCursor may already be closed by the inner finally and is closed again here.
            MailDBUtil.closeSilently(fileCursor);
            MailDBUtil.closeSilently(folderCursor);
        }
        return galleryFolderList;
    }
}
