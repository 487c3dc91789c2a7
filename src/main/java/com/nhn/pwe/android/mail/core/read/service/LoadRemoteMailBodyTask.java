/*
 * Refreshes the body of a mail that already has local extension data by reading it from the
 * server. The local extension data serves as the base: attachments come from the local attachment
 * store, while the body and message ID come from the remote read. The merged object is returned
 * without being saved by this task. MailReadService.loadFromRemote runs it with network and
 * storage preconditions.
 */
package com.nhn.pwe.android.mail.core.read.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.common.model.HideImageStatus;
import com.nhn.pwe.android.mail.core.provider.store.MailLocalStoreProvider;
import com.nhn.pwe.android.mail.core.read.model.MailExtensionData;
import com.nhn.pwe.android.mail.core.read.model.ReadMailModel;
import com.nhn.pwe.android.mail.core.read.store.MailReadLocalStore;
import com.nhn.pwe.android.mail.core.read.store.MailReadRemoteStore;

import java.util.List;

public class LoadRemoteMailBodyTask extends MailTask<Void, Void, MailExtensionData>
{
    private String simpleAttachInfo;
    private MailReadLocalStore readLocalStore;
    private MailReadRemoteStore readRemoteStore;
    private int mailSN;
    private boolean viewAll;

    public LoadRemoteMailBodyTask(int mailSN, String simpleAttachInfo, MailReadLocalStore readLocalStore,
                                  MailReadRemoteStore readRemoteStore, boolean hideImage)
    {
        this.mailSN = mailSN;
        this.simpleAttachInfo = simpleAttachInfo;
        this.readLocalStore = readLocalStore;
        this.readRemoteStore = readRemoteStore;
        // The flag is stored inverted: hideImage true gives viewAll false. That value is sent to
        // the server read and also selects the hide-image status below.
        this.viewAll = !hideImage;
    }

    @Override
    protected MailExtensionData doTaskInBackground(Void... params) throws MailException
    {
        MailExtensionData extentionData = readLocalStore.loadExtensionData(mailSN);

        // Missing local extension data means no remote read happens at all. The task returns null,
        // and MailReadService.loadFromRemote then falls back to loadFromLocal.
        if(extentionData == null)
        {
            extentionData = null;
        }
        else
        {
            // Only mailSN and viewAll vary between calls, and every other read argument is fixed
            // here.
            ReadMailModel remoteMailModel = readRemoteStore
                    .read(mailSN, "", false, viewAll, false,1,1,0, "");

            if (extentionData != null)
            {
                List<AttachmentModel> attachList = MailLocalStoreProvider.getMailAttachmentLocalStore()
                        .getAttachInfoList(mailSN, false);
                extentionData.setAttachmentModelList(attachList);

                extentionData.setBody(remoteMailModel.getMailInfo().getBody());
                // Example: hideImage false makes viewAll true, so the status is FALSE_WAIT, while
                // hideImage true gives TRUE.
                extentionData.setHideImage(viewAll ? HideImageStatus.FALSE_WAIT : HideImageStatus.TRUE);
                extentionData.setMessageId(remoteMailModel.getMailInfo().getMessageId());

            }
        }

        return extentionData;
    }
}
