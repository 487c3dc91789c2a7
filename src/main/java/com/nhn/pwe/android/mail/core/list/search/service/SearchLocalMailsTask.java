/*
 * Background task that searches the local database for mails and name cards matching the search
 * criteria and returns both as a pair. If the criteria carry an all-fields keyword, that one
 * keyword drives both queries. Otherwise the sender keyword, one recipient keyword, one body
 * keyword and the attachment flag are used. Either way it copies the incoming SyncInfo, marks the
 * copy as not remotely synced, optionally advances it to the next range, appends the query's where
 * clause, and wraps the resulting cursor together with that copy.
 */
package com.nhn.pwe.android.mail.core.list.search.service;

import android.database.Cursor;
import android.util.Pair;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.common.utils.LoggingUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.list.common.MailQueryHelper;
import com.nhn.pwe.android.mail.core.list.mail.model.MailSyncCursorData;
import com.nhn.pwe.android.mail.core.list.search.model.NameCard;
import com.nhn.pwe.android.mail.core.list.search.model.SearchHistoryModel;
import com.nhn.pwe.android.mail.core.list.search.store.MailSearchLocalStore;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * The result pairs the matched name cards with a cursor over the matched mails.
 */
public class SearchLocalMailsTask extends MailTask<Void, Void, Pair<List<NameCard>, MailSyncCursorData>> {

    private MailSearchLocalStore searchLocalStore;
    private SearchHistoryModel.SearchHistoryDataElements searchData;

    private SyncInfo syncInfo;
    /**
     * When true, the SyncInfo copy is moved to the next range before querying.
     */
    private boolean moveToNextRange;

    public SearchLocalMailsTask(MailSearchLocalStore searchLocalStore, SearchHistoryModel.SearchHistoryDataElements searchData,
                                SyncInfo syncInfo, boolean moveToNextRange) {
        this.searchLocalStore = searchLocalStore;
        this.searchData = searchData;

        this.syncInfo = syncInfo;
        this.moveToNextRange = moveToNextRange;
    }

    @Override
    protected Pair<List<NameCard>, MailSyncCursorData> doTaskInBackground(Void... params) throws MailException {
        // A non-empty all keyword wins over every detail field. For example, all "kim" with from
        // "lee" runs searchAll with "kim" only.
        return (StringUtils.isNotEmpty(searchData.getAllKeyword())) ? searchAll(searchData) : searchDetail(searchData);
    }

    private Pair<List<NameCard>, MailSyncCursorData> searchAll(SearchHistoryModel.SearchHistoryDataElements searchData) throws MailException {
        Set<String> vipAddressSet = searchLocalStore.searchVipAddress();
        MailQueryHelper mailQueryHelper = searchLocalStore.getSearchListQueryHelper(searchData.getAllKeyword(), false);

        // Range changes below go to the object returned by copy(), not to the syncInfo field.
        SyncInfo newSyncInfo = syncInfo.copy();
        newSyncInfo.setRemotelySynced(false);
        // The range is moved only when moveToNextRange is set; otherwise the copied range is used
        // as is.
        if (moveToNextRange) {
            newSyncInfo.moveToNextRange(searchLocalStore.getDatabase(), mailQueryHelper);
        }
        // Appended after any range move, so the stored selection matches the query being run.
        newSyncInfo.appendFullSelection(mailQueryHelper.getWhere());

        NLog.d("MailSync", "[REQ][LOCAL-LOAD] : TID: %1$d, RANGE: %2$s", getTaskId(), newSyncInfo.dump().toString());
        NLog.d("MailSync", "[REQ][LOCAL-LOAD] : QUERY: %1$s ", mailQueryHelper.dump());

        // The cursor is not closed here; it is handed to the caller inside MailSyncCursorData.
        Cursor searchedMailCursor = mailQueryHelper.query(searchLocalStore.getDatabase());
        List<NameCard> searchedNameCardList = searchLocalStore.searchNameCards(searchData.getAllKeyword(), vipAddressSet);

        NLog.d("MailSync", "[RES][LOCAL-LOAD] : TID: %1$d, CursorDataCount: %2$d",
                getTaskId(), MailDBUtil.getCount(searchedMailCursor));
        LoggingUtils.logMailSNList("MailSync", searchedMailCursor);

        // Passes 0 in the slot where the sender task passes an unread count.
        return new Pair<>(searchedNameCardList, new MailSyncCursorData(searchedMailCursor, 0, newSyncInfo));
    }

    private Pair<List<NameCard>, MailSyncCursorData> searchDetail(SearchHistoryModel.SearchHistoryDataElements searchData) throws MailException {
        Set<String> vipAddressSet = searchLocalStore.searchVipAddress();
        // Detail search combines the from keyword, one to-type keyword, one body-type keyword and
        // the attachment flag.
        MailQueryHelper mailQueryHelper = searchLocalStore.getSearchListQueryHelper(searchData.getFromKeyword(),
                getToKeyword(searchData), getBodyKeyword(searchData), searchData.isHasAttach());

        SyncInfo newSyncInfo = syncInfo.copy();
        newSyncInfo.setRemotelySynced(false);
        if (moveToNextRange) {
            newSyncInfo.moveToNextRange(searchLocalStore.getDatabase(), mailQueryHelper);
        }
        newSyncInfo.appendFullSelection(mailQueryHelper.getWhere());

        NLog.d("MailSync", "[REQ][LOCAL-LOAD] : TID: %1$d, RANGE: %2$s", getTaskId(), newSyncInfo.dump().toString());
        NLog.d("MailSync", "[REQ][LOCAL-LOAD] : QUERY: %1$s ", mailQueryHelper.dump());

        Cursor searchedMailCursor = mailQueryHelper.query(searchLocalStore.getDatabase());
        // Name cards are matched only on the from and to keywords; body keywords and the
        // attachment flag do not affect them.
        List<NameCard> searchedNameCardList =
                searchLocalStore.searchDetailNameCards(searchData.getFromKeyword(), getToKeyword(searchData), vipAddressSet);

        NLog.d("MailSync", "[RES][LOCAL-LOAD] : TID: %1$d, CursorDataCount: %2$d",
                getTaskId(), MailDBUtil.getCount(searchedMailCursor));
        LoggingUtils.logMailSNList("MailSync", searchedMailCursor);

        return new Pair<>(searchedNameCardList, new MailSyncCursorData(searchedMailCursor, 0, newSyncInfo));
    }

    /**
     * Picks one recipient keyword, to-and-cc first and then to, and returns an empty string when
     * both are empty. For example, an empty to-and-cc with to "park" gives "park".
     */
    private String getToKeyword(SearchHistoryModel.SearchHistoryDataElements searchData) {
        String toTypeKeyword = "";
        if (!StringUtils.isEmpty(searchData.getToAndCcKeyword())) {
            toTypeKeyword = searchData.getToAndCcKeyword();
        } else if (!StringUtils.isEmpty(searchData.getToKeyword())) {
            toTypeKeyword = searchData.getToKeyword();
        }

        return toTypeKeyword;
    }

    /**
     * Returns the first non-empty value of six keywords in a fixed order: subject-body-attach,
     * subject-body, subject, body, attach, all. It returns an empty string if every one is empty.
     * For example, subject "report" with body "q3" gives "report", so "q3" is ignored.
     */
    private String getBodyKeyword(SearchHistoryModel.SearchHistoryDataElements searchData) {
        String bodyTypeKeyword = "";
        if (!StringUtils.isEmpty(searchData.getSubjectBodyAttachKeyword())) {
            bodyTypeKeyword = searchData.getSubjectBodyAttachKeyword();
        } else if (!StringUtils.isEmpty(searchData.getSubjectBodyKeyword())) {
            bodyTypeKeyword = searchData.getSubjectBodyKeyword();
        } else if (!StringUtils.isEmpty(searchData.getSubjectKeyword())) {
            bodyTypeKeyword = searchData.getSubjectKeyword();
        } else if (!StringUtils.isEmpty(searchData.getBodyKeyword())) {
            bodyTypeKeyword = searchData.getBodyKeyword();
        } else if (!StringUtils.isEmpty(searchData.getAttachKeyword())) {
            bodyTypeKeyword = searchData.getAttachKeyword();
        } else if (!StringUtils.isEmpty(searchData.getAllKeyword())) {
            bodyTypeKeyword = searchData.getAllKeyword();
        }

        return bodyTypeKeyword;
    }
}
