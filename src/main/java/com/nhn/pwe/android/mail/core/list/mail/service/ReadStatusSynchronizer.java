/*
 * A TimeSynchronizer whose only change is switching on read-status updates; every other sync step
 * is inherited unchanged.
 */
package com.nhn.pwe.android.mail.core.list.mail.service;

import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;

/**
 * 메일 읽음 상태를 반영하는 동기화 도구
 * 
 */
public class ReadStatusSynchronizer extends TimeSynchronizer {

    public ReadStatusSynchronizer(MailListLocalStore localStore, AttachmentLocalStore attachLocalStore) {
        super(localStore, attachLocalStore);
    }

    @Override
    protected boolean shouldUpdateReadStatus() {
        // Always true, whatever the SyncInfo or data.
        return true;
    }
}
