/*
 * Turns compose actions into calls on the mail write endpoints: loading compose info, sending or
 * saving a message, and uploading or deleting regular attachments. requestSendOrSave flattens a
 * MailExtensionData into the form fields the send and save endpoints expect. These include
 * recipient strings joined with a delimiter, the attachment count and total size, and the big-file
 * sequence numbers. They also include the draft serial numbers and the security options. Big-file
 * and drive attachments are uploaded elsewhere; here they are only referred to by their ordinary
 * indexes and the caller's session id. Regular attachments are identified by attachId together
 * with each attachment's real index.
 */
package com.nhn.pwe.android.mail.core.write.store;

import android.net.Uri;

import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.common.model.AttachmentType;
import com.nhn.pwe.android.mail.core.common.model.MailStatusUtil;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.common.model.SecurityLevel;
import com.nhn.pwe.android.mail.core.common.model.SecurityPeriod;
import com.nhn.pwe.android.mail.core.common.service.mail.MailRemoteStore;
import com.nhn.pwe.android.mail.core.common.service.send.SendingOperationType;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.read.model.MailExtensionData;
import com.nhn.pwe.android.mail.core.write.model.MailWriteInfoModel;
import com.nhn.pwe.android.mail.core.write.model.RemoteAttachmentModel;
import com.nhn.pwe.android.mail.core.write.service.MailSendTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit.mime.TypedFile;

public class MailWriteRemoteStore extends MailRemoteStore {

    /**
     * Written after each address, the last one included, so two recipients become "a;b;" when each
     * address's toString is used.
     */
    public final static String DELIMITER = ";";

    /**
     * Generated Retrofit client; every request in this class goes through it.
     */
    private MailWriteRemoteStoreInterface mailWriteRemoteStoreInterface;

    public MailWriteRemoteStore(MailWriteRemoteStoreInterface mailWriteRemoteStoreInterface) {
        this.mailWriteRemoteStoreInterface = mailWriteRemoteStoreInterface;
    }

    /**
     * Passes its arguments straight to the /json/write call with no checks.
     */
    public MailWriteInfoModel requestMailWriteInfo(String orderType, String originalMailSNList, int pending, String appSendKey) throws MailException {
        MailWriteInfoModel mailWriteInfoModel = mailWriteRemoteStoreInterface.getMailWriteInfo(
                orderType,
                originalMailSNList,
                pending,
                appSendKey);

        return mailWriteInfoModel;
    }

    /**
     * Returns null with no network call when a SEND has no To recipients; a save goes ahead even
     * with an empty To list.
     */
    public Result requestSendOrSave(String senderName,
                                    MailSendTask.ActionType actionType,
                                    MailExtensionData mailExtensionData,
                                    String attachId,
                                    String sessionId,
                                    String originalMailSNList,
                                    SecurityPeriod securityPeriodInfo,
                                    boolean isSendToMe) throws MailException {

        MailBasicData basicData = mailExtensionData.getBasicData();

        List<AttachmentModel> attachmentModelList = mailExtensionData.getAttachmentModelList();


        // The count includes every attachment, big-file and drive ones as well; size() runs before
        // the emptiness check, so the list must not be null.
        int attachCount = attachmentModelList.size();
        long attachSize = 0;
        if (!Utils.isEmpty(attachmentModelList)) {
            for (AttachmentModel attachmentModel : attachmentModelList) {
                // Sizes are summed across all attachment types into a long, so a large total does
                // not overflow an int.
                attachSize += attachmentModel.getDecodedContentSize();
            }
        }


        StringBuffer mailToBuffer = new StringBuffer();
        StringBuffer mailCCBuffer = new StringBuffer();
        StringBuffer mailBCCBuffer = new StringBuffer();
        List<Address> toList = basicData.getToList();
        List<Address> ccList = mailExtensionData.getCcList();
        List<Address> bccList = mailExtensionData.getBccList();

        if (Utils.isEmpty(toList) && actionType == MailSendTask.ActionType.SEND) {
            return null;
        }

        if (Utils.isNotEmpty(toList)) {
            for (Address address : toList) {
                mailToBuffer.append(address.toString());
                mailToBuffer.append(DELIMITER);
            }
        }
        // A null CC or BCC list is allowed and gives an empty field string.
        if (ccList != null) {
            for (Address address : ccList) {
                mailCCBuffer.append(address.toString());
                mailCCBuffer.append(DELIMITER);
            }
        }
        if (bccList != null) {
            for (Address address : bccList) {
                mailBCCBuffer.append(address.toString());
                mailBCCBuffer.append(DELIMITER);
            }
        }

        int bigfileCount = 0;
        List<String> bigfileIndexList = new ArrayList<>();
        if (!Utils.isEmpty(attachmentModelList)) {
            for (AttachmentModel attachmentModel : attachmentModelList) {
                // Drive attachments are counted as big files too, and only these contribute
                // indexes to seqNums and bigfileCount.
                if (attachmentModel.getAttachmentType() == AttachmentType.TYPE_BIG_FILE
                        || attachmentModel.getAttachmentType() == AttachmentType.TYPE_NDRIVE) {
                    bigfileCount++;
                    bigfileIndexList.add(String.valueOf(attachmentModel.getOrdinaryIndex()));
                }
            }
        }
        // The sender must have a from-address set; it is sent as senderAddress.
        Address fromAddress = basicData.getFromAddress();
        String decodeFromAddress = fromAddress.getAddress();
        String contentType = "html";

        // These values are fixed, apart from fromMe; the security options and reSend below change
        // only for a send.
        boolean sendSeparately = false;
        boolean saveSentBox = true;
        int fromMe = isSendToMe ? 1 : 0;
        int bigfile = 0;
        String securityLevel = SecurityLevel.getNormalLevel().getValue();
        String securityPeriod = "NO";
        boolean reSend = true;
        String seqNums = "";
        boolean bigfileNotice = false;
        String uploaderType = "html5";

        // autoSaveMailSN names the draft the server should replace: it is set when editing a
        // draft, or when sending from a draft to oneself. For example, an origin SN of 1234 gives
        // "1234", while 0 or a negative SN leaves it "".
        int originalMailSN = mailExtensionData.getBasicData().getOriginMailSN();
        String autoSaveMailSN = "";
        if (basicData.getSendingOperationType() == SendingOperationType.TYPE_EDIT_DRAFT) {
            if (originalMailSN > 0) {
                autoSaveMailSN = Integer.toString(originalMailSN);
            }
        } else if (basicData.getSendingOperationType() == SendingOperationType.TYPE_SEND_FROM_DRAFT && isSendToMe) {
            if (originalMailSN > 0) {
                autoSaveMailSN = Integer.toString(originalMailSN);
            }
        }

        String sendType = mailExtensionData.getBasicData().getSendType();

        // Sending from a draft forces the type "draft"; the save call below does not use this
        // variable and sends the basic data's send type directly.
        if (basicData.getSendingOperationType() == SendingOperationType.TYPE_SEND_FROM_DRAFT) {
            sendType = "draft";
        }
        // Editing a draft, or saving a new draft that has no origin mail, sends an empty lists
        // value so the draft is not linked to any source mail.
        String lists = originalMailSNList;
        if (basicData.getSendingOperationType() == SendingOperationType.TYPE_EDIT_DRAFT) {
            lists = "";
        } else if (basicData.getSendingOperationType() == SendingOperationType.TYPE_SAVE_AS_DRAFT && basicData.getOriginMailSN() <= 0) {
            lists = "";
        }

        // The indexes are joined with commas: big files at ordinary indexes 2 and 5 give seqNums
        // "2,5" and bigfile 1.
        if (bigfileCount != 0) {
            bigfile = 1;
            StringBuilder sb = new StringBuilder();
            sb.append(bigfileIndexList.get(0));
            for (int i = 1; i < bigfileIndexList.size(); i++) {
                sb.append(",").append(bigfileIndexList.get(i));
            }
            seqNums = sb.toString();
        }

        NLog.d("SendService", "RequestSendOrSave : AutoSaveMailSN : %1$s, SendType : %2$s, Lists : %3$s, BigFileCount : %4$d", autoSaveMailSN,
                sendType, lists, bigfileCount);

        if (actionType == MailSendTask.ActionType.SEND) {
            // Restricted takes precedence over confidential when both flags are set;
            // securityPeriodInfo must be non-null on this path.
            long mailStatus = mailExtensionData.getBasicData().getMailMessageStatus();
            if (MailStatusUtil.isRestricted(mailStatus)) {
                securityLevel = SecurityLevel.getInHouseLevel().getValue();
            } else if (MailStatusUtil.isConfidential(mailStatus)) {
                securityLevel = SecurityLevel.getSecretLevel().getValue();
            }
            if (MailStatusUtil.isReSentForbidden(mailStatus)) {
                reSend = false;
            }
            securityPeriod = securityPeriodInfo.getValue();
        }

        if (actionType == MailSendTask.ActionType.SEND) {
            // The send call passes skipDraftSave as the literal 1; the save call has no such
            // field.
            return mailWriteRemoteStoreInterface.sendWriteMail(senderName,
                    mailToBuffer.toString(),
                    mailCCBuffer.toString(),
                    mailBCCBuffer.toString(),
                    mailExtensionData.getBasicData().getSubject(),
                    mailExtensionData.getBody(),
                    contentType,
                    sendSeparately,
                    saveSentBox,
                    sendType,
                    fromMe,
                    attachId,
                    autoSaveMailSN,
                    attachCount,
                    attachSize,
                    bigfile,
                    sessionId,
                    seqNums,
                    mailExtensionData.getBasicData().getPriority(),
                    securityLevel,
                    securityPeriod,
                    reSend,
                    decodeFromAddress,
                    lists,
                    bigfileCount,
                    uploaderType,
                    bigfileNotice,
                    1,
                    mailExtensionData.getSendKey());
        } else {

            // Arguments are positional and mirror the send call minus skipDraftSave, so any
            // reordering must be matched in the interface.
            return mailWriteRemoteStoreInterface.saveWriteMail(senderName,
                    mailToBuffer.toString(),
                    mailCCBuffer.toString(),
                    mailBCCBuffer.toString(),
                    mailExtensionData.getBasicData().getSubject(),
                    mailExtensionData.getBody(),
                    contentType,
                    sendSeparately,
                    saveSentBox,
                    mailExtensionData.getBasicData().getSendType(),
                    fromMe,
                    attachId,
                    autoSaveMailSN,
                    attachCount,
                    attachSize,
                    bigfile,
                    sessionId,
                    seqNums,
                    mailExtensionData.getBasicData().getPriority(),
                    securityLevel,
                    securityPeriod,
                    reSend,
                    decodeFromAddress,
                    lists,
                    bigfileCount,
                    uploaderType,
                    bigfileNotice,
                    mailExtensionData.getSendKey());
        }

    }

    /**
     * The server identifies the file by attachId together with the attachment's real index, sent
     * as actionParam.
     */
    public Result deleteAttachmentFile(RemoteAttachmentModel remoteAttachmentModel, String attachId) throws MailException {
        return mailWriteRemoteStoreInterface.deleteAttachmentFile(attachId, String.valueOf(remoteAttachmentModel.getRealIndex()));
    }

    /**
     * Unlike the big-file upload, a missing local file gives a "FAIL" Result instead of an
     * exception.
     */
    public Result uploadNormalAttachment(AttachmentModel attachmentModel, String attachId) throws MailException {
        Result result = null;
        File file = new File(attachmentModel.getFileUri());
        if (!file.exists()) {
            return new Result("FAIL");
        }

        // The name travels in a header, so it is percent-encoded here, in the same way as for
        // big-file uploads.
        String fileName = Uri.encode(file.getName());
        // The octet-stream fallback applies only to the body's MIME type; the type header below
        // still sends the model's content type unchanged, even when it is empty.
        String contentType = "application/octet-stream";
        if (StringUtils.isNotEmpty(attachmentModel.getContentType())) {
            contentType = attachmentModel.getContentType();
        }

        TypedFile typeFile = new TypedFile(contentType, file);
        result = mailWriteRemoteStoreInterface.uploadNormalAttachment(attachId, fileName, String.valueOf(file.length()), attachmentModel.getContentType(),
                String.valueOf(attachmentModel.getRealIndex()), typeFile);
        return result;
    }

}
