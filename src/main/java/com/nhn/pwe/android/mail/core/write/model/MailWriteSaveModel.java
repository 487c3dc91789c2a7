package com.nhn.pwe.android.mail.core.write.model;

import com.google.gson.annotations.SerializedName;
import com.nhn.pwe.android.mail.core.common.model.Result;

///////////////////////////////////////////////////////////////////////////////
/// 편지쓰기 > 임시 보관 부분에 해당한다.
/// 임시 보관함에 보관함으로써 보관함의 정보를 담고 있다.
///////////////////////////////////////////////////////////////////////////////
public class MailWriteSaveModel extends Result {

    /**
     * Serial number of the mail stored in the temporary box.
     */
    @SerializedName("mailSN")
    private String mailSN;

    public String getMailSN() {
        return mailSN;
    }
}
