/*
 * Reads and writes the local mail database tables for attachments: attachment metadata in
 * Attachment, thumbnail images in AttachmentThumbnail, and rows of NDriveAttachment. Each method
 * builds a WHERE clause with QueryParamBuilder from mailSN, contentSN or folderSN, runs it on the
 * database from MailLocalStore.getDatabase(), and closes its cursor or ends its transaction in a
 * finally block. Writes try an update first and insert only when no row keyed by mailSN and
 * contentSN matched, all inside a transaction. Thumbnails are stored as bitmap bytes in one of two
 * columns picked by the request type and decoded back into a Bitmap on read.
 */
package com.nhn.pwe.android.mail.core.list.attach.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nhn.pwe.android.mail.core.common.database.DatabaseSelector;
import com.nhn.pwe.android.mail.core.common.database.MailDBScheme;
import com.nhn.pwe.android.mail.core.common.database.MailDatabase;
import com.nhn.pwe.android.mail.core.common.database.util.CompareQueryParam;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.database.util.QueryParamBuilder;
import com.nhn.pwe.android.mail.core.common.model.AttachInfo;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.common.model.NdriveAttachmentModel;
import com.nhn.pwe.android.mail.core.common.service.login.AccountService;
import com.nhn.pwe.android.mail.core.common.service.mail.MailLocalStore;
import com.nhn.pwe.android.mail.core.common.utils.ImageUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.list.attach.model.AttachmentInfomationData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailHeaderRawData;

import java.util.ArrayList;
import java.util.List;

public class AttachmentLocalStore extends MailLocalStore {

    public AttachmentLocalStore(DatabaseSelector selector, AccountService accountService) {
        super(selector, accountService);
    }

    /**
     * Returns the Attachment row matching both mailSN and contentSN as an AttachInfo, or null when
     * none matches; if several match, the first in contentSN order is taken.
     */
    @Nullable
    public AttachInfo getAttachInfo(int mailSN, int contentSN) {
        Cursor cursor = null;
        QueryParamBuilder builder = MailDBUtil.newQueryParamBuilder();
        builder.addCompareQueryparam(QueryParamBuilder.JoinType.TYPE_FIRST, "mailSN",
                CompareQueryParam.CompareType.TYPE_EQUAL, mailSN);
        builder.addCompareQueryparam(QueryParamBuilder.JoinType.TYPE_AND, "contentSN",
                CompareQueryParam.CompareType.TYPE_EQUAL, contentSN);
        try {
            cursor = getDatabase().query("Attachment", MailDBScheme.Attachment.PROJECTION,
                    builder.buildQueryParams(), builder.buildQueryValues(), null, null,
                    "contentSN");
            if (MailDBUtil.moveToFirst(cursor) == false) {
                return null;
            }
            return AttachInfo.ofCursor(cursor);
        } finally {
            MailDBUtil.closeSilently(cursor);
        }
    }

    /**
     * Shortcut that leaves out attachments flagged as deleted.
     */
    @NonNull
    public List<AttachmentModel> getAttachInfoList(int mailSN) {
        return getAttachInfoList(mailSN, true);
    }

    /**
     * Lists every Attachment row of a mail as AttachInfo objects, or an empty list when there are
     * none. With isNotDeleted true, rows whose deleted column is 1 are filtered out; with false,
     * all rows are returned.
     */
    @NonNull
    public List<AttachmentModel> getAttachInfoList(int mailSN, boolean isNotDeleted) {
        List<AttachmentModel> attachInfoList = new ArrayList<>();
        Cursor cursor = null;
        QueryParamBuilder builder = MailDBUtil.newQueryParamBuilder();
        builder.addCompareQueryparam("mailSN", CompareQueryParam.CompareType.TYPE_EQUAL, mailSN);
        // Casting contentSN to INTEGER sorts it numerically, so 2 comes before 10 even if the
        // column holds text.
        String order = String.format("CAST(%s AS INTEGER)", "contentSN");
        if (isNotDeleted) {
            builder.addCompareQueryparam(QueryParamBuilder.JoinType.TYPE_AND, "deleted",
                    CompareQueryParam.CompareType.TYPE_NOT_EQUAL, 1);
        } else {
            // Deleted becomes the first sort key, so rows with deleted 0 come before rows with
            // deleted 1, each group still in numeric contentSN order.
            order = "deleted" + ", " + order;
        }
        try {
            cursor = getDatabase().query("Attachment", MailDBScheme.Attachment.PROJECTION,
                    builder.buildQueryParams(), builder.buildQueryValues(), null, null, order);
            while (MailDBUtil.moveToNext(cursor)) {
                AttachInfo attachInfo = AttachInfo.ofCursor(cursor);
                attachInfoList.add(attachInfo);
            }
        } finally {
            MailDBUtil.closeSilently(cursor);
        }
        return attachInfoList;
    }

    /**
     * Flags attachment rows of the given mails as deleted and returns how many rows changed; an
     * empty list changes nothing and returns 0. All updates run in one transaction, so an
     * exception part way through leaves none of them committed.
     */
    public int updateDeletedAttachment(@NonNull List<MailHeaderRawData> mailHeaderList){
        int rowAffected = 0;
        if(!Utils.isEmpty(mailHeaderList)) {
            QueryParamBuilder builder = new QueryParamBuilder();
            ContentValues cv = new ContentValues();
            cv.put("deleted", 1);

            MailDatabase database = getDatabase();
            database.beginTransaction();
            try {
                for (MailHeaderRawData mailHeader : mailHeaderList) {
                    // The single builder is reused, so its conditions must be cleared before each
                    // mail or they would pile up.
                    builder.clear();
                    builder.addCompareQueryparam("mailSN", CompareQueryParam.CompareType.TYPE_EQUAL, mailHeader.getMailSN());
                    // Only rows still at deleted 0 are touched, so rows already flagged are not
                    // counted again in rowAffected.
                    builder.addCompareQueryparam("deleted",CompareQueryParam.CompareType.TYPE_EQUAL, 0);
                    // When the header lists attachments, the update is narrowed by a contains
                    // condition on contentSN built from the header's content SN array; when it
                    // lists none, every undeleted attachment of that mail is flagged.
                    if(Utils.isNotEmpty(mailHeader.getAttachInfoList())) {
                        builder.addContainsQueryparam("contentSN", false, mailHeader.getAttachContentSNArray());
                    }
                    rowAffected += database.update("Attachment", cv, builder.buildQueryParams(), builder.buildQueryValues());
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
        return rowAffected;
    }


    /**
     * Lists the NDriveAttachment rows of a mail in whatever order the database returns, since no
     * ORDER BY is given; an empty list when there are none.
     */
    @NonNull
    public List<AttachmentModel> getNdriveAttachmentModelList(int mailSN) {
        List<AttachmentModel> attachInfoList = new ArrayList<>();
        Cursor cursor = null;
        QueryParamBuilder builder = MailDBUtil.newQueryParamBuilder();
        builder.addCompareQueryparam("mailSN", CompareQueryParam.CompareType.TYPE_EQUAL, mailSN);
        try {
            cursor = getDatabase().query("NDriveAttachment", MailDBScheme.NDriveAttachment.PROJECTION,
                    builder.buildQueryParams(), builder.buildQueryValues(), null, null, null);
            while (MailDBUtil.moveToNext(cursor)) {
                NdriveAttachmentModel ndriveAttachmentModel = NdriveAttachmentModel.ofCursor(cursor);
                attachInfoList.add(ndriveAttachmentModel);
            }
        } finally {
            MailDBUtil.closeSilently(cursor);
        }
        return attachInfoList;
    }

    /**
     * Returns a cursor over every attachment in the folder with an extra firstAttach column. Rows
     * that find no match in the subquery get NULL from the LEFT OUTER JOIN, which IFNULL turns
     * into 0, so only each mail's first attachment carries 1. Rows come with higher mailSN first,
     * then in contentOffset order within a mail. The caller owns the returned cursor and must
     * close it.
     */
    @NonNull
    public Cursor getAttachInfoListAsCursor(int folderSN) {

        // Marks the attachment with the smallest contentOffset of each mail as firstAttach
        String query = "SELECT Attachment.*, "
                + "IFNULL(FirstAttachment.firstAttach, 0) AS firstAttach "
                + "FROM Attachment "
                + "LEFT OUTER JOIN (SELECT mailSN"
                        + ", contentSN"
                        + ", 1 AS firstAttach, min(contentOffset) FROM Attachment"
                        + " WHERE folderSN = ? GROUP BY mailSN"
                        + ")  AS FirstAttachment"
                + " ON Attachment.mailSN"
                        + " = FirstAttachment.mailSN"
                        + " AND Attachment.contentSN"
                        + " = FirstAttachment.contentSN"
                + " WHERE folderSN = ?"
                + " ORDER BY mailSN DESC, contentOffset";

        // The same folder number fills both placeholders, the one inside the subquery and the one
        // in the outer WHERE.
        String folderSNString = Integer.toString(folderSN);
        Cursor cursor = getDatabase().rawQuery(query, new String[] {folderSNString, folderSNString});

        // A null result from rawQuery is replaced by an empty cursor on the Attachment projection,
        // so callers always get a cursor object.
        return MailDBUtil.getEmptyCursorIfNull(cursor, MailDBScheme.Attachment.PROJECTION);
    }

    /**
     * Upserts each attachment keyed by mailSN and contentSN: an update is tried first and an
     * insert follows only when it matched no row. All rows commit together in one transaction; an
     * empty list commits nothing.
     */
    public void insertOrUpdateAttachments(@NonNull List<AttachInfo> attachInfoList) {
        MailDatabase database = getDatabase();
        try {
            database.beginTransaction();
            for (AttachInfo attachInfo : attachInfoList) {
                QueryParamBuilder builder = MailDBUtil.newQueryParamBuilder();
                builder.addCompareQueryparam(QueryParamBuilder.JoinType.TYPE_FIRST, "mailSN",
                        CompareQueryParam.CompareType.TYPE_EQUAL, attachInfo.getMailSN());
                builder.addCompareQueryparam(QueryParamBuilder.JoinType.TYPE_AND, "contentSN",
                        CompareQueryParam.CompareType.TYPE_EQUAL, attachInfo.getContentSN());
                int rowAffected = database.update("Attachment", attachInfo.getContentValues(),
                        builder.buildQueryParams(), builder.buildQueryValues());
                if (rowAffected == 0) {
                    database.insert("Attachment", null, attachInfo.getContentValues());
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Stores a bitmap's bytes in the column chosen by requestType, 1 for header and 2 or 3 for
     * body, on the AttachmentThumbnail row of this mailSN and contentSN. An unsupported
     * requestType throws IllegalArgumentException before the transaction starts. A newly inserted
     * row gets only the two keys and this one column, so the other thumbnail column is left unset
     * by this call.
     */
    public void insertOrUpateAttachmentBitmap(int requestType, int mailSN, int contentSN,
            @NonNull Bitmap bitmap) {
        MailDatabase database = getDatabase();
        ContentValues updateValues = new ContentValues();
        updateValues.put(getThumbnailColumn(requestType), ImageUtils.getBitmapBytes(bitmap));

        QueryParamBuilder builder = MailDBUtil.newQueryParamBuilder();
        builder.addCompareQueryparam("mailSN",
                CompareQueryParam.CompareType.TYPE_EQUAL, mailSN);
        builder.addCompareQueryparam("contentSN",
                CompareQueryParam.CompareType.TYPE_EQUAL, contentSN);

        database.beginTransaction();
        try {
            int rowAffected = database.update("AttachmentThumbnail", updateValues,
                    builder.buildQueryParams(), builder.buildQueryValues());
            if (rowAffected == 0) {
                ContentValues insertValues = new ContentValues();
                insertValues.put("mailSN", mailSN);
                insertValues.put("contentSN", contentSN);
                insertValues.put(getThumbnailColumn(requestType), ImageUtils.getBitmapBytes(bitmap));
                database.insert("AttachmentThumbnail", null, insertValues);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Looks up the first Attachment row for mailSN and contentSN and returns its offset, content
     * type and file name together with the stored thumbnail, or null when no attachment row
     * exists. The thumbnail comes from a second query run after the first cursor is closed, and
     * may itself be null. This method and getAttachmentThumbnail are both synchronized on this
     * store, and the nested call reenters the lock already held.
     */
    @Nullable
    public synchronized AttachmentInfomationData getAttachmentBitmap(int requestType, int mailSN, int contentSN) {
        QueryParamBuilder builder = MailDBUtil.newQueryParamBuilder();
        builder.addCompareQueryparam(
            MailDBUtil.addTableNameToColumn("Attachment", "mailSN"),
            CompareQueryParam.CompareType.TYPE_EQUAL, mailSN);
        builder.addCompareQueryparam(
            MailDBUtil.addTableNameToColumn("Attachment", "contentSN"),
            CompareQueryParam.CompareType.TYPE_EQUAL, contentSN);

        AttachmentInfomationData result = null;
        Cursor cursor = null;

        try {
            cursor = getDatabase().query("Attachment",
                    MailDBScheme.Attachment.PROJECTION, builder.buildQueryParams(),
                    builder.buildQueryValues(), null, null, null,
                    MailDBUtil.visibleLimitToQueryString(1));
            if(MailDBUtil.moveToFirst(cursor) == true) {
                int contentOffset = cursor.getInt(cursor.getColumnIndex("contentOffset"));
                String contentType = cursor.getString(cursor.getColumnIndex("contentType"));
                String fileName = cursor.getString(cursor.getColumnIndex("fileName"));
                // Built from the row's fields only; the thumbnail is attached below once the
                // cursor has been closed.
                result = new AttachmentInfomationData(contentSN, null, contentOffset, contentType, fileName);
            }
        } finally {
            MailDBUtil.closeSilently(cursor);
        }
        if(result == null){
            return null;
        }
        Bitmap thumbnail = getAttachmentThumbnail(requestType, mailSN, contentSN);
        result.setThumbnail(thumbnail);
        return result;
    }


    /**
     * Reads the stored thumbnail for the mail and content and decodes it, returning null when no
     * row exists, when the chosen column is null or empty, or when BitmapFactory cannot decode the
     * bytes.
     */
    @Nullable
    public synchronized Bitmap getAttachmentThumbnail(int requestType, int mailSN, int contentSN) {
        String[] projection;
        // Types 2 and 3 read the body projection and any other type reads the header one; for a
        // type outside 1 to 3, a missing row still returns null, but a found row makes
        // getThumbnailColumn throw IllegalArgumentException.
        if (requestType == 2 || requestType == 3) {
            projection = MailDBScheme.AttachmentThumbnail.PROJECTION_BODY_TYPE;
        } else {
            projection = MailDBScheme.AttachmentThumbnail.PROJECTION_HEADER_TYPE;
        }

        QueryParamBuilder builder = MailDBUtil.newQueryParamBuilder();
        builder.addCompareQueryparam("mailSN",
                CompareQueryParam.CompareType.TYPE_EQUAL, mailSN);
        builder.addCompareQueryparam("contentSN",
                CompareQueryParam.CompareType.TYPE_EQUAL, contentSN);

        Cursor cursor = null;
        try {
            cursor = getDatabase().query("AttachmentThumbnail",
                    projection, builder.buildQueryParams(), builder.buildQueryValues(), null,
                    null, null, MailDBUtil.visibleLimitToQueryString(1));
            if (MailDBUtil.moveToFirst(cursor) == false) {
                return null;
            }

            byte[] bitmapBytes = cursor.getBlob(
                    cursor.getColumnIndex(getThumbnailColumn(requestType)));
            if (bitmapBytes == null || bitmapBytes.length <= 0) {
                return null;
            }
            return BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
        } finally {
            MailDBUtil.closeSilently(cursor);
        }
    }

    /**
     * Maps a request type to its thumbnail column, with 2 and 3 sharing the body column; the write
     * and read paths both go through this mapping, so the same type always reaches the same
     * column.
     */
    private String getThumbnailColumn(int requestType) {
        switch (requestType) {
            case 1:
                return "headerTypeThumbnail";

            case 2:
            case 3:
                return "bodyTypeThumbnail";

            default:
                throw new IllegalArgumentException(
                        "the request type : " + requestType + " is unsupported.");
        }
    }
}
