/*
 * Loads a mail's stored body data from the local database, either for a MailBasicData the caller
 * already holds or for a bare serial number. It first reloads the basic data when needed, then
 * loads the extension data and attaches the local attachment list. When the mail is not fully
 * synced, it still returns what it loaded but marks the task RESULT_FAIL_UNSYNCED. MailReadService
 * uses that result code to show the partial data and then start a remote sync.
 */
package com.nhn.pwe.android.mail.core.read.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.provider.store.MailLocalStoreProvider;
import com.nhn.pwe.android.mail.core.read.model.MailExtensionData;
import com.nhn.pwe.android.mail.core.read.store.MailReadLocalStore;

import java.util.List;

public class LoadLocalMailBodyTask extends MailTask<Void, Void, MailExtensionData>
{
    /**
     * True when the task is built from a serial number only, which forces the basic data to be
     * read from the store.
     */
    private boolean byMailSN;
    private int mailSN;
    private MailBasicData mailData;
    private MailReadLocalStore readLocalStore;

    public LoadLocalMailBodyTask(MailBasicData mailData, MailReadLocalStore readLocalStore)
    {
        this.byMailSN = false;
        this.mailSN = mailData.getMailSN();
        this.mailData = mailData;
        this.readLocalStore = readLocalStore;
    }


    public LoadLocalMailBodyTask(int mailSN, MailReadLocalStore readLocalStore)
    {
        this.byMailSN = true;
        this.mailSN = mailSN;
        this.mailData = null;
        this.readLocalStore = readLocalStore;
    }

    @Override
    protected MailExtensionData doTaskInBackground(Void... params) throws MailException
    {
        // && binds tighter than ||, so the reload happens when the task was built by serial
        // number, or when the given data exists but is not fully synced. Data that is fully synced
        // is used as it was passed in.
        if (byMailSN || (mailData != null) && !mailData.isFullSynced())
        {
            mailData = readLocalStore.loadBasicData(mailSN);

            if (mailData == null)
            {
                setTaskFailed(MailResultCode.RESULT_FAIL_UNSYNCED);
                return null;
            }
            else if(mailData.getFolderSN() == FolderUtils.FOLDER_DRAFT && mailData.getMailSN() < 0)
            {
                readLocalStore.removeOriginalMailSN(mailData.getMailSN());
                mailData.setOriginMailSN(0);
            }

        }

        // Works app types always take this path, even for fully synced mail. setTaskFailed does
        // not return here, so loading goes on and the data still reaches the listener along with
        // the failure code.
        if (!mailData.isFullSynced() || ContextProvider.getConfiguration().getAppType().isWorks())
        {
            setTaskFailed(MailResultCode.RESULT_FAIL_UNSYNCED);
        }

        MailExtensionData mailExtentionData = MailLocalStoreProvider.getMailReadLocalStore()
                .loadExtensionData(mailData.getMailSN());

        if (mailExtentionData != null)
        {
            // Attachments come from the separate attachment store, keyed by the mailSN field, and
            // replace the list on the extension data.
            List<AttachmentModel> attachList = MailLocalStoreProvider.getMailAttachmentLocalStore()
                    .getAttachInfoList(mailSN, false);
            mailExtentionData.setAttachmentModelList(attachList);
        }
        else
        {
            setTaskFailed(MailResultCode.RESULT_FAIL_UNSYNCED);
        }

        return mailExtentionData;
    }
}
