/*
 * Runs a mail search against the server, hands the returned mails to the search synchronizer, then
 * queries the local database with a matching filter and returns the resulting cursor together with
 * matching name cards. doTaskInBackground picks one of two paths. The simple path runs when an all
 * or match keyword is set; otherwise a detail path builds a remote request from per-field
 * keywords. Both paths follow the same order: copy the sync range, call the server, validate,
 * synchronize, append the local WHERE clause to the copied range, query locally, then look up name
 * cards.
 */
package com.nhn.pwe.android.mail.core.list.search.service;

import android.database.Cursor;
import android.util.Pair;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.exception.ServerException;
import com.nhn.pwe.android.mail.core.common.service.sync.MailSynchronizerFactory;
import com.nhn.pwe.android.mail.core.common.service.sync.RemoteModelValidator;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.common.service.sync.Synchronizable;
import com.nhn.pwe.android.mail.core.common.utils.LoggingUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.list.common.MailQueryHelper;
import com.nhn.pwe.android.mail.core.list.mail.model.MailListModel;
import com.nhn.pwe.android.mail.core.list.mail.model.MailSyncCursorData;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListRemoteStore;
import com.nhn.pwe.android.mail.core.list.search.model.NameCard;
import com.nhn.pwe.android.mail.core.list.search.model.SearchHistoryModel.SearchHistoryDataElements;
import com.nhn.pwe.android.mail.core.list.search.store.MailSearchLocalStore;
import com.nhn.pwe.android.mail.core.list.search.store.MailSearchRemoteStore;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SearchRemoteMailsTask extends MailTask<Void, Void, Pair<List<NameCard>, MailSyncCursorData>> {
    /**
     * Condition codes passed to the remote store. ALLTYPE_CONDITION and TOTYPE_CONDITION_TOCC both
     * hold 0, but each is used only in its own argument position.
     */
    private static int ALLTYPE_CONDITION = 0;
    private static int TOTYPE_CONDITION_TOCC = 0;
    private static int TOTYPE_CONDITION_TO = 1;
    private static int BODYTYPE_CONDITION_SUBJECT_BODY = 1;
    private static int BODYTYPE_CONDITION_SUBJECT = 2;
    private static int BODYTYPE_CONDITION_BODY = 3;
    private static int BODYTYPE_CONDITION_ATTACH = 4;
    private static int BODYTYPE_CONDITION_ALL = 5;

    private MailSearchLocalStore searchLocalStore;
    private MailSearchRemoteStore searchRemoteStore;
    /**
     * The synchronizer is taken from MailSynchronizerFactory in the constructor rather than
     * injected, so every instance uses the factory's search synchronizer.
     */
    private Synchronizable synchroizer;
    private SearchHistoryDataElements searchData;
    private SyncInfo syncInfo;
    /**
     * When true, the copied SyncInfo is advanced to its next range before the request, which is
     * how a follow-up page of the same search is requested.
     */
    private boolean moveToNextRange;

    public SearchRemoteMailsTask(
            MailSearchLocalStore searchLocalStore, MailSearchRemoteStore remoteStore,
            SearchHistoryDataElements searchData, SyncInfo syncInfo, boolean moveToNextRange) {
        this.searchLocalStore = searchLocalStore;
        this.searchRemoteStore = remoteStore;
        this.synchroizer = MailSynchronizerFactory.getSearchSynchronizer();
        this.searchData = searchData;
        this.syncInfo = syncInfo;

        this.moveToNextRange = moveToNextRange;
    }

    /**
     * Keyword precedence: a non-empty all keyword or match keyword sends the search down the
     * simple path, even if detail fields are also filled. For example, an empty all keyword with
     * match keyword "abc" still takes searchAll.
     */
    @Override
    protected Pair<List<NameCard>, MailSyncCursorData> doTaskInBackground(Void... params) throws MailException {
        return StringUtils.isNotEmpty(searchData.getAllKeyword()) || StringUtils.isNotEmpty(searchData.getMatchKeyword()) ? searchAll(searchData)
                : searchDetail(searchData);
    }

    private Pair<List<NameCard>, MailSyncCursorData> searchAll(SearchHistoryDataElements searchData) throws MailException {

        // The range move, the result range and the WHERE clause are all applied to newSyncInfo,
        // which is what the caller gets back in MailSyncCursorData. The synchronizer, by contrast,
        // receives the field syncInfo.
        final SyncInfo newSyncInfo = syncInfo.copy();
        newSyncInfo.setRemotelySynced(true);
        if (moveToNextRange) {
            newSyncInfo.moveToNextRange();
        }

        // The local filter is built from getAllKeyword alone, while the remote request and the
        // name-card lookup below use getAllOrMatchKeyword.
        MailQueryHelper mailQueryHelper = searchLocalStore.getSearchListQueryHelper(searchData.getAllKeyword(), false);

        // The remote store takes the history flag as the text "true" or "false", not as a boolean.
        final String registerHistory;
        if (searchData.isRegisterHistory()) {
            registerHistory = "true";
        } else {
            registerHistory = "false";
        }

        String searchKeyword = searchData.getAllOrMatchKeyword();
        NLog.d("MailSync", "[REQ][REMOTE-LOAD] : TID: %1$d, Range: %2$s", getTaskId(), newSyncInfo.dump().toString());

        MailListModel remoteMailListModel = searchRemoteStore.searchMails(-1, "all",
                searchKeyword, ALLTYPE_CONDITION, 1, 1, 0,
                registerHistory, MailListRemoteStore.ListPreviewMode.PREVIEW_MODE_BODY_ATTACH, newSyncInfo);

        // A null model stops the task with a ServerException before anything is synchronized or
        // queried locally.
        if (remoteMailListModel == null) {
            throw new ServerException("Result mail data list is null");
        }

        NLog.d("MailSync", "[RES][REMOTE-LOAD] : TID: %1$d, Result: %2$s, ServerTotalCount: %3$d ServerUnreadCount: %4$d",
               getTaskId(), remoteMailListModel.getResult(), remoteMailListModel.getTotalCount(), remoteMailListModel.getUnreadCount());

        // In this path validation is called before the result is applied to the range or passed to
        // the synchronizer.
        RemoteModelValidator.validateSearchedMail(remoteMailListModel, searchKeyword);

        LoggingUtils.logMailSNList("MailSync", remoteMailListModel.getMailDataList());

        newSyncInfo.applyResultToRange(remoteMailListModel);

        NLog.d("MailSync", "[SYNC][Mail] START : TID: %1$d, FolderSN: %2$d, Synchronizer : %3$s",
               getTaskId(), newSyncInfo.getFolderSN(), synchroizer.getClass().getSimpleName());

        // Synchronization finishes before the local query runs, so the cursor is read only after
        // the synchronizer has handled the remote mail list.
        synchroizer.synchronize(syncInfo, remoteMailListModel.getTotalCount(), remoteMailListModel.getMailDataList());

        NLog.d("MailSync", "[SYNC][Mail] DONE : TID: %1$d", getTaskId());

        NLog.d("MailSync", "[REQ][LOCAL-LOAD] : TID: %1$d, RANGE: %2$s", getTaskId(), newSyncInfo.dump().toString());
        // Stores the same WHERE clause the cursor uses on newSyncInfo, so later loads of this
        // range can apply the identical filter.
        newSyncInfo.appendFullSelection(mailQueryHelper.getWhere());
        NLog.d("MailSync", "[RES][LOCAL-LOAD] : QUERY : " + mailQueryHelper.dump());

        // The cursor is not closed here; it is handed to the caller inside MailSyncCursorData,
        // which then owns it.
        Cursor searchedMailCursor = mailQueryHelper.query(searchLocalStore.getDatabase());

        NLog.d("MailSync", "[RES][LOCAL-LOAD] : TID: %1$d, CursorDataCount: %2$d ",
               getTaskId(), MailDBUtil.getCount(searchedMailCursor));
        LoggingUtils.logMailSNList("MailSync", searchedMailCursor);
        // The name cards are matched against the same keyword sent to the server, using the VIP
        // address data from the local store.
        List<NameCard> searchedNameCardList = searchLocalStore.searchNameCards(searchKeyword,
                                                                        searchLocalStore.searchVipAddress());

        return new Pair<>(searchedNameCardList, new MailSyncCursorData(searchedMailCursor, 0, newSyncInfo));
    }

    /**
     * Used when neither an all keyword nor a match keyword is set. It reduces the detail fields to
     * one recipient keyword with its condition and one content keyword with its condition, and
     * adds the sender keyword and the attachment flag.
     */
    private Pair<List<NameCard>, MailSyncCursorData> searchDetail(SearchHistoryDataElements searchData) throws MailException {

        final SyncInfo newSyncInfo = syncInfo.copy();
        newSyncInfo.setRemotelySynced(true);
        if (moveToNextRange) {
            newSyncInfo.moveToNextRange();
        }

        final String registerHistory;
        if (searchData.isRegisterHistory()) {
            registerHistory = "true";
        } else {
            registerHistory = "false";
        }

        String fromSearchKeyword = searchData.getFromKeyword();
        String toTypeKeyword = getToKeyword(searchData);
        int toTypeCondition = getToCondition(searchData);
        String bodyTypeKeyword = getBodyKeyword(searchData);
        int bodyTypeCondition = getBodyCondition(searchData);

        // The local filter uses the same sender, recipient and content keywords as the remote
        // request, plus the attachment flag, so the cursor and the server result describe the same
        // search.
        MailQueryHelper mailQueryHelper = searchLocalStore.getSearchListQueryHelper(fromSearchKeyword, toTypeKeyword,
                                                                                    bodyTypeKeyword, searchData.isHasAttach());

        NLog.d("MailSync", "[REQ][REMOTE-LOAD] : TID: %1$d, Range: %2$s", getTaskId(), newSyncInfo.dump().toString());
        // The attachment flag selects the "attach" or "all" type argument. Empty keywords are sent
        // as empty strings, as returned by the helper methods.
        MailListModel remoteMailListModel = searchRemoteStore.searchDetailMails(-1,
                searchData.isHasAttach() ? "attach" : "all",
                bodyTypeKeyword, bodyTypeCondition, toTypeKeyword, toTypeCondition,
                fromSearchKeyword, 1, 1, 0,
                registerHistory, MailListRemoteStore.ListPreviewMode.PREVIEW_MODE_BODY_ATTACH, newSyncInfo);

        if (remoteMailListModel == null) {
            throw new ServerException("Result mail data list is null");
        }
        NLog.d("MailSync", "[RES][REMOTE-LOAD] : TID: %1$d, Result: %2$s, ServerTotalCount: %3$d ServerUnreadCount: %4$d",
               getTaskId(), remoteMailListModel.getResult(), remoteMailListModel.getTotalCount(), remoteMailListModel.getUnreadCount());
        LoggingUtils.logMailSNList("MailSync", remoteMailListModel.getMailDataList());
        // Unlike searchAll, this path applies the result to the range before calling the
        // validator.
        newSyncInfo.applyResultToRange(remoteMailListModel);

        RemoteModelValidator.validateDetailSearchedMail(remoteMailListModel, toTypeKeyword, bodyTypeKeyword);

        NLog.d("MailSync", "[SYNC][Mail] START : TID: %1$d, FolderSN: %2$d, Synchronizer : %3$s",
               getTaskId(), newSyncInfo.getFolderSN(), synchroizer.getClass().getSimpleName());
        synchroizer.synchronize(syncInfo, remoteMailListModel.getTotalCount(), remoteMailListModel.getMailDataList());
        NLog.d("MailSync", "[SYNC][Mail] DONE : TID: %1$d", getTaskId());

        NLog.d("MailSync", "[REQ][LOCAL-LOAD] : TID: %1$d, RANGE: %2$s", getTaskId(), newSyncInfo.dump().toString());
        newSyncInfo.appendFullSelection(mailQueryHelper.getWhere());
        NLog.d("MailSync", "[RES][LOCAL-LOAD] : QUERY : " + mailQueryHelper.dump());

        Cursor searchedMailCursor = mailQueryHelper.query(searchLocalStore.getDatabase());
        NLog.d("MailSync", "[RES][LOCAL-LOAD] : TID: %1$d, CursorDataCount: %2$d ",
                getTaskId(), MailDBUtil.getCount(searchedMailCursor));
        LoggingUtils.logMailSNList("MailSync", searchedMailCursor);

        // Name cards here are matched only on the sender and recipient keywords; the content
        // keyword plays no part.
        List<NameCard> searchedNameCardList = searchLocalStore.searchDetailNameCards(fromSearchKeyword, toTypeKeyword,
                                                                                     searchLocalStore.searchVipAddress());

        return new Pair<>(searchedNameCardList, new MailSyncCursorData(searchedMailCursor, 0, newSyncInfo));
    }

    /**
     * getToAndCcKeyword wins over getToKeyword. With an empty to-and-cc keyword and to keyword
     * "abc", the result is "abc"; with both empty, the result is "". This check order must stay in
     * step with getToCondition.
     */
    private String getToKeyword(final SearchHistoryDataElements searchData) {
        String toTypeKeyword = "";
        if (StringUtils.isNotEmpty(searchData.getToAndCcKeyword())) {
            toTypeKeyword = searchData.getToAndCcKeyword();
        } else if (StringUtils.isNotEmpty(searchData.getToKeyword())) {
            toTypeKeyword = searchData.getToKeyword();
        }
        return toTypeKeyword;
    }

    /**
     * Mirrors getToKeyword's precedence. To-and-cc set gives TOTYPE_CONDITION_TOCC; only to set
     * gives TOTYPE_CONDITION_TO. Neither set also falls back to TOTYPE_CONDITION_TOCC, paired with
     * an empty keyword.
     */
    private int getToCondition(final SearchHistoryDataElements searchData) {
        int toTypeCondition = TOTYPE_CONDITION_TOCC;
        if (StringUtils.isNotEmpty(searchData.getToAndCcKeyword())) {
            toTypeCondition = TOTYPE_CONDITION_TOCC;
        } else if (StringUtils.isNotEmpty(searchData.getToKeyword())) {
            toTypeCondition = TOTYPE_CONDITION_TO;
        }
        return toTypeCondition;
    }

    /**
     * The first non-empty field wins, in this order: subject-body-attach, subject-body, subject,
     * body, attach. For example, subject "x" and body "y" yields "x", and the body keyword is
     * dropped.
     */
    private String getBodyKeyword(final SearchHistoryDataElements searchData) {
        String bodyTypeKeyword = "";
        if (StringUtils.isNotEmpty(searchData.getSubjectBodyAttachKeyword())) {
            bodyTypeKeyword = searchData.getSubjectBodyAttachKeyword();
        } else if (StringUtils.isNotEmpty(searchData.getSubjectBodyKeyword())) {
            bodyTypeKeyword = searchData.getSubjectBodyKeyword();
        } else if (StringUtils.isNotEmpty(searchData.getSubjectKeyword())) {
            bodyTypeKeyword = searchData.getSubjectKeyword();
        } else if (StringUtils.isNotEmpty(searchData.getBodyKeyword())) {
            bodyTypeKeyword = searchData.getBodyKeyword();
        } else if (StringUtils.isNotEmpty(searchData.getAttachKeyword())) {
            bodyTypeKeyword = searchData.getAttachKeyword();
        }
        return bodyTypeKeyword;
    }

    /**
     * Uses the same check order as getBodyKeyword, so the condition always describes the keyword
     * chosen there. Subject "x" gives BODYTYPE_CONDITION_SUBJECT (2). With no field set, the
     * result is BODYTYPE_CONDITION_SUBJECT_BODY (1) alongside an empty keyword.
     */
    private int getBodyCondition(final SearchHistoryDataElements searchData) {
        int bodyTypeCondition = BODYTYPE_CONDITION_SUBJECT_BODY;
        if (StringUtils.isNotEmpty(searchData.getSubjectBodyAttachKeyword())) {
            bodyTypeCondition = BODYTYPE_CONDITION_ALL;
        } else if (StringUtils.isNotEmpty(searchData.getSubjectBodyKeyword())) {
            bodyTypeCondition = BODYTYPE_CONDITION_SUBJECT_BODY;
        } else if (StringUtils.isNotEmpty(searchData.getSubjectKeyword())) {
            bodyTypeCondition = BODYTYPE_CONDITION_SUBJECT;
        } else if (StringUtils.isNotEmpty(searchData.getBodyKeyword())) {
            bodyTypeCondition = BODYTYPE_CONDITION_BODY;
        } else if (StringUtils.isNotEmpty(searchData.getAttachKeyword())) {
            bodyTypeCondition = BODYTYPE_CONDITION_ATTACH;
        }
        return bodyTypeCondition;
    }
}
