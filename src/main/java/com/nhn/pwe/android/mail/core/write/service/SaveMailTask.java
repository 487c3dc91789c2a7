/*
 * Saves a mail to the local store in the background and yields the mail number it was saved under.
 * doTaskInBackground picks a path from the sign of the current mail number and then removes the
 * original draft when needed. The result reaches the listener that MailWriteService registers.
 */
package com.nhn.pwe.android.mail.core.write.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.SecurityLevel;
import com.nhn.pwe.android.mail.core.common.utils.MailUtils;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;
import com.nhn.pwe.android.mail.core.read.model.MailExtensionData;

public class SaveMailTask extends MailTask<Void, Void, Integer> {


    private final MailListLocalStore mailListLocalStore;
    private final AttachmentLocalStore attachmentLocalStore;
    private final MailExtensionData mailExtensionData;


    public SaveMailTask(MailListLocalStore mailListLocalStore, AttachmentLocalStore attachmentLocalStore, MailExtensionData mailExtensionData) {
        this.mailListLocalStore = mailListLocalStore;
        this.attachmentLocalStore = attachmentLocalStore;
        this.mailExtensionData = mailExtensionData;
    }

    @Override
    protected Integer doTaskInBackground(Void... params) throws MailException {

        boolean handleSuccess = false;
        // Zero inserts a new row, a negative number updates the existing row, and a positive
        // number inserts a copy under a fresh temporary number.
        if (mailExtensionData.getBasicData().getMailSN() == 0) {
            handleSuccess = handleNewMail(mailExtensionData);
        } else if (mailExtensionData.getBasicData().getMailSN() < 0) {
            handleSuccess = handlePendingMail(mailExtensionData);
        } else {
            handleSuccess = handleNewMailFromOrigin(mailExtensionData);
        }

        // This runs only when the save above succeeded.
        if (handleSuccess) {
            mailListLocalStore.deleteOriginalDraftMailIfNeed(mailExtensionData.getBasicData());
        }

        if (!handleSuccess) {
            setTaskFailed(MailResultCode.RESULT_FAIL_LOCAL_SAVE);
            // The returned 0 is only a placeholder value; the result code set above is what tells
            // the listener the save failed.
            return 0;
        }
        // Read after the handlers run, so new and copied mails return the temporary number they
        // were just given.
        return mailExtensionData.getBasicData().getMailSN();
    }

    private boolean handleNewMail(MailExtensionData mailExtensionData) {

        mailExtensionData.getBasicData().setMailSN(MailUtils.obtainTempMailSN());
        mailExtensionData.getBasicData().setSecurityLevel(SecurityLevel.NORMAL);

        // An insert result of -1 counts as failure, and any other row ID counts as success.
        return mailListLocalStore.insertMailExtension(mailExtensionData) != -1L;
    }

    private boolean handlePendingMail(MailExtensionData mailExtensionData) {
        mailExtensionData.getBasicData().setRetry(0);
        // Resets the retry count to 0 before writing the mail back. The save succeeds only when at
        // least one row was updated.
        return mailListLocalStore.updateMailExtension(mailExtensionData) != 0;
    }

    private boolean handleNewMailFromOrigin(MailExtensionData mailExtensionData) {
        // The old number must be stored as the origin before the temporary number overwrites it.
        mailExtensionData.getBasicData().setOriginMailSN(mailExtensionData.getBasicData().getMailSN());
        mailExtensionData.getBasicData().setMailSN(MailUtils.obtainTempMailSN());
        mailExtensionData.getBasicData().setRetry(0);

        return mailListLocalStore.insertMailExtension(mailExtensionData) != -1L;
    }

}
