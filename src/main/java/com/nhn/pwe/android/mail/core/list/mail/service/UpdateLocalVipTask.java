/*
 * Background task that writes one address's VIP flag into the local mail list store and returns no
 * value.
 */
package com.nhn.pwe.android.mail.core.list.mail.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;

/**
 * VIP 설정 업데이트 Task
 */
public class UpdateLocalVipTask extends MailTask<Void, Void, Void> {

    private MailListLocalStore mailListLocalStore;
    private String address;
    private boolean vip;

    /**
     * VIP 설정 업데이트
     */
    public UpdateLocalVipTask(MailListLocalStore mailListLocalStore, String address,
            boolean vip) {
        this.mailListLocalStore = mailListLocalStore;
        this.address = address;
        this.vip = vip;
    }

    /**
     * Only the local database is changed; no remote request is made, and the Void result is always
     * null.
     */
    @Override
    protected Void doTaskInBackground(Void... params) throws MailException {

        // 로컬 DB vip 설정 반영
        mailListLocalStore.updateVipProperty(address, vip);
        return null;
    }
}
