/*
 * A TimeSynchronizer for search results that turns three removal steps into no-ops: deleting
 * temporary mails, applying server deletions and clearing stale mails. A search sync therefore
 * only adds or updates local rows through the inherited steps.
 */
package com.nhn.pwe.android.mail.core.list.mail.service;

import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.model.MailHeaderRawData;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;

import java.util.List;

/**
 * 검색결과에 대한 동기화 도구
 * 
 */
public class SearchSynchronizer extends TimeSynchronizer {

    public SearchSynchronizer(MailListLocalStore localStore, AttachmentLocalStore attachLocalStore) {
        super(localStore, attachLocalStore);
    }

    /**
     * Each empty override receives the server total and fetched headers and ignores them.
     */
    @Override
    protected void deleteTemporaryMails(SyncInfo syncInfo, long serverTotalCount,
            List<MailHeaderRawData> remoteDatas) {
    }

    @Override
    protected void applyDeleted(SyncInfo syncInfo, long serverTotalCount,
            List<MailHeaderRawData> remoteDatas) {
    }

    @Override
    protected void deleteStaleMails(SyncInfo syncInfo, long serverTotalCount,
            List<MailHeaderRawData> remoteDatas) {
    }
}
