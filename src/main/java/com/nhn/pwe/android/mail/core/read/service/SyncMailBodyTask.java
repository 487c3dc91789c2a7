/*
 * Loads a mail's extended read data in the background, fetching it from the server when needed and
 * otherwise reading the local database. On the remote path it calls the read endpoint, rejects a
 * reply without mail info, builds a JSON attachment summary if none was supplied, and writes the
 * body and attachments locally. It then reloads the stored row and adds its attachment list. A
 * task built from a bare mail number always takes the remote path; one built from MailBasicData
 * can skip the server when that data is fully synced.
 */
package com.nhn.pwe.android.mail.core.read.service;

import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.exception.ServerException;
import com.nhn.pwe.android.mail.core.common.model.AttachInfo;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.provider.store.MailLocalStoreProvider;
import com.nhn.pwe.android.mail.core.read.model.MailExtensionData;
import com.nhn.pwe.android.mail.core.read.model.ReadMailModel;
import com.nhn.pwe.android.mail.core.read.store.MailReadLocalStore;
import com.nhn.pwe.android.mail.core.read.store.MailReadRemoteStore;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SyncMailBodyTask extends MailTask<Void, Void, MailExtensionData> {

    private int mailSN;
    /**
     * JSON text summarizing attachments; when empty it is rebuilt from the server's attachment
     * list and this field is overwritten.
     */
    private String simpleAttachInfo;
    /**
     * Null when built from a mail number alone; then the remote path is always taken and the
     * spam-folder overload is never used.
     */
    private MailBasicData mailData;

    private MailReadLocalStore readLocalStore;
    private MailReadRemoteStore readRemoteStore;

    public SyncMailBodyTask(int mailSN, String simpleAttachInfo, MailReadLocalStore readLocalStore, MailReadRemoteStore readRemoteStore) {
        this.mailSN = mailSN;
        this.simpleAttachInfo = simpleAttachInfo;
        this.mailData = null;
        this.readLocalStore = readLocalStore;
        this.readRemoteStore = readRemoteStore;
    }

    /**
     * mailData must not be null, since its mail number is read immediately.
     */
    public SyncMailBodyTask(MailBasicData mailData, String simpleAttachInfo, MailReadLocalStore readLocalStore, MailReadRemoteStore readRemoteStore) {
        this.simpleAttachInfo = simpleAttachInfo;
        this.mailSN = mailData.getMailSN();
        this.mailData = mailData;
        this.readLocalStore = readLocalStore;
        this.readRemoteStore = readRemoteStore;
    }

    @Override
    protected MailExtensionData doTaskInBackground(Void... params) throws MailException {
        MailExtensionData extentionData;

        // The server is used for the Works app type, with no local data, or when local data is not
        // fully synced. For example, a fully synced cached mail in a non-Works app goes straight
        // to the local read below.
        if (ContextProvider.getConfiguration().getAppType().isWorks() || mailData == null || !mailData.isFullSynced() ) {
            ReadMailModel remoteMailModel;
            // Folder 5 (FOLDER_SPAM) uses the overload with an explicit viewAll of false. Other
            // folders use the overload that omits viewAll.
            if(mailData != null && mailData.getFolderSN() == FolderUtils.FOLDER_SPAM) {
                remoteMailModel = readRemoteStore.read(mailSN, StringUtils.EMPTY, false, false,false, 1, 1, 0, StringUtils.EMPTY);
            } else {
                remoteMailModel = readRemoteStore.read(mailSN, StringUtils.EMPTY, false, false, 1, 1, 0, StringUtils.EMPTY);
            }
            // Missing mail info is raised as a ServerException before anything is written locally
            // for this mail.
            if (remoteMailModel.getMailInfo() == null) {
                throw new ServerException("mail data list = null");
            }
            // The flag is set on the model before insertOrUpdateMailBody, so it is part of the
            // same write as the body.
            remoteMailModel.getMailInfo().setFullSynced(1);

            // A summary supplied by the caller is stored unchanged; only an empty or null one is
            // rebuilt.
            if (StringUtils.isEmpty(simpleAttachInfo)) {
                JSONArray simpleAttachList = new JSONArray();
                // Each attachment contributes one object with six fields, with decodedSize taken
                // from getDecodedContentSize.
                for (AttachInfo attachInfo : remoteMailModel.getAttachInfoList()) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("contentType", attachInfo.getContentType());
                        obj.put("filename", attachInfo.getFilename());
                        obj.put("contentOffset", attachInfo.getContentOffset());
                        obj.put("contentSN", attachInfo.getContentSN());
                        obj.put("contentSize", attachInfo.getContentSize());
                        obj.put("decodedSize", attachInfo.getDecodedContentSize());
                        simpleAttachList.put(obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Serialized after every attachment, so the field holds the whole array once
                    // the loop ends. With no attachments the loop never runs and the field stays
                    // empty.
                    simpleAttachInfo = simpleAttachList.toString();
                }
            }
            remoteMailModel.getMailInfo().setSimpleAttachInfo(simpleAttachInfo);

            //데이터 저장 후 다시 로딩
            MailLocalStoreProvider.getMailListLocalStore().insertOrUpdateMailBody(remoteMailModel.getMailInfo(), remoteMailModel.isHideImage());
            //첨부파일 정보 저장
            MailLocalStoreProvider.getMailAttachmentLocalStore().insertOrUpdateAttachments(remoteMailModel.getAttachInfoList());

            // The row is read back through the provider's read store rather than readLocalStore.
            // The result is null if no Mail row matches.
            extentionData = MailLocalStoreProvider.getMailReadLocalStore().loadExtensionData(mailSN);
            if( extentionData != null) {
                // The Mail-table query carries no attachment list, so it is read from the
                // attachment store and set on the result.
                List<AttachmentModel> attachList = MailLocalStoreProvider.getMailAttachmentLocalStore().getAttachInfoList(mailSN, false);
                extentionData.setAttachmentModelList(attachList);
            }
        }else {
            // Local path: no server call and no writes, and the attachment list is not loaded
            // here.
            extentionData = readLocalStore.loadExtensionData(mailData.getMailSN());
        }
        return extentionData;
    }
}
