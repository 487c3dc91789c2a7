/*
 * Sends a retrieve request for a whole mail to the remote store, then re-reads the read-status
 * detail and returns the per-recipient list. A missing model or an empty recipient list marks the
 * task failed with a server-error code and yields an empty list. The failure override reloads the
 * same list once more.
 */
package com.nhn.pwe.android.mail.core.list.receipt.group.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.utils.TextUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.list.receipt.group.store.ReadStatusDetailData;
import com.nhn.pwe.android.mail.core.list.receipt.group.store.ReadStatusDetailModel;
import com.nhn.pwe.android.mail.core.list.receipt.item.store.ReadStatusRemoteStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RetrieveMailTask extends MailTask<Void, Void, List<ReadStatusDetailData>> {

    private int mailSN;
    private ReadStatusRemoteStore readStatusRemoteStore;

    public RetrieveMailTask(int mailSN, ReadStatusRemoteStore readStatusRemoteStore) {
        this.mailSN = mailSN;
        this.readStatusRemoteStore = readStatusRemoteStore;
    }

    @Override
    protected List<ReadStatusDetailData> doTaskInBackground(Void... params) throws MailException {

        // The return value is ignored, and the detail list is fetched only after this call
        // returns.
        readStatusRemoteStore.retrieveMail(mailSN);

        return loadDetailDataList();
    }

    /**
     * Returns the model's own recipient list, not a copy, with names stripped in place. On a null
     * model or an empty list it calls setTaskFailed and returns a new empty list.
     */
    private List<ReadStatusDetailData> loadDetailDataList() throws MailException {
        List<ReadStatusDetailData> resultList = new ArrayList<>();
        ReadStatusDetailModel readStatusDetail = readStatusRemoteStore.getReadStatusDetail(mailSN, "all");
        if (readStatusDetail == null) {
            setTaskFailed(MailResultCode.RESULT_FAIL_SERVER_ERROR);

        } else {

            if (Utils.isEmpty(readStatusDetail.getRecipientList())) {
                setTaskFailed(MailResultCode.RESULT_FAIL_SERVER_ERROR);

            } else {

                resultList = readStatusDetail.getRecipientList();

                for (ReadStatusDetailData recipientData : resultList) {
                    if (StringUtils.isNotEmpty(recipientData.getRecipientName())) {
                        recipientData.setRecipientName(TextUtils.stripHtmlSpecialChrs(recipientData.getRecipientName()));
                    }
                }
            }
        }

        return resultList;
    }

    @Override
    protected List<ReadStatusDetailData> cleanUpForFailedTask(MailResultCode taskResultCode, List<ReadStatusDetailData> taskResultValue) {
        List<ReadStatusDetailData> resultList = new ArrayList<>();
        try {
            resultList = loadDetailDataList();
        } catch (MailException e) {
            e.printStackTrace();
        }
        return resultList;
    }
}
