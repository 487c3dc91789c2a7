/*
 * Server result that adds one flag to Result; Gson reads the flag from the JSON key isImapSmtp
 * into usable.
 */
package com.nhn.pwe.android.mail.core.common.model;

import com.google.gson.annotations.SerializedName;

/**
 * 외부 앱 사용 권한 모델
 */
public class AppUsePermission extends Result {

    @SerializedName("isImapSmtp")
    private boolean usable;

    public boolean isUsable() {
        return usable;
    }

    public void setUsable(boolean usable) {
        this.usable = usable;
    }

}
