/*
 * Carries the server's read-status response for one mail, parsed by Gson: its serial number, mail
 * count and per-recipient entries. It extends Result, and its MailBasicData slot lets
 * LoadReadStatusDetailTask attach local mail data after the remote fetch.
 */
package com.nhn.pwe.android.mail.core.list.receipt.group.store;

import com.google.gson.annotations.SerializedName;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;

import java.util.List;

public class ReadStatusDetailModel extends Result {

    @SerializedName("MailCount")
    private int mailCount;

    @SerializedName("MailSN")
    private int mailSN;

    /**
     * May be null or empty, so both tasks check it with Utils.isEmpty. The getter hands out this
     * same list, which they modify in place.
     */
    @SerializedName("RcptList")
    private List<ReadStatusDetailData> recipientList;

    private MailBasicData mailBasicData;

    public int getMailSN() {
        return mailSN;
    }

    public void setMailSN(int mailSN) {
        this.mailSN = mailSN;
    }

    public int getMailCount() {
        return mailCount;
    }

    public void setMailCount(int mailCount) {
        this.mailCount = mailCount;
    }

    public List<ReadStatusDetailData> getRecipientList() {
        return recipientList;
    }

    public void setRecipientList(List<ReadStatusDetailData> recipientList) {
        this.recipientList = recipientList;
    }

    public void setMailBasicData(MailBasicData mailBasicData) {
        this.mailBasicData = mailBasicData;
    }

    public MailBasicData getMailBasicData() {
        return mailBasicData;
    }
}
