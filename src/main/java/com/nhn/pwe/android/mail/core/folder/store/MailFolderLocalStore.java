/*
 * Reads and writes rows of the local Folder table through the database that the MailLocalStore
 * base provides, with every call going through getDatabase(). Reads return either raw cursors
 * ordered by sortKey, which the caller must close, or FolderMailCount snapshots built from the
 * totalMailCount and unreadMailCount columns. Those snapshot readers close their cursors in
 * finally blocks. Writes that span several folders run inside one transaction, and it is marked
 * successful only after the loop ends, so an exception partway leaves none of them applied.
 * updateDiffMailCountList reads the current counts through getfolderMailCount before it writes the
 * adjusted values.
 */
package com.nhn.pwe.android.mail.core.folder.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nhn.pwe.android.mail.core.activity.ListType;
import com.nhn.pwe.android.mail.core.common.database.DatabaseSelector;
import com.nhn.pwe.android.mail.core.common.database.MailDBScheme;
import com.nhn.pwe.android.mail.core.common.database.MailDatabase;
import com.nhn.pwe.android.mail.core.common.database.util.CompareQueryParam;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.database.util.QueryParamBuilder;
import com.nhn.pwe.android.mail.core.common.service.login.AccountService;
import com.nhn.pwe.android.mail.core.common.service.mail.MailLocalStore;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.folder.model.LocalFolderLoadingType;
import com.nhn.pwe.android.mail.core.folder.model.VirtualFolderFactory;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Folder 정보를 저장, 조회하는 LocalStore
 * 즉, Folder Table을 핸들링한다.
 */

public class MailFolderLocalStore extends MailLocalStore {

    public MailFolderLocalStore(@NonNull DatabaseSelector dbSelector, @NonNull AccountService accountService) {
        super(dbSelector, accountService);
    }

    /**
     * Uses the exclusion list of the FULL loading type, so the rows returned are whatever that
     * type leaves in.
     */
    public Cursor getFolderList() {
        return getFolderList(LocalFolderLoadingType.FULL.getExcludingFolderSNArray());
    }

    /**
     * 폴더 리스트를(Local) 정렬 순서대로 가져온다.
     *
     * @param excludingFolderSNArray 제외할 폴더 SN 목록
     */
    public Cursor getFolderList(@Nullable final int... excludingFolderSNArray) {
        QueryParamBuilder queryParamBuilder = new QueryParamBuilder();
        // A null or empty array adds no condition. Otherwise the SNs are turned into strings and
        // added as a not-contained condition on folderSN, so the listed folders are left out.
        if (!ArrayUtils.isEmpty(excludingFolderSNArray)) {
            String[] excludingFolderSNStringArray = QueryParamBuilder.convertParams(excludingFolderSNArray);
            queryParamBuilder.addContainsQueryparam(QueryParamBuilder.JoinType.TYPE_FIRST, "folderSN",
                    false, excludingFolderSNStringArray);
        }
        // The caller owns the returned cursor and must close it. MailFolderLocalStoreModelBinder
        // does this in a finally block.
        return getDatabase().query("Folder", MailDBScheme.Folder.PROJECTION,
                queryParamBuilder.buildQueryParams(), queryParamBuilder.buildQueryValues(), null, null,
                "sortKey");
    }

    /**
     * Selects only rows whose folderSN is below zero, ordered by sortKey.
     */
    public Cursor getVirtualFolderList() {
        QueryParamBuilder queryParamBuilder = new QueryParamBuilder();
        queryParamBuilder.addCompareQueryparam(QueryParamBuilder.JoinType.TYPE_FIRST, "folderSN",
                CompareQueryParam.CompareType.TYPE_LESS, Integer.valueOf(0));
        return getDatabase().query("Folder", MailDBScheme.Folder.PROJECTION,
                queryParamBuilder.buildQueryParams(), queryParamBuilder.buildQueryValues(), null, null,
                "sortKey");
    }

    /**
     * 도메인폴더 리스트 획득
     * @return cursor
     */
    public Cursor getDomainFolderList() {
        QueryParamBuilder queryParamBuilder = new QueryParamBuilder();
        // Matches rows whose idomain column holds the string "Y". The result is a cursor ordered
        // by sortKey that the caller must close.
        queryParamBuilder.addCompareQueryparam(QueryParamBuilder.JoinType.TYPE_FIRST, "idomain",
                CompareQueryParam.CompareType.TYPE_EQUAL, "Y");
        return getDatabase().query("Folder", MailDBScheme.Folder.PROJECTION,
                queryParamBuilder.buildQueryParams(), queryParamBuilder.buildQueryValues(), null, null,
                "sortKey");
    }

    /**
     * Mail Folder을 Update한다.
     * 해당 Folder 개체가 없다면 삽입한다.
     *
     * @param folders 저장할 폴더들
     */
    public void insertOrUpdateMailFolder(@NonNull Folder... folders) {
        // An empty array does nothing and opens no transaction.
        if (!Utils.isEmpty(folders)) {
            int rowAffected;
            MailDatabase db = getDatabase();
            db.beginTransaction();

            try {
                for (Folder folder : folders) {
                    // Tries an update first. A row count of 0 means no row has this folderSN, so
                    // the insert-form values are written instead. For example, an absent SN 7
                    // gives rowAffected 0 and then one insert. Update and insert use different
                    // ContentValues produced by the Folder.
                    rowAffected = db.update("Folder", folder.getContentValuesForUpdate(),
                            "folderSN = ? ", new String[]{Integer.toString(folder.getFolderSN())});
                    if (rowAffected == 0) {
                        db.insert("Folder", null, folder.getContentValuesForInsert());
                    }
                }
                // Reached only if every folder was written. If any update or insert throws,
                // endTransaction rolls back the earlier ones too.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Deletes Folder rows by folderSN in one transaction. An SN with no row is passed over without
     * error. Only the Folder table is touched here, unlike cleanFolder, which works on the Mail
     * table.
     */
    public void deleteMailFolder(@NonNull Folder... folders) {
        if (!Utils.isEmpty(folders)) {
            MailDatabase db = getDatabase();
            db.beginTransaction();

            try {
                for (Folder folder : folders) {
                    db.delete("Folder", "folderSN = ? ",
                            new String[]{Integer.toString(folder.getFolderSN())});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Unlike insertOrUpdateMailFolder, this never inserts, so a folder without a row is skipped.
     * It returns the summed update counts: three folders with one missing gives 2, and an empty
     * array gives 0.
     */
    public int updateMailFolder(@NonNull Folder... folders) {
        int updatedRows = 0;
        if (!Utils.isEmpty(folders)) {
            MailDatabase db = getDatabase();
            db.beginTransaction();

            try {
                for (Folder folder : folders) {
                    // Writes the insert-form values over the existing row, not the update-form
                    // values used in insertOrUpdateMailFolder.
                    ContentValues convertValues = folder.getContentValuesForInsert();

                    updatedRows += db.update("Folder", convertValues, "folderSN = ?",
                            new String[]{Integer.toString(folder.getFolderSN())});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return updatedRows;
    }

    /**
     * 즉시 해당 folderList의 총메일, 안읽은 메일 숫자 업데이트.
     *
     * @param folderList 업데이트할 폴더 리스트
     */
    public boolean updateFolderMailCount(@NonNull List<Folder> folderList) {
        // Only the two count columns are written. The result is true when at least one row
        // changed, and an empty list returns false without opening a transaction.
        int updatedRows = 0;
        if (!Utils.isEmpty(folderList)) {
            ContentValues contentValues;
            MailDatabase db = getDatabase();
            db.beginTransaction();
            try {
                for (Folder folder : folderList) {
                    contentValues = new ContentValues();
                    contentValues.put("totalMailCount", folder.getTotalCount());
                    contentValues.put("unreadMailCount", folder.getUnreadCount());
                    updatedRows += db.update("Folder", contentValues,
                            "folderSN = ?", new String[]{ Integer.toString(folder.getFolderSN())});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // The result is true if any single folder row matched, even if others in the list did
            // not.
            return updatedRows > 0;
        }

        return false;
    }

    /**
     * A single update without a transaction. It returns true when a row with this SN exists.
     */
    public boolean updateFolderMailCount(@NonNull FolderMailCount folderMailCount) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("totalMailCount", folderMailCount.totalCount);
        contentValues.put("unreadMailCount", folderMailCount.unreadCount);

        MailDatabase db = getDatabase();
        int updatedRows = db.update("Folder", contentValues,
                "folderSN = ?", new String[]{ Integer.toString(folderMailCount.folderSN)});
        return updatedRows > 0;
    }

    /**
     * Only unreadMailCount is written. The totalCount in the argument is ignored.
     */
    public boolean updateFolderUnreadMailCount(@NonNull FolderMailCount folderMailCount) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("unreadMailCount", folderMailCount.unreadCount);

        MailDatabase db = getDatabase();
        int updatedRows = db.update("Folder", contentValues,
                "folderSN = ?", new String[]{ Integer.toString(folderMailCount.folderSN)});
        return updatedRows > 0;
    }

    /**
     * Mail Folder의 totalMailCount 와 unreadMailCount에 차이값을 더해 업데이트한다. (0 미만이 되지 않는다)
     *
     * @param diffFolderMailCountList 갱신할 폴더별 차이값 리스트
     */
    public void updateDiffMailCountList(@NonNull Iterable<FolderMailCount> diffFolderMailCountList) {
        // Each entry holds signed differences, not absolute counts. There is no empty check, so an
        // empty iterable just opens and commits an empty transaction.
        ContentValues contentValues;
        FolderMailCount currentfolderMailCount;
        MailDatabase db = getDatabase();

        db.beginTransaction();
        try {
            for (FolderMailCount diffFolderMailCount : diffFolderMailCountList) {
                // The current values are read before each write. A folder with no row comes back
                // as zero counts, and the following update then matches nothing.
                currentfolderMailCount = getfolderMailCount(diffFolderMailCount.folderSN);

                contentValues = new ContentValues();
                // Each sum is clamped at zero. A current total of 3 with a diff of -5 writes 0,
                // and a current total of 3 with a diff of +2 writes 5.
                contentValues.put("totalMailCount", Math.max(0, currentfolderMailCount.totalCount + diffFolderMailCount.totalCount));
                contentValues.put("unreadMailCount", Math.max(0, currentfolderMailCount.unreadCount + diffFolderMailCount.unreadCount));

                db.update("Folder", contentValues,
                        "folderSN = ?", new String[]{Integer.toString(diffFolderMailCount.folderSN)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns true only when exactly one row was updated, so a missing folder gives false.
     */
    public boolean updateListType(int folderSN, @NonNull ListType listType) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("listType", listType.getId());

        int updatedRows = getDatabase().update("Folder", contentValues,
                "folderSN = ?", new String[]{ Integer.toString(folderSN)});
        return (updatedRows == 1);
    }

    /**
     * 특정 folder의 현재 mail 개수 정보를 가져온다.
     * @param folderSN 대상 폴더 SN
     */
    public FolderMailCount getfolderMailCount(int folderSN) {
        // When no row has this SN, the method returns a zero-count FolderMailCount for that SN
        // instead of null. updateDiffMailCountList relies on this to add its diffs without a null
        // check.
        Cursor cursor = null;
        MailDatabase db = getDatabase();

        try {
            final String[] projectionColumns =
                    {"totalMailCount", "unreadMailCount"};
            cursor = db.query("Folder", projectionColumns,
                    "folderSN = ?", new String[]{Integer.toString(folderSN)},
                    null, null, null);

            if (!MailDBUtil.moveToFirst(cursor)) {
                return FolderMailCount.createEmpty(folderSN);
            }

            // The indexes are looked up by name rather than assumed from the order of
            // projectionColumns.
            final int totalMailCountIndex = cursor.getColumnIndex("totalMailCount");
            final int unreadMailCountIndex = cursor.getColumnIndex("unreadMailCount");

            int totalMailCount = cursor.getInt(totalMailCountIndex);
            int unreadMailCount = cursor.getInt(unreadMailCountIndex);
            return new FolderMailCount(folderSN, totalMailCount, unreadMailCount);
        } finally {
            MailDBUtil.closeSilently(cursor);
        }
    }

    /**
     * 계정 내의 읽지 않은 메일 개수를 가져옵니다.
     * 계산 방식은 다음과 같습니다.
     *    가상폴더를 제외한 폴더의 모든 메일 개수와 읽지 않은 메일 개수를 합산합니다.
     *    단, 일부 시스템 폴더와 도메인폴더(-1001)는 무조건 제외합니다.
     *
     * @return Unread folder mail count.
     */
    public FolderMailCount getTotalUnreadFolderMailCount() {
        // Uses SUM aggregates, so the query returns one row summed over every folder that is left
        // after both exclusions.
        Cursor cursor = null;
        MailDatabase db = getDatabase();
        try {
            final String[] numberColumns =
                    {"SUM(totalMailCount)", "SUM(unreadMailCount)"};
            QueryParamBuilder qpb = MailDBUtil.newQueryParamBuilder();
            // 가상폴더 제외.
            qpb.addContainsQueryparam("folderSN", false,
                    VirtualFolderFactory.getVirtureFolderSNStringArray());
            // 제외할 폴더 추가.
            qpb.addContainsQueryparam("folderSN", false,
                    Integer.valueOf(4),
                    Integer.valueOf(3),
                    Integer.valueOf(1),
                    Integer.valueOf(5),
                    Integer.valueOf(-1001));
            cursor = db.query("Folder", numberColumns, qpb.buildQueryParams(),
                    qpb.buildQueryValues(), null, null, null);
            // With no row, zeroes are returned under SN -1. The result is tagged -1 because it
            // spans many folders.
            if (!MailDBUtil.moveToFirst(cursor)) {
                return FolderMailCount.createEmpty(-1);
            }

            // Columns are read by position in the order of numberColumns: 0 is the total sum and 1
            // is the unread sum.
            int totalMailCount = cursor.getInt(0);
            int unreadMailCount = cursor.getInt(1);
            return new FolderMailCount(-1,
                    totalMailCount, unreadMailCount);
        } finally {
            MailDBUtil.closeSilently(cursor);
        }
    }

    /**
     * The contains condition lists only -6, so it selects just that one folder row.
     */
    public FolderMailCount getVipFolderMailCount() {
        Cursor cursor = null;
        MailDatabase db = getDatabase();
        try {
            final String[] numberColumns =
                    {"totalMailCount", "unreadMailCount"};
            QueryParamBuilder qpb = MailDBUtil.newQueryParamBuilder();
            qpb.addContainsQueryparam(QueryParamBuilder.JoinType.TYPE_FIRST, "folderSN", true,
                    Integer.valueOf(-6));

            cursor = db.query("Folder", numberColumns, qpb.buildQueryParams(),
                    qpb.buildQueryValues(), null, null, null);

            // No row for -6 gives zero counts tagged -6.
            if (!cursor.moveToFirst()) {
                return FolderMailCount.createEmpty(-6);
            }

            // Reads by position: column 0 is totalMailCount and column 1 is unreadMailCount.
            int totalMailCount = cursor.getInt(0);
            int unreadMailCount = cursor.getInt(1);
            return new FolderMailCount(-6, totalMailCount, unreadMailCount);
        } finally {
            MailDBUtil.closeSilently(cursor);
        }
    }

    /**
     * Sums only the folders listed. The result is tagged FolderUtils.FOLDER_SELECTED_TOTAL because
     * it belongs to no single folder.
     */
    public FolderMailCount getUnreadFolderMailCount(@NonNull final Integer[] folderSNList) {
        Cursor cursor = null;
        MailDatabase db = getDatabase();

        try {
            final String[] numberColumns = {"SUM(totalMailCount)",
                    "SUM(unreadMailCount)"};
            QueryParamBuilder qpb = MailDBUtil.newQueryParamBuilder();
            // Passing true keeps only the listed SNs, the opposite of the false used for exclusion
            // in getTotalUnreadFolderMailCount.
            qpb.addContainsQueryparam("folderSN", true, folderSNList);

            cursor = db.query("Folder", numberColumns, qpb.buildQueryParams(),
                    qpb.buildQueryValues(), null, null, null);
            if (!MailDBUtil.moveToFirst(cursor)) {
                return FolderMailCount.createEmpty(FolderUtils.FOLDER_SELECTED_TOTAL);
            }

            int totalMailCount = cursor.getInt(0);
            int unreadMailCount = cursor.getInt(1);
            return new FolderMailCount(FolderUtils.FOLDER_SELECTED_TOTAL,
                    totalMailCount, unreadMailCount);
        } finally {
            MailDBUtil.closeSilently(cursor);
        }
    }

    /**
     * Reads the single row for SN -1001 directly, without summing. A missing row gives zero counts
     * tagged -1001.
     */
    public FolderMailCount getDomainUnreadFolderMailCount() {
        Cursor cursor = null;
        MailDatabase db = getDatabase();
        try {
            final String[] numberColumns = {"totalMailCount",
                    "unreadMailCount"};
            QueryParamBuilder qpb = MailDBUtil.newQueryParamBuilder();
            qpb.addCompareQueryparam("folderSN", CompareQueryParam.CompareType.TYPE_EQUAL,
                    Integer.valueOf(-1001));
            cursor = db.query("Folder", numberColumns, qpb.buildQueryParams(),
                    qpb.buildQueryValues(), null, null, null);
            if (!MailDBUtil.moveToFirst(cursor)) {
                return FolderMailCount.createEmpty(-1001);
            }

            int totalMailCount = cursor.getInt(0);
            int unreadMailCount = cursor.getInt(1);
            return new FolderMailCount(-1001,
                    totalMailCount, unreadMailCount);
        } finally {
            MailDBUtil.closeSilently(cursor);
        }
    }

    /**
     * 메일 폴더의 정보를 가져온다.
     *
     * @param folderSN 대상 폴더 SN
     * @return Folder
     */
    @Nullable
    public Folder getFolder(int folderSN) {
        Cursor cursor = null;
        // The SN goes into the selection as an integer literal, so no selection arguments are
        // passed.
        String queryString = "folderSN = " + Integer.toString(folderSN);

        try {
            cursor = getDatabase().query("Folder", MailDBScheme.Folder.PROJECTION, queryString,
                    null, null, null, "sortKey");

            // Returns null when no row has this SN, which is why the method is marked @Nullable.
            if (!MailDBUtil.moveToFirst(cursor)) {
                return null;
            }
            // Builds the Folder from the first matching row only.
            return Folder.ofCursor(cursor);
        } finally {
            MailDBUtil.closeSilently(cursor);
        }
    }

    /**
     * 해당 폴더를 비운다.   (해당 폴더에 있는 메일 모두 삭제한다)
     *
     * @param cleanFolderSN 비울 폴더 SN
     */
    public boolean cleanFolder(int cleanFolderSN) {
        // Unlike the other writers, this catches any exception and reports it by returning false.
        // Because setTransactionSuccessful is then never reached, endTransaction discards the mail
        // deletion and the count reset together.
        boolean success = true;
        MailDatabase db = getDatabase();
        try {
            db.beginTransaction();

            // 폴더 내부의 메일 삭제
            db.delete("Mail", "folderSN = ?",
                    new String[]{Integer.toString(cleanFolderSN)});

            // 폴더의 카운트 0으로 조절.
            final ContentValues cv = new ContentValues();
            // The counts are zeroed in the same transaction as the mail deletion, so the folder
            // row and its emptied contents change as one unit.
            cv.put("totalMailCount", 0);
            cv.put("unreadMailCount", 0);
            db.update("Folder", cv, "folderSN = ?",
                    new String[]{Integer.toString(cleanFolderSN)});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            db.endTransaction();
        }
        return success;
    }

    /**
     * 해당 folderSN의 패러미터들을 담는다.
     */
    public static class FolderMailCount {
        /**
         * The same mutable holder carries absolute counts from the readers and signed differences
         * for updateDiffMailCountList. In that second use, totalCount and unreadCount may be
         * negative.
         */
        public int folderSN;
        public int totalCount;
        public int unreadCount;

        public FolderMailCount(int folderSN, int totalCount, int unreadCount) {
            this.folderSN = folderSN;
            this.totalCount = totalCount;
            this.unreadCount = unreadCount;
        }

        /**
         * Zero counts tagged with the given SN. Each reader returns this when its query finds no
         * row.
         */
        public static FolderMailCount createEmpty(int folderSN) {
            return new FolderMailCount(folderSN, 0, 0);
        }

        @Override
        public String toString() {
            return "FolderSN : " + folderSN + " TotalCout : " + totalCount + " UnreadCout : " + unreadCount;
        }
    }
}
