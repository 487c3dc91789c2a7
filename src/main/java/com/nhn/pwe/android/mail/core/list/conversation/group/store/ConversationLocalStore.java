/*
 * Keeps the local database copy of conversation (thread) data: it builds the grouped list query
 * for a folder, finds the newest stored mail of a thread, saves fetched headers, and writes
 * per-thread counts. Mail rows are joined with Folder on folderSN so that each row also carries
 * its folder name. Count updates write the same total and unread values onto every Mail row that
 * shares a threadId. Read, flag and move changes go through the inherited pendingLocalStore: the
 * status entries for the given ids are loaded, changed in memory, then written back as one list.
 */
package com.nhn.pwe.android.mail.core.list.conversation.group.store;

import android.content.ContentValues;
import android.database.Cursor;

import com.nhn.pwe.android.mail.core.common.database.DatabaseSelector;
import com.nhn.pwe.android.mail.core.common.database.MailDBScheme;
import com.nhn.pwe.android.mail.core.common.database.MailDatabase;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.database.util.QueryParamBuilder;
import com.nhn.pwe.android.mail.core.common.service.login.AccountService;
import com.nhn.pwe.android.mail.core.list.common.MailQueryHelper;
import com.nhn.pwe.android.mail.core.list.common.QueryParamBuilderFactory;
import com.nhn.pwe.android.mail.core.list.conversation.group.service.countupdater.ConversationGroupCountData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailHeaderRawData;
import com.nhn.pwe.android.mail.core.list.mail.model.StatusInformation;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConversationLocalStore extends MailListLocalStore {

    public ConversationLocalStore(DatabaseSelector databaseSelector, AccountService accountService) {
        super(databaseSelector, accountService);
    }

    public QueryParamBuilder getConversationGroupListQueryParamBuilder(int folderSN) {
        return QueryParamBuilderFactory.getConversationGroupQueryBuilder(folderSN);
    }

    /**
     * Builds, without running it, the query for a folder's conversation list: the Mail columns
     * plus Folder.folderName, filtered by the folder's parameter builder, one row per threadId,
     * ordered by receivedTime with the newest first.
     */
    public MailQueryHelper getConversationGroupListQueryHelper(int folderSN) {
        String queryTable =
                MailDBUtil.getInnerJoinTableSting("Mail",
                        "Folder", "folderSN");

        // Mail columns are prefixed with their table name because both joined tables have a
        // folderSN column.
        String[] queryProjection =
                MailDBUtil.addTableNameToProjection("Mail",
                        MailDBScheme.Mail.PROJECTION_CONVERSATION_GROUP_DATA);

        queryProjection =
                MailDBUtil.addColumnToProjection(queryProjection, MailDBUtil.addTableNameToColumn(
                        "Folder", "folderName"));

        QueryParamBuilder mailListQueryBuilder = getConversationGroupListQueryParamBuilder(folderSN);

        MailQueryHelper mailQueryHelper =
                MailQueryHelper.create().select(queryProjection).from(queryTable).where(mailListQueryBuilder)
                        .groupBy("threadId").orderBy("receivedTime")
                        .descending();

        return mailQueryHelper;
    }

    /**
     * Returns at most one row, the mail of the thread with the latest receivedTime. When nothing
     * matches, it returns an empty cursor with the same columns instead of null, so callers need
     * no null check.
     */
    public Cursor queryRecentMailBasicData(String threadId) {
        String queryTable =
                MailDBUtil.getInnerJoinTableSting("Mail",
                        "Folder", "folderSN");

        String[] queryProjection =
                MailDBUtil.addTableNameToProjection("Mail",
                        MailDBScheme.Mail.PROJECTION_BASIC_DATA);

        queryProjection =
                MailDBUtil.addColumnToProjection(queryProjection, MailDBUtil.addTableNameToColumn(
                        "Folder", "folderName"));

        String selection = "threadId=?";

        Cursor cursor =
                getDatabase().query(queryTable, queryProjection, selection, new String[] {threadId}, null, null,
                        "receivedTime DESC",
                        MailDBUtil.visibleLimitToQueryString(1));

        return MailDBUtil.getEmptyCursorIfNull(cursor, queryProjection);
    }

    /**
     * <PRE>
     * 받아온 메일 데이타들을 DB에 업데이트 또는 삽입한다.
     * 1. 이미 메일이 저장되어있는지 업데이트를 먼저 한번 해본다.
     * 2. 메일이 없어서 업데이트가 되지 않으면 (count == 0) 데이터를 삽입한다.
     * </PRE>
     *
     * @param mailList
     *            메일 데이타들
     */
    @Override
    public void insertOrUpdateMailList(List<MailHeaderRawData> mailList, boolean includeReadStatus) {
        // All rows are written in one transaction. It is marked successful only after every entry
        // has been handled. If an exception is thrown, setTransactionSuccessful is skipped and
        // endTransaction still runs.
        MailDatabase db = getDatabase();

        db.beginTransaction();
        try {
            for (MailHeaderRawData mail : mailList) {
                // A null entry is skipped rather than failing the whole batch.
                if (mail == null) {
                    continue;
                }

                // An update count of zero means no stored row matched this mail, so the mail is
                // inserted as a new row. A nonzero count skips the insert, which keeps one row per
                // mail.
                int updateCount = updateMailStatus(mail, true, true, includeReadStatus);
                if (updateCount == 0) {
                    ContentValues values = mail.getContentValuesForInsert();
                    db.insert("Mail", null, values);
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 메일의 쓰레드 카운트를 업데이트한다.
     * */
    public void updateConversationCount(Collection<ConversationGroupCountData> countDataList) {
        MailDatabase db = getDatabase();

        try {
            db.beginTransaction();

            // Each entry overwrites threadTotalCount and threadUnreadCount on every Mail row with
            // its threadId. If two entries share a threadId, the later one wins.
            for (ConversationGroupCountData countData : countDataList) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("threadTotalCount", countData.totalCount);
                contentValues.put("threadUnreadCount", countData.unreadCount);

                db.update("Mail", contentValues,
                        "threadId = ?", new String[] {countData.threadId});
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateConversationCountByHeader(Collection<MailHeaderRawData> headerDataList) {
        MailDatabase db = getDatabase();

        // Tracks the threads already written, so only the first header of each thread sets its
        // counts and later headers for the same thread are ignored.
        Set<String> processedThreadIdSet = new HashSet<String>();

        try {
            db.beginTransaction();

            for (MailHeaderRawData headerData : headerDataList) {
                if (processedThreadIdSet.contains(headerData.getThreadId())) {
                    continue;
                }
                ContentValues contentValues = new ContentValues();
                // Negative counts from the header are stored as 0: a total of -1 becomes 0, while
                // 5 stays 5.
                contentValues.put("threadTotalCount", (headerData.getThreadTotalCount() < 0) ? 0 : headerData.getThreadTotalCount());
                contentValues.put("threadUnreadCount", (headerData.getThreadUnreadCount() < 0) ? 0 : headerData.getThreadUnreadCount());

                db.update("Mail", contentValues, "threadId = ?",
                        new String[] {headerData.getThreadId()});
                processedThreadIdSet.add(headerData.getThreadId());
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateConversationReadStatus(Set<String> checkedIdList, boolean read) {
        // Only the ids for which pendingLocalStore returns an entry are changed. The whole list is
        // written back in one call after every entry has been updated in memory.
        List<StatusInformation> statusInformationList = pendingLocalStore.getStatusInformations(checkedIdList);

        for (StatusInformation statusInformation : statusInformationList) {
            if (read) {
                statusInformation.updateToRead(false);
            } else {
                statusInformation.updateToUnread(false);
            }
        }

        pendingLocalStore.updateStatusInformations(statusInformationList);
    }

    public void updateConversationFlaggedStatus(Set<String> checkedIdList, boolean flaged) {
        // Follows the same load, change and write-back order as the read status update, but sets
        // the flagged state.
        List<StatusInformation> statusInformationList = pendingLocalStore.getStatusInformations(checkedIdList);

        for (StatusInformation statusInformation : statusInformationList) {
            if (flaged) {
                statusInformation.updateToFlagged(false);
            } else {
                statusInformation.updateToUnflagged(false);
            }
        }

        pendingLocalStore.updateStatusInformations(statusInformationList);
    }

    /**
     * Same pattern, moving each loaded entry to destFolder. The threads' folder moves too, as the
     * group list of a folder also shows the mails whose threadFolderSN names it.
     */
    public void moveConversation(Set<String> checkedIdList, int destFolder) {
        List<StatusInformation> statusInformationList = pendingLocalStore.getStatusInformations(checkedIdList);

        for (StatusInformation sni : statusInformationList) {
            sni.moveTo(destFolder, false);
        }

        pendingLocalStore.updateStatusInformations(statusInformationList);

        // The same ids are used here as threadId values, with one direct update per id, and the
        // updates run after the status entries have been written back.
        ContentValues contentValues = new ContentValues();
        contentValues.put("threadFolderSN", destFolder);
        for (String threadId : checkedIdList) {
            getDatabase().update("Mail", contentValues, "threadId = ?", new String[] {threadId});
        }
    }
}
