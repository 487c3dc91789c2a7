/*
 * Gson-mapped reply used to set up the write screen. It extends Result and nests the body data,
 * the send-block details and an appSent flag.
 */
package com.nhn.pwe.android.mail.core.write.model;

import com.google.gson.annotations.SerializedName;
import com.nhn.pwe.android.mail.core.common.model.Result;

///////////////////////////////////////////////////////////////////////////////
/// 편지 전송 및 작성 화면의 최초 init 을 위한 정보를 담고 있다.	
/// MailWriteBodyData, SendBlock, appSent(boolean)
///////////////////////////////////////////////////////////////////////////////
public class MailWriteInfoModel extends Result {

    @SerializedName("writeBody")
    private MailWriteBodyData mailWriteBodyData;

    @SerializedName("sendBlock")
    private SendBlock sendBlock;

    /**
     * A primitive boolean, so a reply without appSent reads as false.
     */
    @SerializedName("appSent")
    private boolean appSent;

    public MailWriteBodyData getMailWriteBodyData() {
        return mailWriteBodyData;
    }

    public SendBlock getSendBlock() {
        return sendBlock;
    }

    public boolean isAppSent() {
        return appSent;
    }
}
