/*
 * Carries the outcome of one send or save run back to its caller. MailSendTask always sets the
 * mail data it worked on. It sets the SendBlock details only when the server reports the user as
 * blocked; otherwise that field stays null.
 */
package com.nhn.pwe.android.mail.core.write.service;

import com.nhn.pwe.android.mail.core.read.model.MailExtensionData;
import com.nhn.pwe.android.mail.core.write.model.SendBlock;

public class MailSendResultData {

    private MailExtensionData extensionData;
    private SendBlock sendBlockData;

    public void setExtensionData(MailExtensionData data) {
        this.extensionData = data;
    }

    public MailExtensionData getExtensionData() {
        return extensionData;
    }

    public void setSendBlockData(SendBlock sendBlockData) {
        this.sendBlockData = sendBlockData;
    }

    public SendBlock getSendBlockData() {
        return sendBlockData;
    }

}
