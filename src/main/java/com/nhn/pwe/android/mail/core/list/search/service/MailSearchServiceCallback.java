/*
 * Receives the outcomes of MailSearchService: local and remote mail searches, and fetching, adding
 * and deleting recent search terms. Every method has an empty body, so a subclass overrides only
 * the events it needs. In a full search, onLocalSearchComplete arrives first with
 * hasMoreTransaction true, followed by exactly one remote complete or failed event. Local-only and
 * remote results pass false.
 */
package com.nhn.pwe.android.mail.core.list.search.service;

import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.list.mail.model.MailSyncCursorData;
import com.nhn.pwe.android.mail.core.list.search.model.NameCard;
import com.nhn.pwe.android.mail.core.list.search.model.SearchHistoryModel;

import java.util.List;

/**
 * 메일 검색 Service 콜백.
 */
public abstract class MailSearchServiceCallback {

    /**
     * searchedMailCursor holds the query cursor, an unread count of 0 and the adjusted SyncInfo.
     * moveToNextRange tells whether that range was advanced.
     */
    public void onLocalSearchComplete(SearchHistoryModel.SearchHistoryDataElements searchData,
                                      List<NameCard> searchedNameCardList,
                                      MailSyncCursorData searchedMailCursor,
                                      boolean isRestoreQuery,
                                      boolean hasMoreTransaction,
                                      boolean moveToNextRange) {
    }

    /**
     * Receives the SyncInfo the search was started with, not the adjusted copy.
     */
    public void onLocalSearchFailed(SearchHistoryModel.SearchHistoryDataElements searchData, MailResultCode result, SyncInfo syncInfo) {
    }

    public void onRemoteSearchComplete(SearchHistoryModel.SearchHistoryDataElements searchHistoryData,
                                       List<NameCard> searchedNameCardList,
                                       MailSyncCursorData searchedMailCursor,
                                       boolean hasMoreTransaction,
                                       boolean moveToNextRange) {
    }

    /**
     * Called after the sync mode has already been reset to none.
     */
    public void onRemoteSearchFailed(SearchHistoryModel.SearchHistoryDataElements searchHistoryData,
                                     MailResultCode result, SyncInfo syncInfo) {
    }

    public void onRemoteSearchHistoryComplete(List<SearchHistoryModel.SearchHistoryData> searchHistoryList) {
    }

    public void onRemoteSearchHistoryFailed(MailResultCode result) {
    }

    public void onRemoteAddSearchHistoryComplete() {
    }

    public void onRemoteAddSearchHistoryFailed(MailResultCode result) {
    }

    /**
     * historySn is the serial number that was passed to deleteHistory.
     */
    public void onRemoteDeleteSearchHistoryComplete(int historySn) {
    }

    public void onRemoteDeleteSearchHistoryFailed(MailResultCode result) {
    }
}
