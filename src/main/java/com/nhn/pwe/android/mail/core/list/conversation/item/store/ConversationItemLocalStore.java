/*
 * Keeps conversation items in the local Mail table in step with the server. It builds a query
 * joining Mail to Folder on folderSN that returns each mail's basic columns plus its folder name,
 * newest mailSN first. It writes a batch of mail headers as update-or-insert inside one
 * transaction. It also stamps thread totals onto the rows that match a sync's folder and filter.
 * All database access goes through getDatabase(), inherited from MailListLocalStore.
 */
package com.nhn.pwe.android.mail.core.list.conversation.item.store;

import android.content.ContentValues;

import com.nhn.pwe.android.mail.core.common.database.DatabaseSelector;
import com.nhn.pwe.android.mail.core.common.database.MailDBScheme;
import com.nhn.pwe.android.mail.core.common.database.MailDatabase;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.database.util.QueryParamBuilder;
import com.nhn.pwe.android.mail.core.common.service.login.AccountService;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.list.common.MailQueryHelper;
import com.nhn.pwe.android.mail.core.list.common.QueryParamBuilderFactory;
import com.nhn.pwe.android.mail.core.list.mail.model.MailHeaderRawData;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;

import java.util.List;

public class ConversationItemLocalStore extends MailListLocalStore {

    public ConversationItemLocalStore(DatabaseSelector databaseSelector, AccountService accountService) {
        super(databaseSelector, accountService);
    }

    public MailQueryHelper getConversationItemListQueryHelper() {
        // The two tables share column names after the join, so each basic column is prefixed with
        // "Mail" and Folder.folderName is appended as one extra column.
        String queryTable =
                MailDBUtil.getInnerJoinTableSting("Mail", "Folder", "folderSN");
        String[] queryProjection =
                MailDBUtil.addTableNameToProjection("Mail", MailDBScheme.Mail.PROJECTION_BASIC_DATA);
        queryProjection =
                MailDBUtil.addColumnToProjection(
                        queryProjection,
                        MailDBUtil.addTableNameToColumn("Folder", "folderName"));

        return MailQueryHelper.create()
                .select(queryProjection)
                .from(queryTable)
                .where(QueryParamBuilderFactory.getConversationItemQueryBuilder())
                .orderBy("mailSN")
                .descending();
    }

    @Override
    public void insertOrUpdateMailList(List<MailHeaderRawData> mailList, boolean isOnline) {
        MailDatabase database = getDatabase();
        try {
            database.beginTransaction();

            for (MailHeaderRawData data : mailList) {
                if (updateMailStatus(data, true, false, isOnline) == 0) {
                    database.insert("Mail", null, data.getContentValuesForInsert());
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns how many rows were updated. The selection starts from the folder and list filter,
     * then syncInfo narrows it further. Every matching row gets the same threadCount and
     * unreadCount, so zero matches leaves the table untouched.
     */
    public int updateConversationCount(SyncInfo syncInfo, int threadCount, int unreadCount) {
        QueryParamBuilder queryParamBuilder =
                getMailBasicDataListQueryParamBuilder(
                        syncInfo.getFolderSN(), syncInfo.getListFilter());
        syncInfo.appendFullSelection(queryParamBuilder);

        ContentValues cv = new ContentValues();
        cv.put("threadTotalCount", threadCount);
        cv.put("threadUnreadCount", unreadCount);

        MailDatabase database = getDatabase();
        return database.update(
                "Mail",
                cv,
                queryParamBuilder.buildQueryParams(),
                queryParamBuilder.buildQueryValues());
    }
}
