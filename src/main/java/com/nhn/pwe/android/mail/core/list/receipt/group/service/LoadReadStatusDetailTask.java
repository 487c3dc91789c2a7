/*
 * Fetches the read-status detail for one mail from the remote store in the background, cleans up
 * recipient names, and attaches the mail's basic data read from the local mail list store. The
 * remote call comes first. Local data is looked up only when the response is non-null and has at
 * least one recipient, so callers get null, a bare model, or a model with mail data attached.
 */
package com.nhn.pwe.android.mail.core.list.receipt.group.service;

import android.support.annotation.Nullable;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.utils.TextUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStoreModelBinder;
import com.nhn.pwe.android.mail.core.list.receipt.group.store.ReadStatusDetailData;
import com.nhn.pwe.android.mail.core.list.receipt.group.store.ReadStatusDetailModel;
import com.nhn.pwe.android.mail.core.list.receipt.item.store.ReadStatusRemoteStore;

import org.apache.commons.lang3.StringUtils;

public class LoadReadStatusDetailTask extends MailTask<Void, Void, ReadStatusDetailModel> {

    private int mailSN;
    private MailListLocalStore mailListLocalStore;
    private ReadStatusRemoteStore readStatusRemoteStore;

    public LoadReadStatusDetailTask(int mailSN, MailListLocalStore mailListLocalStore, ReadStatusRemoteStore readStatusRemoteStore) {
        this.mailSN = mailSN;
        this.mailListLocalStore = mailListLocalStore;
        this.readStatusRemoteStore = readStatusRemoteStore;
    }

    @Nullable
    @Override
    protected ReadStatusDetailModel doTaskInBackground(Void... params) throws MailException {

        // The literal "all" is passed as the second argument unchanged. A null response ends the
        // task with a null result; no failure code is set here.
        ReadStatusDetailModel readStatusDetail = readStatusRemoteStore.getReadStatusDetail(mailSN, "all");
        if (readStatusDetail == null) {
            return null;
        }

        // Without recipients the model is returned as is, without local mail data
        if (Utils.isEmpty(readStatusDetail.getRecipientList())) {
            return readStatusDetail;
        }

        // Names are rewritten in place on the model's own list; null or empty names are left
        // alone.
        for (ReadStatusDetailData recipientData : readStatusDetail.getRecipientList()) {
            if (StringUtils.isNotEmpty(recipientData.getRecipientName())) {
                recipientData.setRecipientName(TextUtils.stripHtmlSpecialChrs(recipientData.getRecipientName()));
            }
        }

        // Looked up by the same mailSN used for the remote call.
        MailBasicData mailBasicData = MailListLocalStoreModelBinder.of(mailListLocalStore).getMailBasicData(mailSN);
        readStatusDetail.setMailBasicData(mailBasicData);
        return readStatusDetail;
    }

}
