/*
 * A TimeSynchronizer that skips applying server deletions and clearing stale mails by overriding
 * both with empty bodies. deleteTemporaryMails and every other step still run as inherited.
 */
package com.nhn.pwe.android.mail.core.list.mail.service;

import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.model.MailHeaderRawData;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;

import java.util.List;

/**
 * 삭제 반영과 오래된 메일 정리를 건너뛰는 메일리스트 동기화 도구
 * 
 */
public class SkipTrimSynchronizer extends TimeSynchronizer {

    public SkipTrimSynchronizer(MailListLocalStore localStore, AttachmentLocalStore attachLocalStore) {
        super(localStore, attachLocalStore);
    }

    /**
     * Empty, so no local mail is removed as stale, whatever the server total or fetched headers.
     */
    @Override
    protected void deleteStaleMails(SyncInfo syncInfo, long serverTotalCount,
            List<MailHeaderRawData> remoteDatas) {
    }

    @Override
    protected void applyDeleted(SyncInfo syncInfo, long serverTotalCount,
            List<MailHeaderRawData> remoteDatas) {
    }
}
