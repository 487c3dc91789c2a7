/*
 * Reads and maintains the local Sender table, where each row summarizes one sender address in one
 * folder, keyed by senderFolderSN plus senderFromAddress, with its total and unread mail counts,
 * priority and last received time. The query-helper methods only describe queries as
 * MailQueryHelper objects for callers to run. The cursor and count methods query the database from
 * the MailLocalStore base class directly. Write methods that loop over several senders run inside
 * one transaction, marking it successful only after the whole loop completes. trimDeletedSenders
 * reconciles one page of sender data against the local rows, and moveSenderData merges a sender's
 * counts into any existing row of the destination folder before rekeying the source row.
 */
package com.nhn.pwe.android.mail.core.list.sender.group.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.nhn.pwe.android.mail.core.activity.ListFilter;
import com.nhn.pwe.android.mail.core.common.database.DatabaseSelector;
import com.nhn.pwe.android.mail.core.common.database.MailDBScheme;
import com.nhn.pwe.android.mail.core.common.database.MailDatabase;
import com.nhn.pwe.android.mail.core.common.database.util.CompareQueryParam;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.database.util.QueryParamBuilder;
import com.nhn.pwe.android.mail.core.common.model.MailStatusUtil;
import com.nhn.pwe.android.mail.core.common.service.login.AccountService;
import com.nhn.pwe.android.mail.core.common.service.mail.MailLocalStore;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.MailUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.list.common.MailQueryHelper;
import com.nhn.pwe.android.mail.core.list.common.QueryParamBuilderFactory;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.list.sender.group.model.SenderData;
import com.nhn.pwe.android.mail.core.list.sender.group.model.SenderUnreadData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class SenderListLocalStore extends MailLocalStore {

    public SenderListLocalStore(final DatabaseSelector databaseSelector, final AccountService accountService) {
        super(databaseSelector, accountService);
    }

    /**
     * Describes, without running it, the query for every sender row of one folder, ordered by
     * descending priority and then by most recent receipt, the same order getSenderList and
     * trimDeletedSenders use.
     */
    @NonNull
    public MailQueryHelper getSenderDataListQueryHelper(final int folderSN) {

        final QueryParamBuilder queryParamBuilder = new QueryParamBuilder();

        queryParamBuilder.addCompareQueryparam("senderFolderSN", CompareQueryParam.CompareType.TYPE_EQUAL, folderSN);

        return MailQueryHelper.create()
                .select(MailDBScheme.Sender.PROJECTION)
                .from("Sender")
                .where(queryParamBuilder)
                .orderBy("senderPriority").descending()
                .orderBy("senderLastReceivedTime").descending();
    }

    /**
     * Counts unread mail tied to one address. It counts mail from the address in any folder except
     * the five excluded ones (sent-to-me, sent, draft, spam, trash), plus sent-folder mail whose
     * toList contains the address anywhere. A message counts as unread when the read bit from
     * MailStatusUtil is clear in its status. Returns 0 when the cursor has no first row.
     */
    public int getSenderSearchedUnreadCount(@NonNull final String specificAddress) {

        Cursor cursor = null;
        try {
            // The read flag is put into the SQL text as a number rather than bound, because it is
            // used in a bitwise AND. For example, if the flag were 2, status 6 gives 6 & 2 = 2 and
            // is skipped, while status 4 gives 0 and is counted.
            final String targetStatus = String.valueOf(MailStatusUtil.getReadValue());
            final String query = "((fromAddress = ? AND Mail.folderSN NOT IN (?, ?, ?, ?, ?)) OR "
                    + "(toList LIKE ? " + " AND Mail.folderSN = ?)) AND status & " + targetStatus + "=0";

            // Bound values must follow the placeholder order: the address, the five excluded
            // folders, the LIKE pattern wrapped in % so the address may sit anywhere in toList,
            // and then the sent folder.
            final String[] conditions = new String[] {
                    specificAddress,
                    Integer.toString(FolderUtils.FOLDER_SENT_TO_ME),
                    Integer.toString(FolderUtils.FOLDER_SENT),
                    Integer.toString(FolderUtils.FOLDER_DRAFT),
                    Integer.toString(FolderUtils.FOLDER_SPAM),
                    Integer.toString(FolderUtils.FOLDER_TRASH),
                    "%" + specificAddress + "%",
                    Integer.toString(FolderUtils.FOLDER_SENT) };

            // The count() projection makes this an aggregate query with a single result row, so
            // the ordering has no effect on the count.
            cursor = getDatabase().query("Mail",
                    new String[] { "count() as unreadCount" },
                    query,
                    conditions,
                    null,
                    null,
                    "receivedTime DESC",
                    null);

            if (!MailDBUtil.moveToFirst(cursor)) {
                return 0;
            }

            return cursor.getInt(0);

        } finally {
            MailDBUtil.closeSilently(cursor);
        }
    }

    /**
     * Describes a mail-list query for one folder that joins Mail with Folder on folderSN, so each
     * row also carries its folder's name. Mail columns are prefixed with the table name because
     * both tables have a folderSN column. Rows come newest received first.
     */
    @NonNull
    public MailQueryHelper getSenderMailDataQueryHelper(final int folderSN) {

        final String queryTable = MailDBUtil.getInnerJoinTableSting("Mail",
                "Folder",
                "folderSN");

        String[] queryProjection = MailDBUtil.addTableNameToProjection("Mail",
                MailDBScheme.Mail.PROJECTION_BASIC_DATA);
        final String folderName = MailDBUtil.addTableNameToColumn("Folder", "folderName");
        queryProjection = MailDBUtil.addColumnToProjection(queryProjection, folderName);

        // 특정 sender와 관련된 메일의 query는 Mail List의 query와 동일
        final QueryParamBuilder queryParamBuilder = QueryParamBuilderFactory.getMailListQueryBuilder(folderSN);

        return MailQueryHelper.create()
                .select(queryProjection)
                .from(queryTable)
                .where(queryParamBuilder)
                .orderBy("receivedTime").descending();
    }

    /**
     * Loads up to maxCount senders of the folder. It then loads, newest first, the folder's unread
     * mails whose fromAddress is one of those senders, and pairs the two lists in a
     * SenderUnreadData. An empty SenderUnreadData is returned when the folder has no sender rows
     * or no addresses come out of the cursor.
     */
    @NonNull
    public SenderUnreadData getSenderAndUnreadMailList(final int folderSN, final int maxCount) {

        Cursor senderCursor = null;
        Cursor unreadMailCursor = null;
        try {
            final List<SenderData> senderList = new ArrayList<>();
            senderCursor = getSenderList(folderSN, maxCount);

            while (MailDBUtil.moveToNext(senderCursor)) {
                final SenderData senderData = SenderData.ofCursor(senderCursor);
                senderList.add(senderData);
            }

            if (Utils.isEmpty(senderList)) {
                return new SenderUnreadData();
            }

            // The addresses are read from the sender cursor, so the cursor is closed only after
            // this call.
            final String[] fromAddressArray = MailUtils.extractFromAddressArray(senderCursor);

            if (Utils.isEmpty(fromAddressArray)) {
                return new SenderUnreadData();
            }

            // Nulling the cursor after closing it keeps the finally block from closing the same
            // cursor a second time.
            MailDBUtil.closeSilently(senderCursor);
            senderCursor = null;

            // Reuses the normal mail list's unread filter for this folder and narrows it with a
            // fromAddress condition over the loaded addresses.
            final QueryParamBuilder queryParamBuilder = QueryParamBuilderFactory.getMailListQueryBuilder(folderSN,
                    ListFilter.FILTER_UNREAD);
            queryParamBuilder.addContainsQueryparam("fromAddress", true, fromAddressArray);

            unreadMailCursor = MailQueryHelper.create()
                    .select(MailDBScheme.Mail.PROJECTION_BASIC_DATA)
                    .from("Mail")
                    .where(queryParamBuilder)
                    .orderBy("receivedTime")
                    .descending()
                    .query(getDatabase());

            final List<MailBasicData> mailBasicDataList = new ArrayList<>();
            while (MailDBUtil.moveToNext(unreadMailCursor)) {
                final MailBasicData mailBasicData = MailBasicData.ofCursor(unreadMailCursor);
                mailBasicDataList.add(mailBasicData);
            }
            MailDBUtil.closeSilently(unreadMailCursor);
            unreadMailCursor = null;

            return new SenderUnreadData(senderList, mailBasicDataList);

        } finally {
            MailDBUtil.closeSilently(senderCursor);
            MailDBUtil.closeSilently(unreadMailCursor);
        }
    }

    /**
     * Runs the sender query for one folder, with the row limit built from maxCount by
     * visibleLimitToQueryString. The caller owns the returned cursor and must close it. A null
     * query result is replaced by an empty cursor with the sender columns.
     */
    @NonNull
    public Cursor getSenderList(final int folderSN, final int maxCount) {
        final Cursor cursor = getDatabase().query("Sender",
                MailDBScheme.Sender.PROJECTION,
                "senderFolderSN = ?",
                new String[] { Integer.toString(folderSN) },
                null,
                null,
                "senderPriority DESC, senderLastReceivedTime DESC",
                MailDBUtil.visibleLimitToQueryString(maxCount));

        return MailDBUtil.getEmptyCursorIfNull(cursor, MailDBScheme.Sender.PROJECTION);
    }

    /**
     * Same ordering as the per-folder query, but across every folder and with no row limit.
     */
    @NonNull
    public Cursor getSenderList() {
        final Cursor cursor = getDatabase().query("Sender", MailDBScheme.Sender.PROJECTION,
                null,
                null,
                null,
                null,
                "senderPriority DESC, senderLastReceivedTime DESC",
                null);

        return MailDBUtil.getEmptyCursorIfNull(cursor, MailDBScheme.Sender.PROJECTION);
    }

    /**
     * Looks up the rows for one address in one folder. No limit or order is applied, and the
     * binder reads only the first row.
     */
    @NonNull
    public Cursor getSender(final int folderSN, final String fromAddress) {

        final Cursor cursor = getDatabase().query("Sender",
                MailDBScheme.Sender.PROJECTION,
                "senderFolderSN = ? AND senderFromAddress = ? ",
                new String[] { Integer.toString(folderSN), fromAddress },
                null,
                null,
                null);

        return MailDBUtil.getEmptyCursorIfNull(cursor, MailDBScheme.Sender.PROJECTION);
    }

    /**
     * Deletes the row of each listed sender, matched by folder and address, inside one
     * transaction. A sender with no matching row simply deletes nothing.
     */
    public void deleteSenderList(@NonNull final List<SenderData> senderList) {
        getDatabase().beginTransaction();
        try {

            for (final SenderData senderData : senderList) {
                getDatabase().delete("Sender",
                        "senderFolderSN = ? AND senderFromAddress = ?",
                        new String[] {
                                Integer.toString(senderData.getFolderSN()),
                                senderData.getFromEmail()
                        });
            }

            getDatabase().setTransactionSuccessful();
        } finally {
            getDatabase().endTransaction();
        }
    }

    /**
     * Given one page of remote senders in server order, walks the folder's local rows in the same
     * priority and time order and deletes local rows in that page's span whose address the page
     * lacks. Rows before the page's first address are skipped. If the first address never appears
     * locally, nothing is deleted. Returns the number of deleted rows, or 0 for an empty page.
     */
    public int trimDeletedSenders(final int folderSN, final int pageSize, @NonNull final List<SenderData> senderDataList) {

        if (Utils.isEmpty(senderDataList)) {
            return 0;
        }

        // Addresses of the page, used to test each local row for membership.
        final Set<String> remoteAddressSet = MailUtils.extractFromAddressSet(senderDataList);

        // The page boundaries in remote order. Local rows are matched against them by address
        // only.
        final String firstAddress = senderDataList.get(0).getFromEmail();
        final String lastAddress = senderDataList.get(senderDataList.size() - 1).getFromEmail();

        final List<String> trimAddressList = new ArrayList<>();

        final QueryParamBuilder queryParamBuilder = new QueryParamBuilder();

        queryParamBuilder.addCompareQueryparam("senderFolderSN", CompareQueryParam.CompareType.TYPE_EQUAL, folderSN);

        Cursor senderCursor = null;
        try {
            senderCursor = getDatabase().query("Sender",
                    MailDBScheme.Sender.PROJECTION,
                    queryParamBuilder.buildQueryParams(),
                    queryParamBuilder.buildQueryValues(),
                    null,
                    null,
                    "senderPriority DESC, senderLastReceivedTime DESC");

            boolean firstAddressFound = false;
            boolean lastAddressFound = false;
            // Starts at pageSize and drops by one for the first-address row and for each row after
            // it, so it counts how much of the page's span has been walked.
            int countToEnd = pageSize;
            while (MailDBUtil.moveToNext(senderCursor)) {

                final String address = senderCursor.getString(
                        senderCursor.getColumnIndex("senderFromAddress"));

                if (!firstAddressFound) {
                    if (StringUtils.equals(address, firstAddress)) {
                        firstAddressFound = true;

                        // A one-entry page has the same first and last address, so the last
                        // address is seen at once.
                        if (StringUtils.equals(address, lastAddress)) {
                            lastAddressFound = true;
                        }

                        --countToEnd;
                        continue;
                    } else {
                        // first address가 나타나기 이전의 데이터는 건너뜀
                        continue;
                    }
                } else {
                    // Example: with pageSize 3, remote page [A, C] and local order X, A, B, C, E,
                    // X is skipped and A brings the count to 2. B is not in the page, so it is
                    // collected and the count becomes 1. C sets lastAddressFound and brings the
                    // count to 0. At E the walk stops, so only B is deleted.
                    if (countToEnd == 0 && lastAddressFound) {
                        // 페이지 단위이므로 로컬 스토어에 페이지 개수보다 남아 있는 데이터는 삭제 대상이 아님
                        // 탐색을 더 이상 진행할 필요도 없지
                        break;
                    }
                }

                if (!remoteAddressSet.contains(address)) {
                    trimAddressList.add(address);
                }

                if (StringUtils.equals(address, lastAddress)) {
                    lastAddressFound = true;
                }

                --countToEnd;
            }

        } finally {
            MailDBUtil.closeSilently(senderCursor);
        }

        // All collected addresses of this folder are removed by one delete statement, whose
        // affected row count is returned.
        if (!Utils.isEmpty(trimAddressList)) {

            final QueryParamBuilder builder = new QueryParamBuilder();
            builder.addCompareQueryparam("senderFolderSN", CompareQueryParam.CompareType.TYPE_EQUAL, folderSN);
            builder.addContainsQueryparam("senderFromAddress",
                    true,
                    trimAddressList.toArray(new String[0]));

            return getDatabase().delete("Sender",
                    builder.buildQueryParams(),
                    builder.buildQueryValues());
        }

        return 0;
    }

    /**
     * Deletes every sender row of the folder and returns how many rows were removed.
     */
    public int trimAllSenders(final int folderSN) {
        final QueryParamBuilder queryParamBuilder = new QueryParamBuilder();
        queryParamBuilder.addCompareQueryparam("senderFolderSN", CompareQueryParam.CompareType.TYPE_EQUAL, folderSN);
        return getDatabase().delete("Sender",
                queryParamBuilder.buildQueryParams(),
                queryParamBuilder.buildQueryValues());
    }

    /**
     * Upserts each sender, matched by folder and address, in one transaction. It updates the row
     * with the update values first, and inserts with the insert values only when the update
     * matched no row.
     */
    public void insertOrUpdateSenderList(final List<SenderData> senderList) {
        getDatabase().beginTransaction();
        try {

            for (final SenderData senderData : senderList) {

                final int rowAffected = getDatabase().update("Sender",
                        senderData.getContentValuesForUpdate(),
                        "senderFolderSN= ? AND senderFromAddress = ? ",
                        new String[] { Integer.toString(senderData.getFolderSN()), senderData.getFromEmail() });

                if (rowAffected == 0) {
                    getDatabase().insert("Sender", null, senderData.getContentValuesForInsert());
                }
            }
            getDatabase().setTransactionSuccessful();
        } finally {
            getDatabase().endTransaction();
        }
    }

    /**
     * Overwrites only the unread count of one sender row. When no row matches, nothing is written
     * and no row is created.
     */
    public void updateSenderUnreadCount(final int folderSN, @NonNull final String fromAddress, final int unreadCount) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("senderUnreadMailCount", unreadCount);

        getDatabase().update("Sender",
                contentValues,
                "senderFolderSN = ? AND senderFromAddress = ?",
                new String[] { Integer.toString(folderSN), fromAddress });
    }

    /**
     * Applies recounted totals in one transaction. A sender whose total count is above zero gets
     * both counts rewritten, while a total of zero or less deletes its row.
     */
    public void updateOrDeleteSenderCountData(final Set<SenderData> senderDataSet) {
        getDatabase().beginTransaction();
        try {
            for (final SenderData senderData : senderDataSet) {

                if (senderData.getTotalCount() > 0) {
                    final ContentValues values = new ContentValues();

                    values.put("senderTotalMailCount", senderData.getTotalCount());
                    values.put("senderUnreadMailCount", senderData.getUnreadCount());

                    getDatabase().update("Sender",
                            values,
                            "senderFolderSN = ? AND senderFromAddress = ?",
                            new String[] {
                                    Integer.toString(senderData.getFolderSN()),
                                    senderData.getFromEmail()
                            });

                } else {
                    getDatabase().delete("Sender",
                            "senderFolderSN = ? AND senderFromAddress = ?",
                            new String[] {
                                    Integer.toString(senderData.getFolderSN()),
                                    senderData.getFromEmail()
                            });
                }
            }

            getDatabase().setTransactionSuccessful();
        } finally {
            getDatabase().endTransaction();
        }
    }

    /**
     * Rekeys each sender row to destFolder in one transaction, skipping null entries with a
     * warning. Example: moving sender S with total 3 and unread 1 into a folder that already holds
     * S with total 2 and unread 2 adds those counts into senderData and deletes the destination
     * row. The source row is then moved with total 5 and unread 3. The passed SenderData objects
     * are changed in place by this merge.
     */
    public void moveSenderData(@NonNull final List<SenderData> senderDataSet, final int destFolder) {

        final MailDatabase database = getDatabase();

        database.beginTransaction();
        try {

            for (final SenderData senderData : senderDataSet) {

                if (senderData == null) {
                    NLog.w("SenderListLocalStore:moveSenderData senderData is null");
                    continue;
                }

                // The binder returns null when the destination folder has no row for this address,
                // and in that case the counts are left as they are.
                final SenderData destSender = SenderListLocalStoreModelBinder.of(this).getSender(
                        destFolder, senderData.getFromEmail());

                if (destSender != null) {

                    // 대상 폴더에 같은 발신자가 있으면 개수를 합치고 기존 행은 삭제한다.
                    senderData.increaseTotalCount(destSender.getTotalCount());
                    senderData.increaseUnreadCount(destSender.getUnreadCount());

                    // Removing the destination row before the update keeps the update from leaving
                    // two rows with the same folder and address.
                    database.delete("Sender",
                            "senderFolderSN = ? AND senderFromAddress = ?",
                            new String[] {
                                    Integer.toString(destSender.getFolderSN()),
                                    destSender.getFromEmail() });
                }

                final ContentValues cv = new ContentValues();
                cv.put("senderFolderSN", destFolder);
                cv.put("senderTotalMailCount", senderData.getTotalCount());
                cv.put("senderUnreadMailCount", senderData.getUnreadCount());

                // The row is matched on the source folder still held in senderData, because only
                // the ContentValues carry the new folder.
                database.update("Sender",
                        cv,
                        "senderFolderSN = ? AND senderFromAddress = ?",
                        new String[] {
                                Integer.toString(senderData.getFolderSN()),
                                senderData.getFromEmail()
                        });
            }

            database.setTransactionSuccessful();

        } finally {
            database.endTransaction();
        }
    }

    /**
     * Sums senderTotalMailCount over the folder's rows, limited to the given addresses when the
     * set is non-empty; an empty set sums the whole folder. For addresses {a, b}, the clause
     * becomes senderFolderSN = ? AND senderFromAddress IN (?, ?) with the values [folderSN, a, b].
     * The value array is sized 1 plus the set size to match the placeholders.
     */
    public int getTotalMailCount(final int folderSN, @NonNull final Set<String> senderAddressSet) {
        String whereStr = "senderFolderSN = ?";
        String[] whereStrValues = new String[1 + senderAddressSet.size()];

        int currentIndex = 0;
        whereStrValues[currentIndex++] = Integer.toString(folderSN);

        if (senderAddressSet.size() > 0) {

            int whereConditionCount = 0;

            whereStr += " AND senderFromAddress IN (";
            for (String address : senderAddressSet) {

                whereStr += "?";

                // A separator follows every placeholder except the last, found by comparing the
                // running count with the set size.
                if (++whereConditionCount != senderAddressSet.size()) {
                    whereStr += ", ";
                }
                whereStrValues[currentIndex++] = address;
            }
            whereStr += ")";
        }

        Cursor cursor = null;
        try {
            cursor = getDatabase().query("Sender",
                    new String[] { "SUM(senderTotalMailCount) AS totalMailCount" },
                    whereStr,
                    whereStrValues, null, null, null);

            // Returns 0 when the cursor has no first row.
            if (!MailDBUtil.moveToFirst(cursor)) {
                return 0;
            }

            return cursor.getInt(0);
        } finally {
            MailDBUtil.closeSilently(cursor);
        }
    }
}
