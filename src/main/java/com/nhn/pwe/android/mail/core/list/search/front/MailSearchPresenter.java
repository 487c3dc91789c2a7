/*
 * Runs mail searches for the search screen. Bus events received through the Otto @Subscribe
 * handlers are forwarded to the search or mail service, and the results go to the attached
 * container interface. The current search lives in a SearchSessionData object, and its sessionId
 * is stored as user data on the shared SyncInfo. Search-complete results and sync-mode callbacks
 * are applied only when they match the current session; mismatched result cursors are closed
 * instead. Read, flag, move, delete and spam actions go through MailService, and their local-done
 * callbacks post read-page events and schedule a local reload of the search list. Session and sync
 * info are carried across recreation in the saved-state bundle.
 */
package com.nhn.pwe.android.mail.core.list.search.front;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.activity.ListFilter;
import com.nhn.pwe.android.mail.core.activity.ListType;
import com.nhn.pwe.android.mail.core.common.base.BasePresenter;
import com.nhn.pwe.android.mail.core.common.base.MailSyncStateCallback;
import com.nhn.pwe.android.mail.core.common.base.MailSyncStateManager;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.front.CallbackToastUtils;
import com.nhn.pwe.android.mail.core.common.front.MailEvent;
import com.nhn.pwe.android.mail.core.common.service.mail.MailService;
import com.nhn.pwe.android.mail.core.common.service.mail.MailServiceCallback;
import com.nhn.pwe.android.mail.core.common.service.stats.StatsService;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.list.mail.model.MailSyncCursorData;
import com.nhn.pwe.android.mail.core.list.mail.model.SpamReportViewType;
import com.nhn.pwe.android.mail.core.list.search.model.NameCard;
import com.nhn.pwe.android.mail.core.list.search.model.SearchHistoryModel;
import com.nhn.pwe.android.mail.core.list.search.service.MailSearchService;
import com.nhn.pwe.android.mail.core.list.search.service.MailSearchServiceCallback;
import com.nhn.pwe.android.mail.core.read.front.MailReadPageEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds exactly one search session at a time. Every handler that talks to the search service first
 * makes sure the sync-state callback is registered.
 */
public class MailSearchPresenter extends BasePresenter {
    private static final String BUNDLE_KEY_SESSION_DATA = "keySessionData";
    private static final String BUNDLE_KEY_ACTIVE_SYNC_INFO = "activeSyncInfo";
    /**
     * The single key under which both remote and local search result cursors are handed to
     * manageCursor.
     */
    private static final String MANAGED_CURSOR_KEY_LIST = "cursorKeySearchMailList";

    /**
     * Starts as EMPTY and goes back to EMPTY on detach, so the callbacks always have an object to
     * call rather than a null reference.
     */
    private MailSearchContainerInterface containerInterface = MailSearchContainerInterface.EMPTY;

    private MailSearchService searchService;
    private MailService mailService;
    private final StatsService statsService;

    /**
     * EMPTY has no search data, so isEmpty() stays true until a search event creates a real
     * session.
     */
    private SearchSessionData searchSessionData = SearchSessionData.EMPTY;
    /**
     * Tracks whether mailSyncStateCallback is registered with the search service. Repeated
     * handlers then register it only once, and detach unregisters it only if it was registered.
     */
    private boolean syncStateCallbackRegistered = false;
    /**
     * Shared by all search calls. Its user data carries the current sessionId, and each matching
     * search completion replaces it with the SyncInfo returned in the result.
     */
    private SyncInfo syncInfo;

    public MailSearchPresenter(MailSearchService searchService, MailService mailService,
            final StatsService statsService) {
        super();
        this.searchService = searchService;
        this.mailService = mailService;
        this.statsService = statsService;

        // Initial sync info with time ordering and no filter. New searches reset it, and search
        // results replace it.
        this.syncInfo = SyncInfo.createMailSyncInfo(-1002, ListType.MODE_TIME,
                ListFilter.FILTER_NONE);
    }

    @Override
    public void attachContainerInterface(Object containerInterface) {
        // Any other container type is rejected with IllegalArgumentException, so the presenter
        // never runs against an interface it cannot cast.
        if (containerInterface instanceof MailSearchContainerInterface) {
            this.containerInterface = (MailSearchContainerInterface) containerInterface;
        } else {
            throw new IllegalArgumentException(MailSearchPresenter.class.getCanonicalName()
                    + " does not support the interface : " + containerInterface);
        }
    }

    @Override
    public void detachContainerInterface() {
        // Unregistering before the container is dropped stops sync-mode changes from reaching a
        // view that is going away.
        unregisterSyncStateCallbackIfNeed();
        containerInterface = MailSearchContainerInterface.EMPTY;
    }

    @Override
    protected void onSaveState(Bundle outState) {
        // The session and the sync info are saved as a pair; onRecoverState restores them only
        // when both keys are present.
        outState.putParcelable(BUNDLE_KEY_SESSION_DATA, searchSessionData);
        outState.putParcelable(BUNDLE_KEY_ACTIVE_SYNC_INFO, syncInfo);
        super.onSaveState(outState);
    }

    @Override
    protected void onRecoverState(Bundle savedState) {
        super.onRecoverState(savedState);
        // If either key is missing, the presenter keeps its EMPTY session and the SyncInfo built
        // in the constructor.
        if (savedState.containsKey(BUNDLE_KEY_SESSION_DATA) && savedState.containsKey(BUNDLE_KEY_ACTIVE_SYNC_INFO)) {
            // The Parcel constructor gives the restored session a fresh sessionId from the
            // counter, so this id differs from the one saved before.
            searchSessionData = savedState.getParcelable(BUNDLE_KEY_SESSION_DATA);
            syncInfo = savedState.getParcelable(BUNDLE_KEY_ACTIVE_SYNC_INFO);
            if (!searchSessionData.isEmpty()) {
                // The restored SyncInfo still carries the old id as user data. Writing the new id
                // here keeps onSyncModeChanged matching; without it, every sync-mode event would
                // be dropped.
                syncInfo.setUserData(searchSessionData.sessionId);
            }
        }
    }

    @Override
    public void onViewReady(boolean recovered) {
        super.onViewReady(recovered);

        // Only a live session is redisplayed, and it is rebuilt through a local search rather than
        // a remote one.
        if (!searchSessionData.isEmpty()) {
            registerSyncStateCallbackIfNeed();
            searchService.searchLocalMails(searchSessionData.getSearchData(), syncInfo, true, true,
                    searchServiceCallbackHandler);
        }
    }

    @Subscribe
    public void folderDataChanged(FragmentsEvent.FolderDataChangedEvent event) {
        // A folder change takes the same path as an explicit refresh: reset sync info and search
        // again remotely.
        refreshSearchResultInternal();
    }

    @Subscribe
    public void searchMails(MailSearchEvent.SearchMailsEvent event) {
        registerSyncStateCallbackIfNeed();
        // Resetting first means the new search does not continue from the previous search's sync
        // state.
        syncInfo.reset();

        // The new session gets the next sessionId from the counter. Completions are then matched
        // against the new search data's identifier string.
        searchSessionData = SearchSessionData.newSessionData(event.searchHistoryData);
        // The id is set before the request starts, so sync-mode events raised by this request
        // already match the new session.
        syncInfo.setUserData(searchSessionData.sessionId);

        searchService.searchMails(event.searchHistoryData, syncInfo, true, false, searchServiceCallbackHandler);
    }

    @Subscribe
    public void searchMoreMails(MailSearchEvent.SearchMoreMailEvent event) {
        // 중간에 최초 검색이 실패할 경우에는 searchHistoryData가 null일 경우가 있음
        // 로컬 검색은 없으므로 시작안됨, sync Mode 변경 처리필요
        registerSyncStateCallbackIfNeed();
        if (searchSessionData.isEmpty()) {
            containerInterface.onSyncModeChanged(MailSyncStateManager.SyncMode.MODE_NONE);
        } else {
            // Unlike refresh, syncInfo is not reset here, so the search continues from the state
            // returned by the last result.
            searchService.searchMails(searchSessionData.searchData, syncInfo, true, false, searchServiceCallbackHandler);
        }
    }

    @Subscribe
    public void refreshSearchResult(MailSearchEvent.RefreshSearchResultEvent event) {
        refreshSearchResultInternal();
    }

    @Subscribe
    public void searchHistory(MailSearchEvent.SearchHistoryEvent event) {
        registerSyncStateCallbackIfNeed();
        searchService.searchHistory(searchServiceCallbackHandler);
    }

    @Subscribe
    public void addHistory(MailSearchEvent.AddHistoryCurrentSessionEvent event) {
        registerSyncStateCallbackIfNeed();
        // The flag is set only when the add completes, so repeat adds for this session are stopped
        // from that point on.
        if (!searchSessionData.isEmpty() && !searchSessionData.isHistoryAdded()) {
            String allSearchKeyword = searchSessionData.searchData.getAllKeyword();
            // A null or empty combined keyword is never sent to the history service.
            if (!StringUtils.isEmpty(allSearchKeyword)) {
                searchService.addHistory(allSearchKeyword, searchServiceCallbackHandler);
            }
        }
    }

    @Subscribe
    public void deleteHistory(MailSearchEvent.SearchHistoryDeleteEvent event) {
        registerSyncStateCallbackIfNeed();
        searchService.deleteHistory(event.historySN, searchServiceCallbackHandler);
    }

    // for all maillist
    @Subscribe
    public void setReadStatus(MailEvent.ChangeReadStatusEvent event) {
        mailService.setReadStatusAndSync(event.checkedIdSet, event.changeToRead, true, false,
                mailServiceCallbackhandler);
    }

    @Subscribe
    public void moveMails(MailEvent.MoveMailListEvent event) {
        // The continually flag picks between the service's continuous move and the single move
        // with fixed options.
        if (event.continually) {
            mailService.moveMailAndSyncContinually(event.checkedMailSet, event.destFolder, mailServiceCallbackhandler);
        } else {
            mailService.moveMailAndSync(event.checkedMailSet, event.destFolder, true, false, false, false,
                    mailServiceCallbackhandler);
        }
    }

    @Subscribe
    public void deleteMails(MailEvent.DeleteMailListEvent event) {
        // 완전 삭제 대상 분류
        final Set<MailID> permanentDeleteMailSet = new HashSet<MailID>();
        // 이동 처리 대상 분류
        final Set<MailID> moveToTrashMailSet = new HashSet<MailID>();

        // Mails in folders 4 (FOLDER_TRASH) and 5 (FOLDER_SPAM) are deleted permanently. Every
        // other mail is moved to folder 4. A mixed selection therefore makes two service calls,
        // and an empty selection makes none.
        for (MailID mailID : event.checkedMailSet) {
            switch (mailID.getFolderSN()) {
                case FolderUtils.FOLDER_TRASH:
                case FolderUtils.FOLDER_SPAM:
                    permanentDeleteMailSet.add(mailID);
                    break;
                default:
                    moveToTrashMailSet.add(mailID);
            }
        }

        if (permanentDeleteMailSet.size() > 0) {
            // Permanent deletes are sent with FOLDER_SEARCH_RESULT as their folder, not the folder
            // each mail came from.
            mailService.deleteMailAndSync(permanentDeleteMailSet, FolderUtils.FOLDER_SEARCH_RESULT, mailServiceCallbackhandler);
        }

        if (moveToTrashMailSet.size() > 0) {
            // The move to trash passes the event's reversible flag through to the service.
            mailService.moveMailAndSync(moveToTrashMailSet, FolderUtils.FOLDER_TRASH, true,
                    event.reversible, false, true, mailServiceCallbackhandler);
        }
    }

    @Subscribe
    public void reportSpam(MailEvent.SpamReportEvent event) {
        mailService.reportSpamAndSync(event.checkedIDSet, SpamReportViewType.TYPE_LIST, event.changeToSpammed, true,
                false, mailServiceCallbackhandler);
    }

    @Subscribe
    public void setFlaggedStatus(MailEvent.FlaggedMailListEvent event) {
        mailService.setFlaggedStatusAndSync(event.checkedIdSet, event.changeToFlagged, true, mailServiceCallbackhandler);
        // The stats click is sent as soon as the request is issued, whatever its later outcome.
        statsService.sendNclicks("lsm.star");
    }

    @Subscribe
    public void clearSearchSession(MailSearchEvent.ClearSessionEvent event) {
        // After clearing, completions are dropped because equalSession(String) is false while
        // searchData is null. Refresh, more and reload then only switch the view to MODE_NONE.
        searchSessionData = SearchSessionData.EMPTY;
    }

    @Subscribe
    public void selectLandscapeMailLoaded(MailReadPageEvent.MailReadLandscapeMailLoadedEvent event) {
        // The reload goes through scheduleTask with the same runnable the mail action callbacks
        // use, rather than running directly.
        scheduleTask(reloadSearchListTask);
    }

    // refresh인 경우에 호출됨
    private void refreshSearchResultInternal() {
        registerSyncStateCallbackIfNeed();
        // Refresh starts the sync state over, unlike searchMoreMails.
        syncInfo.reset();

        if (searchSessionData.isEmpty()) {
            containerInterface.onSyncModeChanged(MailSyncStateManager.SyncMode.MODE_NONE);
        } else {
            // The session id is written after the reset, so the reset sync info carries the
            // current session id.
            syncInfo.setUserData(searchSessionData.sessionId);
            searchService.searchMails(searchSessionData.searchData, syncInfo, true, false, searchServiceCallbackHandler);
        }
    }

    private void reloadSearchResultInternal() {
        registerSyncStateCallbackIfNeed();

        if (searchSessionData.isEmpty()) {
            containerInterface.onSyncModeChanged(MailSyncStateManager.SyncMode.MODE_NONE);
        } else {
            // A reload queries only the local store and reuses syncInfo as it is, so the remote
            // sync position is kept.
            searchService.searchLocalMails(searchSessionData.searchData, syncInfo, false, false,
                    searchServiceCallbackHandler);
        }
    }

    @Subscribe
    public void selectLandscapeMail(MailReadPageEvent.MailReadPageSelectedEvent event) {
        containerInterface.onLandscapeMailReadDone(event.mailSN);
    }

    private void registerSyncStateCallbackIfNeed() {
        // Called at the start of almost every handler; the flag keeps this to a single
        // registration per attach cycle.
        if (!syncStateCallbackRegistered) {
            searchService.registerSyncStateCallback(mailSyncStateCallback);
            syncStateCallbackRegistered = true;
        }
    }

    private void unregisterSyncStateCallbackIfNeed() {
        if (syncStateCallbackRegistered) {
            searchService.unregisterSyncStateCallback(mailSyncStateCallback);
            syncStateCallbackRegistered = false;
        }
    }

    private MailSearchServiceCallback searchServiceCallbackHandler = new MailSearchServiceCallback() {

        @Override
        public void onRemoteSearchFailed(SearchHistoryModel.SearchHistoryDataElements searchHistoryData,
                MailResultCode result, SyncInfo syncInfo) {
            // Failures are passed on without the session check that completions use.
            containerInterface.onSearchFailed(searchHistoryData, result);
        }

        @Override
        public void onRemoteSearchComplete(SearchHistoryModel.SearchHistoryDataElements searchHistoryData,
                List<NameCard> searchedNameCardList, MailSyncCursorData searchedMailData, boolean hasMoreTransaction,
                boolean moveToNextRange) {
            // Results whose identifier string differs from the current session's belong to an
            // earlier search and are not shown.
            if (searchSessionData.equalSession(searchHistoryData.getIdentifierString())) {
                // Later calls for more results continue from the SyncInfo this result returned.
                syncInfo = searchedMailData.syncInfo;

                containerInterface.onSearchComplete(searchHistoryData, searchedNameCardList, searchedMailData.cursor,
                        false, hasMoreTransaction, moveToNextRange);
                // The cursor is handed over to be managed after the container has received it.
                manageCursor(MANAGED_CURSOR_KEY_LIST, searchedMailData.cursor);

                // 원격 검색이 모두 끝났는데 메일이 0개인 경우만 안내함
                if (!hasMoreTransaction && syncInfo.hasNoMailToSync() && syncInfo.isRemotelySynced()
                        && searchedMailData.cursor.getCount() == 0) {
                    showToast(R.string.maillist_load_no_mails, Toast.LENGTH_SHORT);
                }
            } else {
                // A stale result's cursor is closed here, because nothing else will take ownership
                // of it.
                MailDBUtil.closeSilently(searchedMailData.cursor);
            }
        }

        @Override
        public void onRemoteDeleteSearchHistoryFailed(MailResultCode result) {
            containerInterface.onSearchHistoryDeleteFailed(result);
        }

        @Override
        public void onRemoteDeleteSearchHistoryComplete(int historySn) {
            containerInterface.onSearchHistoryDeleteComplete(historySn);
        }

        @Override
        public void onRemoteAddSearchHistoryFailed(MailResultCode result) {
        }

        @Override
        public void onRemoteAddSearchHistoryComplete() {
            if (!searchSessionData.isEmpty()) {
                // Marks history as added only if a session still exists, since it may have been
                // cleared while the add was in flight.
                searchSessionData.setHistoryAdded();
            }
        }

        @Override
        public void onRemoteSearchHistoryFailed(MailResultCode result) {
            containerInterface.onSearchHistoryFailed(result);
        }

        @Override
        public void onRemoteSearchHistoryComplete(List<SearchHistoryModel.SearchHistoryData> searchHistoryList) {
            // The history list is passed through unchanged; sorting or filtering is left to the
            // container.
            containerInterface.onSearchHistoryComplete(searchHistoryList);
        }

        @Override
        public void onLocalSearchFailed(SearchHistoryModel.SearchHistoryDataElements searchHistoryData,
                MailResultCode result, SyncInfo syncInfo) {
            containerInterface.onSearchFailed(searchHistoryData, result);
        }

        @Override
        public void onLocalSearchComplete(SearchHistoryModel.SearchHistoryDataElements searchHistoryData,
                List<NameCard> searchedNameCardList, MailSyncCursorData searchedMailData, boolean isRestoreQuery,
                boolean hasMoreTransaction, boolean moveToNextRange) {
            // Same session check as the remote path; a mismatched cursor is closed below.
            if (searchSessionData.equalSession(searchHistoryData.getIdentifierString())) {
                syncInfo = searchedMailData.syncInfo;

                searchSessionData.updateData(searchedNameCardList);
                containerInterface.onSearchComplete(searchHistoryData, searchedNameCardList, searchedMailData.cursor,
                        isRestoreQuery, hasMoreTransaction, moveToNextRange);
                manageCursor(MANAGED_CURSOR_KEY_LIST, searchedMailData.cursor);
            } else {
                MailDBUtil.closeSilently(searchedMailData.cursor);
            }
        }
    };

    private MailSyncStateCallback mailSyncStateCallback = new MailSyncStateCallback() {
        @Override
        public void onSyncModeChanged(SyncInfo syncInfo, MailSyncStateManager.SyncMode syncMode) {
            // 메일리스트에서 호출된 검색의 동기화 이벤트만 처리한다
            if (searchSessionData.equalSession((Integer) syncInfo.getUserData())) {
                containerInterface.onSyncModeChanged(syncMode);
            }
        }
    };

    private MailServiceCallback mailServiceCallbackhandler = new MailServiceCallback() {

        @Override
        public void onLocalSetReadDone(int taskId, Set<MailID> changedIdSet, boolean changeToRead) {
            // Lets any open read page update its read flag before the search list is reloaded from
            // local data.
            UIEventDispatcher.getInstance().post(
                    new MailReadPageEvent.MailStatusLocalChangedEvent(changedIdSet,
                            MailReadPageEvent.MailUpdateField.READ_FIELD, changeToRead));
            scheduleTask(reloadSearchListTask);
        }

        @Override
        public void onLocalFlagedDone(int taskId, Set<MailID> changedIdSet, boolean changeToFlagged) {
            // Same as the read case, but for the star field.
            UIEventDispatcher.getInstance().post(
                    new MailReadPageEvent.MailStatusLocalChangedEvent(changedIdSet,
                            MailReadPageEvent.MailUpdateField.STAR_FIELD, changeToFlagged));
            scheduleTask(reloadSearchListTask);
        }

        @Override
        public void onLocalMoveDone(int taskId, Set<MailID> changedIdSet, int destFolderSN) {
            // Shows the move toast with the changed count and destination, then tells read pages
            // which mails moved.
            CallbackToastUtils.showMoveDoneToast(getBoundActivity(), taskId, changedIdSet.size(), destFolderSN);
            UIEventDispatcher.getInstance().post(new MailReadPageEvent.MailLocalMovedEvent(changedIdSet, destFolderSN));
            scheduleTask(reloadSearchListTask);
        }

        @Override
        public void onLocalDeletedDone(int taskId, Set<MailID> changedMailSet) {
            // Shows the delete toast with the changed count, then tells read pages which mails
            // were removed locally.
            CallbackToastUtils.showDeleteDoneToast(getBoundActivity(), taskId, -1, changedMailSet.size());
            UIEventDispatcher.getInstance().post(new MailReadPageEvent.MailLocalDeletedEvent(changedMailSet));
            scheduleTask(reloadSearchListTask);
        }

        @Override
        public void onLocalSpamReportedDone(int taskId, Set<MailID> changedMailSet, Set<MailID> execludeMailIds) {
            // The spam toast uses the changed count; the excluded set is not used here.
            CallbackToastUtils.showReportSpamDoneToast(getBoundActivity(), taskId, changedMailSet.size());
            scheduleTask(reloadSearchListTask);
        }
    };

    // 목록화면에서 변경 이벤트가 발생하면 스케줄을 등록하고 재조회 한다.
    private Runnable reloadSearchListTask = new Runnable() {
        @Override
        public void run() {
            // Every scheduled reload ends in the local-only search of reloadSearchResultInternal.
            reloadSearchResultInternal();
        }
    };

    /**
     * 검색 데이터 관리, 검색의 비동기처리로 인한 검색결과의 동기화 처리를 위함. 동기화란?1. 하나의 검색만 표현되어야 함2. 동기화 과정의 Exception
     * 대응(id와 sync 처리결과 map은 다른 타이밍에 처리됨)3. 화면과의 동기화가 목표4. 리스트의 재처리를 위해서 검색 데이터를 가지고 있음
     */
    static class SearchSessionData implements Parcelable {
        /**
         * A static counter shared by every instance. Each construction, including restoring from a
         * Parcel, takes the next value, so no two sessions in a process share an id.
         */
        private static final AtomicInteger sessionDataSeq = new AtomicInteger(0);

        /**
         * Its searchData is null, so isEmpty() is true and equalSession(String) is always false
         * for it.
         */
        public static SearchSessionData EMPTY = new SearchSessionData();

        private int sessionId = 0;
        private SearchHistoryModel.SearchHistoryDataElements searchData;
        private boolean historyAdded;
        /**
         * Name cards keyed by string; getNameCardList reads the values, and the map travels
         * through the Parcel as a Serializable.
         */
        private HashMap<String, NameCard> searchedNameCardMap = new HashMap<String, NameCard>();

        public SearchSessionData() {
            // incrementAndGet makes the ids start at 1 and rise by one for each new instance.
            sessionId = sessionDataSeq.incrementAndGet();
        }

        private SearchSessionData(Parcel in) {
            sessionId = sessionDataSeq.incrementAndGet();
            searchData = in.readParcelable(SearchHistoryModel.SearchHistoryDataElements.class.getClassLoader());
            historyAdded = in.readByte() != 0;
            // Reads must follow the write order: parcelable, then byte, then serializable. The
            // sessionId is not restored.
            searchedNameCardMap = (HashMap<String, NameCard>) in.readSerializable();
        }

        /**
         * Creates a fresh id with historyAdded false, so each new search may add its keywords to
         * history once.
         */
        public static SearchSessionData newSessionData(SearchHistoryModel.SearchHistoryDataElements searchData) {
            SearchSessionData newSessionData = new SearchSessionData();
            newSessionData.searchData = searchData;
            newSessionData.historyAdded = false;
            return newSessionData;
        }

        public SearchHistoryModel.SearchHistoryDataElements getSearchData() {
            return searchData;
        }

        public boolean equalSession(String searchData) {
            // False if either side is null. Otherwise it compares identifier strings, e.g. a
            // session built for identifier "abc" matches a result identified "abc".
            return this.searchData != null && searchData != null ? StringUtils.equals(
                    this.searchData.getIdentifierString(), searchData) : false;
        }

        public boolean equalSession(int sessionId) {
            // Plain id equality, used for sync-mode events whose user data carries a sessionId.
            return this.sessionId == sessionId;
        }

        public void updateData(List<NameCard> searchedNameCardList) {
        }

        public List<NameCard> getNameCardList() {
            // Copies the map values into a new list and sorts it with the name comparator, so
            // callers get a sorted snapshot that does not change the map.
            ArrayList<NameCard> sessionSearchedList = new ArrayList<NameCard>(searchedNameCardMap.values());
            Collections.sort(sessionSearchedList, new SearchNameCardCompatator());
            return sessionSearchedList;
        }

        public void setHistoryAdded() {
            historyAdded = true;
        }

        public boolean isHistoryAdded() {
            return historyAdded;
        }

        /**
         * Empty means no search data. This holds for EMPTY and for the public no-argument
         * constructor.
         */
        public boolean isEmpty() {
            return searchData == null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes searchData, then historyAdded as one byte, then the map. The sessionId is
            // left out because each restore assigns a new one.
            dest.writeParcelable(searchData, 0);
            // Stored as 1 or 0 and read back as any non-zero byte meaning true.
            dest.writeByte((byte) (historyAdded ? 1 : 0));
            dest.writeSerializable(searchedNameCardMap);
        }

        /**
         * Used by Bundle.getParcelable in onRecoverState to rebuild the session through the
         * private Parcel constructor.
         */
        public static final Parcelable.Creator<SearchSessionData> CREATOR = new Parcelable.Creator<SearchSessionData>() {
            public SearchSessionData createFromParcel(Parcel in) {
                return new SearchSessionData(in);
            }

            public SearchSessionData[] newArray(int size) {
                return new SearchSessionData[size];
            }
        };
    }

    // 날짜 역순
    static class SearchDataCompatator implements Comparator<MailBasicData> {
        @Override
        public int compare(MailBasicData lhs, MailBasicData rhs) {
            // The arguments are swapped to sort newest first: lhs 200 and rhs 100 give
            // Long.compare(100, 200) = -1, so the newer mail comes first.
            return Long.compare(rhs.getReceivedDateTime(), lhs.getReceivedDateTime());
        }
    }

    // 이름 나중에 addr 순
    static class SearchNameCardCompatator implements Comparator<NameCard> {
        @Override
        public int compare(NameCard lhs, NameCard rhs) {
            // String.compareTo is case-sensitive by character code, so "Zed" sorts before "adam"
            // because uppercase letters have lower codes.
            return lhs.getAddress().getNameOrAddress().compareTo(rhs.getAddress().getNameOrAddress());
        }
    }
}
