/*
 * Background task that sends one search string to the remote store as a new recent-search entry
 * and returns the store's Result. MailSearchService.addHistory runs it behind a network
 * precondition.
 */
package com.nhn.pwe.android.mail.core.list.search.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.list.search.store.MailSearchRemoteStore;

public class SearchRemoteAddHistoryTask extends MailTask<Void, Void, Result> {

    private MailSearchRemoteStore searchRemoteStore;
    private String searchString;

    public SearchRemoteAddHistoryTask(MailSearchRemoteStore searchRemoteStore, String searchString) {
        this.searchRemoteStore = searchRemoteStore;
        this.searchString = searchString;
    }

    @Override
    protected Result doTaskInBackground(Void... params) throws MailException {
        // A MailException from the store is not caught here and propagates out of the task.
        Result result = searchRemoteStore.addSearchHistory(searchString);
        return result;
    }
}
