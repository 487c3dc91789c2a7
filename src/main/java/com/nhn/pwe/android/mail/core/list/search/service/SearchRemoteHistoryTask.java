/*
 * Fetches the search history from the remote search store in a background task and passes every
 * keyword field of each entry through TextUtils.stripHtmlSpecialChrs before returning the list.
 * The entries are changed in place, so the caller receives the same entries the model holds, with
 * their cleaned values.
 */
package com.nhn.pwe.android.mail.core.list.search.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.utils.TextUtils;
import com.nhn.pwe.android.mail.core.list.search.model.SearchHistoryModel;
import com.nhn.pwe.android.mail.core.list.search.model.SearchHistoryModel.SearchHistoryData;
import com.nhn.pwe.android.mail.core.list.search.model.SearchHistoryModel.SearchHistoryDataElements;
import com.nhn.pwe.android.mail.core.list.search.store.MailSearchRemoteStore;

import java.util.Iterator;
import java.util.List;

/**
 * Returns the history entries as the task result; the task takes no input parameters and reports
 * no progress.
 */
public class SearchRemoteHistoryTask extends MailTask<Void, Void, List<SearchHistoryData>> {

    private MailSearchRemoteStore searchRemoteStore;

    public SearchRemoteHistoryTask(MailSearchRemoteStore searchRemoteStore) {
        this.searchRemoteStore = searchRemoteStore;
    }

    @Override
    protected List<SearchHistoryData> doTaskInBackground(Void... params) throws MailException {
        SearchHistoryModel searchHistory = searchRemoteStore.searchHistory();
        // Ten keyword fields are rewritten for each entry. A keyword field added to the elements
        // later stays uncleaned unless a matching line is added to this loop.
        Iterator<SearchHistoryData> iterator = searchHistory.getSearchHistoryList().iterator();
        while (iterator.hasNext()) {
            SearchHistoryData historyData = iterator.next();
            // The elements object is modified through its setters rather than replaced, so the
            // entry in the list sees the cleaned values.
            SearchHistoryDataElements searchHisotoryElement = historyData.getElements();
            searchHisotoryElement.setFromKeyword(TextUtils.stripHtmlSpecialChrs(searchHisotoryElement.getFromKeyword()));
            searchHisotoryElement.setToAndCcKeyword(TextUtils.stripHtmlSpecialChrs(searchHisotoryElement.getToAndCcKeyword()));
            searchHisotoryElement.setToKeyword(TextUtils.stripHtmlSpecialChrs(searchHisotoryElement.getToKeyword()));
            searchHisotoryElement.setSubjectBodyAttachKeyword(TextUtils.stripHtmlSpecialChrs(searchHisotoryElement.getSubjectBodyAttachKeyword()));
            searchHisotoryElement.setSubjectBodyKeyword(TextUtils.stripHtmlSpecialChrs(searchHisotoryElement.getSubjectBodyKeyword()));
            searchHisotoryElement.setSubjectKeyword(TextUtils.stripHtmlSpecialChrs(searchHisotoryElement.getSubjectKeyword()));
            searchHisotoryElement.setBodyKeyword(TextUtils.stripHtmlSpecialChrs(searchHisotoryElement.getBodyKeyword()));
            searchHisotoryElement.setAttachKeyword(TextUtils.stripHtmlSpecialChrs(searchHisotoryElement.getAttachKeyword()));
            searchHisotoryElement.setMatchKeyword(TextUtils.stripHtmlSpecialChrs(searchHisotoryElement.getMatchKeyword()));
            searchHisotoryElement.setAllKeyword(TextUtils.stripHtmlSpecialChrs(searchHisotoryElement.getAllKeyword()));

        }
        // The list is read from the model again after the loop; it carries the in-place edits made
        // above.
        return searchHistory.getSearchHistoryList();
    }
}
