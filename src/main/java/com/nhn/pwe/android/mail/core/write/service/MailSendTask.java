/*
 * Sends or saves a composed mail in the background. It loads the stored attachments and stops
 * early for unrequested attachment mail on a mobile-only network. It ensures a send key, asks the
 * server for write info and stops if the user is blocked. It then rewrites inline image URLs in
 * the body and uploads new attachments while deleting removed ones, before it issues the send or
 * save request. The attachId, sessionId and big-file store fields are set during these steps and
 * read by later ones, so attachment synchronization must finish before requestSendOrSave runs.
 * Server error codes are mapped to MailResultCode values through setTaskFailed, and the result
 * object is returned on every path.
 */
package com.nhn.pwe.android.mail.core.write.service;

import com.nhn.pwe.android.mail.core.AppConfiguration;
import com.nhn.pwe.android.mail.core.common.base.MailTask;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.model.AttachmentModel;
import com.nhn.pwe.android.mail.core.common.model.AttachmentType;
import com.nhn.pwe.android.mail.core.common.model.NdriveAttachmentModel;
import com.nhn.pwe.android.mail.core.common.model.SecurityPeriod;
import com.nhn.pwe.android.mail.core.common.service.http.RestAdapterProvider;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.NetworkUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.list.attach.store.AttachmentLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.read.model.MailExtensionData;
import com.nhn.pwe.android.mail.core.write.model.BigFileServerAddressModel;
import com.nhn.pwe.android.mail.core.write.model.BigFileSessionIdModel;
import com.nhn.pwe.android.mail.core.write.model.MailWriteBodyData;
import com.nhn.pwe.android.mail.core.write.model.MailWriteInfoModel;
import com.nhn.pwe.android.mail.core.write.model.RemoteAttachmentModel;
import com.nhn.pwe.android.mail.core.write.model.SendBlock;
import com.nhn.pwe.android.mail.core.write.store.MailWriteBigFileRemoteStore;
import com.nhn.pwe.android.mail.core.write.store.MailWriteBigFileRemoteStoreInterface;
import com.nhn.pwe.android.mail.core.write.store.MailWriteBigFileServerInfoRemoteStore;
import com.nhn.pwe.android.mail.core.write.store.MailWriteRemoteStore;
import com.nhn.pwe.log.PWELog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import retrofit.RestAdapter;

import static com.nhn.pwe.android.mail.core.common.constants.MailResultCode.*;

public class MailSendTask extends MailTask<Void, Void, MailSendResultData> {
    /**
     * Arguments: 1 is the API base URL, 2 is the attachId, 3 is the cid. The ampersand is written
     * as &amp; because the result is placed inside the HTML body.
     */
    private static final String INLINE_ATTACH_URL = "%1$s/write/image/path/?attachID=%2$s&amp;cid=%3$s";

    /**
     * Stays null unless attachmentSynchronize finds a big-file or N-drive attachment. In that case
     * it is built against the server address returned for this task.
     */
    private MailWriteBigFileRemoteStore mailWriteBigFileRemoteStore = null;

    private MailWriteRemoteStore mailWriteRemoteStore;

    private MailWriteBigFileServerInfoRemoteStore mailWriteBigFileServerInfoRemoteStore;

    private MailListLocalStore mailListLocalStore;

    private AttachmentLocalStore attachmentLocalStore;

    /**
     * Changed in place during the task: the attachment list is replaced, a missing send key is
     * filled in and the body is rewritten.
     */
    private MailExtensionData extensionData;

    private ActionType actionType;

    /**
     * When false, mail with attachments is not sent while only a mobile network is available.
     */
    private boolean requestedByUser;
    
    /**
     * Taken from the server's write info and used for inline image URLs, uploads, deletions and
     * the send request.
     */
    private String attachId;
    /**
     * Remains null when no big-file or N-drive attachment is present, and is passed to
     * requestSendOrSave either way.
     */
    private String sessionId = null;

    private final Pattern pattern;

    /**
     * Orders attachments by their AttachmentType numeric value, lowest first. Collections.sort is
     * stable, so attachments of the same type keep their original relative order.
     */
    private Comparator<AttachmentModel> comparator = new Comparator<AttachmentModel>() {
        @Override
        public int compare(AttachmentModel lhs, AttachmentModel rhs) {
            if (lhs.getAttachmentType().getValue() > rhs.getAttachmentType().getValue()) {
                return 1;
            } else if (lhs.getAttachmentType().getValue() < rhs.getAttachmentType().getValue()) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    public enum ActionType {
        SEND, SAVE
    }

    public MailSendTask(ActionType actionType, MailExtensionData extensionData, boolean requestedByUser,
            MailWriteRemoteStore mailWriteRemoteStore, MailWriteBigFileServerInfoRemoteStore mailWriteBigFileServerInfoRemoteStore,
            MailListLocalStore mailListLocalStore, AttachmentLocalStore attachmentLocalStore) {
        this.extensionData = extensionData;
        this.actionType = actionType;
        this.requestedByUser = requestedByUser;
        this.mailWriteRemoteStore = mailWriteRemoteStore;
        this.mailWriteBigFileServerInfoRemoteStore = mailWriteBigFileServerInfoRemoteStore;
        this.mailListLocalStore = mailListLocalStore;
        this.attachmentLocalStore = attachmentLocalStore;

        // Matches "/read/image/original/?" followed by four key=value pairs, then cid=, another
        // "&" and everything up to a double quote; group 1 is the cid. For example
        // "/read/image/original/?a=1&b=2&c=3&d=4&cid=img1&e=5" yields cid "img1". A URL with
        // nothing after the cid value does not match.
        pattern = Pattern.compile("/read/image/original/\\?\\w+=[^&]*&\\w+=[^&]*&\\w+=[^&]*&\\w+=[^&]*&cid=([^&]*)&[^\\\"]*");
    }

    /**
     * Error codes returned by requestSendOrSave; doTaskInBackground maps each one to its own
     * MailResultCode failure.
     */
    public static final int SEND_RECEIVER_COUNT_ERROR = -4;
    public static final int SEND_COUNT_OVER_ON_INTERVAL_ERROR = -220;
    public static final int SEND_COUNT_OVER_OF_DAY_ERROR = -240;
    public static final int SEND_RECEIVER_COUNT_OVER_OF_DAY_ERROR = -250;
    public static final int SEND_SHORT_INTERVAL_ERROR = -230;

    @Override
    protected MailSendResultData doTaskInBackground(Void... args) throws MailException {
        PWELog.debug("SJS", "sendMail....");
        // The same object is returned on success and on failure; failures are reported through
        // setTaskFailed rather than through the return value.
        MailSendResultData resultData = new MailSendResultData();
        resultData.setExtensionData(extensionData);

        // setting attachment info;
        fillAttachmentInfos(extensionData);

        // 사용자요청이 아니고, 첨부파일이 존재하고, wifi 연결이 되지 않고 mobile 만 가능한 상태이면
        // 전송하지 않고 그냥 에러로 리턴한다.
        if (notUnderWifiAsHasAttachmentFile(extensionData)) {
            NLog.w("SendService", "MailSendTask interrupted. Precondition failed = notUnderWifiAsHasAttachmentFile");
            setTaskFailed(MailResultCode.RESULT_FAIL_NOT_UNDER_WIFI_AS_HAS_ATTACH);
            return resultData;
        }

        // 답장이면, 원문의 mailsn 이 있는지 한번 더 점검한다.
        StringBuffer mailSNBuffer = new StringBuffer();
        // Only a positive origin SN is listed. For example 123 gives "123;", and 0 or a negative
        // value gives an empty string.
        int originMailSN = extensionData.getBasicData().getOriginMailSN();
        if (originMailSN > 0) {
            mailSNBuffer.append(originMailSN);
            mailSNBuffer.append(";");
        }
        String originMailSNList = mailSNBuffer.toString();

        String sendKey = extensionData.getSendKey();
        // Without a stored send key, a new one is obtained from the local store for this user and
        // mail SN. An empty result aborts the task before any server call.
        if (StringUtils.isEmpty(sendKey)) {
            sendKey = mailListLocalStore.updateSendKey(AccountServiceProvider.getAccountService()
                    .getAccount()
                    .getUserId(), extensionData.getBasicData()
                    .getMailSN());
            if (StringUtils.isEmpty(sendKey)) {
                setTaskFailed(RESULT_FAIL_SEND_PREPARING);
                return resultData;
            } else {
                PWELog.debug("SJS", "sendKey = {}", sendKey);
                // Stored back so that the write info request below, which reads
                // extensionData.getSendKey(), sends the new key.
                extensionData.setSendKey(sendKey);
            }
        }

        // A retry is sent to the server as 1, otherwise 0. On a retry that the server reports as
        // already sent by the app, the task returns without a failure code and without a second
        // send request.
        boolean isRetry = extensionData.getBasicData().getRetry() > 0;
        MailWriteInfoModel mailWriteInfo = mailWriteRemoteStore.requestMailWriteInfo(extensionData.getBasicData()
                .getSendType(), originMailSNList, isRetry ? 1 : 0, extensionData.getSendKey());
        if (isRetry && mailWriteInfo != null && mailWriteInfo.isAppSent()) {
            return resultData;
        } else if (mailWriteInfo == null) {
            NLog.w("SendService", "MailSendTask interrupted. Failed to get write info. it is null");
            setTaskFailed(RESULT_FAIL_SEND_PREPARING);
            return resultData;
        } else if (!mailWriteInfo.isSuccess()) {
            NLog.w("SendService", "MailSendTask interrupted. Failed to get write info. %1$s", mailWriteInfo.describeResult());
            setTaskFailed(RESULT_FAIL_SEND_PREPARING);
            return resultData;
        }

        // Send/save 요청시 차단 여부 확인
        SendBlock sendBlock = mailWriteInfo.getSendBlock();
        // A non-null block stops the task and is put into the result so the caller can read its
        // details.
        if (sendBlock != null) {
            NLog.w("SendService", "MailSendTask interrupted. It is blocked user. %1$s", sendBlock.describeResult());
            resultData.setSendBlockData(sendBlock);
            setTaskFailed(RESULT_FAIL_SEND_BLOCK_USER);
            return resultData;
        }

        attachId = mailWriteInfo.getMailWriteBodyData().getAttachId();
        // Points inline image links at the write image path for this attachId; see transformHtml.
        String body = transformHtml(extensionData.getBody(), attachId);
        extensionData.setBody(body);

        boolean synccoResult = false;
        // A RuntimeException from synchronization is printed and leaves synccoResult false, so it
        // is reported as an attachment sync error; a MailException propagates out of the task.
        try {
            synccoResult = attachmentSynchronize(extensionData, mailWriteInfo);
        } catch(RuntimeException e) {
            e.printStackTrace();
        }
        if (!synccoResult) {
            NLog.w("SendService", "MailSendTask interrupted. Failed to synchronize attachment");
            setTaskFailed(RESULT_FAIL_ATTACHMENT_SYNCRONIZE_ERROR);
            return resultData;
        }

        // Defaults to no period when the server supplies none.
        SecurityPeriod securityPeriod = SecurityPeriod.getNoPeriod();
        if (mailWriteInfo.getMailWriteBodyData() != null
                && mailWriteInfo.getMailWriteBodyData().getSecurityPeriod() != null) {
            securityPeriod = mailWriteInfo.getMailWriteBodyData().getSecurityPeriod();
        }

        // Chooses between the name in the composed mail, the account's last chosen name and the
        // server's name; see getSelectedSenderName.
        String selectedSenderName = getSelectedSenderName(extensionData.getBasicData().getFromAddress()
                .getName(), mailWriteInfo.getMailWriteBodyData());

        // requestSendOrSave
        com.nhn.pwe.android.mail.core.common.model.Result result = mailWriteRemoteStore.requestSendOrSave(selectedSenderName, actionType, extensionData,
                attachId, sessionId, originMailSNList, securityPeriod, extensionData.getBasicData().isToMe());

        // These five codes are checked before the generic send-failure flag, so each gets its
        // dedicated result code.
        int errorCode = result.getErrorCode();
        if (errorCode == SEND_COUNT_OVER_ON_INTERVAL_ERROR) {
            setTaskFailed(RESULT_FAIL_SEND_COUNT_OVER_ON_INTERVAL_ERROR);
            return resultData;
        } else if (errorCode == SEND_COUNT_OVER_OF_DAY_ERROR) {
            setTaskFailed(RESULT_FAIL_SEND_COUNT_OVER_OF_DAY_ERROR);
            return resultData;
        } else if (errorCode == SEND_RECEIVER_COUNT_OVER_OF_DAY_ERROR) {
            setTaskFailed(RESULT_FAIL_SEND_RECEIVER_COUNT_OVER_OF_DAY_ERROR);
            return resultData;
        } else if (errorCode == SEND_SHORT_INTERVAL_ERROR) {
            setTaskFailed(RESULT_FAIL_SEND_SHORT_INTERVAL_ERROR);
            return resultData;
        } else if (errorCode == SEND_RECEIVER_COUNT_ERROR) {
            setTaskFailed(RESULT_FAIL_SEND_RECEIVER_COUNT_ERROR);
            return resultData;
        }

        if (result.isSendFailed()) {
            setTaskFailed(RESULT_FAIL_SEND);
            return resultData;
        }

        // Only a successful result stores the chosen name in the account. A result that is neither
        // failed nor successful returns with no failure code and no account update.
        if (result.isSuccess()) {
            setSelectedSenderName(selectedSenderName);
        }

        return resultData;
    }

    /**
     * True only when all four hold: not requested by the user, at least one attachment, Wi-Fi
     * unavailable and mobile available. If mobile is also unavailable this returns false and the
     * task goes on.
     */
    private boolean notUnderWifiAsHasAttachmentFile(MailExtensionData extensionData) {
        return (!requestedByUser && Utils.isNotEmpty(extensionData.getAttachmentModelList())
                && NetworkUtils.isWifiUnavailable() && NetworkUtils.isMobileAvailable());
    }

    /**
     * 메일 전송시 DB 에 저장된 첨부파일 정보(일반, N드라이브)를 구성한다.
     *
     * @param data MailExtensionData
     */
    private void fillAttachmentInfos(MailExtensionData data) {
        int mailSN = data.getBasicData().getMailSN();

        List<AttachmentModel> attachInfoList = attachmentLocalStore.getAttachInfoList(mailSN);
        List<AttachmentModel> ndriveAttachmentModelList = attachmentLocalStore.getNdriveAttachmentModelList(mailSN);
        // Normal attachments come first and N-drive ones are appended to the same list, so the
        // list from getAttachInfoList must be modifiable.
        attachInfoList.addAll(ndriveAttachmentModelList);
        data.setAttachmentModelList(attachInfoList);
    }

    /**
     * For example src="/read/image/original/?a=1&b=2&c=3&d=4&cid=abc&e=5" becomes
     * src="<base>/write/image/path/?attachID=<attachId>&amp;cid=abc". Text that does not match is
     * copied unchanged.
     */
    private String transformHtml(String html, String attachId) {
        Matcher matcher = pattern.matcher(html);

        // The API base URL is read from configuration on each call.
        String mailDomain = ContextProvider.getConfiguration().getMailApiBaseUrl();
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String cid = matcher.group(1);
            matcher.appendReplacement(sb,
                    String.format(INLINE_ATTACH_URL, mailDomain, attachId, cid));
        }
        // Appends the text after the last match, or the whole body when nothing matched.
        matcher.appendTail(sb);

        return sb.toString();
    }

    /**
     * Returns true when every step succeeds. It sets up the big-file session if needed, assigns
     * indices, uploads local attachments and then deletes remote normal attachments that are no
     * longer present locally.
     */
    private boolean attachmentSynchronize(MailExtensionData draftEntry, MailWriteInfoModel mailWriteInfo) throws MailException {
        boolean hasError = false;
        List<RemoteAttachmentModel> remoteAttchmentInfoList = mailWriteInfo.getMailWriteBodyData()
                .getRemoteAttachmentModelList();
        String attachId = mailWriteInfo.getMailWriteBodyData().getAttachId();
        boolean bigFileByMaxRecv = false;
        List<AttachmentModel> attachmentModelList = draftEntry.getAttachmentModelList();

        // Sorting and indexing work on a same-length copy, so the order of draftEntry's list is
        // left untouched. The elements are shared, so index changes are still seen through
        // draftEntry.
        List<AttachmentModel> copyList = Arrays.asList(new AttachmentModel[attachmentModelList.size()]);
        Collections.copy(copyList, attachmentModelList);
        //AttachmentType 값 순으로 정렬
        Collections.sort(copyList, comparator);

        // A single big-file or N-drive entry is enough to require the big-file server session.
        for(AttachmentModel model : copyList) {
            if(model.getAttachmentType() == AttachmentType.TYPE_BIG_FILE
                    || model.getAttachmentType() == AttachmentType.TYPE_NDRIVE) {
                bigFileByMaxRecv = true;
                break;
            }
        }

        if (bigFileByMaxRecv) {
            // If either the address or the session request fails, false is returned without a
            // failure code here. doTaskInBackground then reports
            // RESULT_FAIL_ATTACHMENT_SYNCRONIZE_ERROR.
            BigFileServerAddressModel serverAddressModel = mailWriteBigFileServerInfoRemoteStore.getBigFileServerAddress();
            if(!serverAddressModel.isSuccess()) {
                return false;
            }
            BigFileSessionIdModel sessionIdModel = mailWriteBigFileServerInfoRemoteStore.getBigFileSessionID();
            if(!sessionIdModel.isSuccess()) {
                return false;
            }
            String serverAddress = AppConfiguration.formatBaseUrl("https://%s", serverAddressModel.getServerAddress());
            // Kept in the field because requestSendOrSave in doTaskInBackground sends it.
            sessionId = sessionIdModel.getSessionId();

            mailWriteBigFileRemoteStore = getBigFileRemoteStore(serverAddress);
        }

        // Runs after sorting, so ordinaryIndex follows the type order.
        orderIndexOfAttachmentModelList(copyList, remoteAttchmentInfoList);

        for (AttachmentModel info : copyList) {
            // A failed normal upload records RESULT_FAIL_UPLOAD_ATTACHMENT and stops the loop. The
            // false return then leads doTaskInBackground to call setTaskFailed a second time.
            if (info.getAttachmentType() == AttachmentType.TYPE_NORMAL) {
                //파일 경로가 없는 normal 첨부는 업로드를 하지 않는다.
                if(StringUtils.isEmpty(info.getFileUri())) {
                    continue;
                }
                com.nhn.pwe.android.mail.core.common.model.Result result = mailWriteRemoteStore.uploadNormalAttachment(info, attachId);
                if (!result.isSuccess()) {
                    hasError = true;
                    setTaskFailed(RESULT_FAIL_UPLOAD_ATTACHMENT);
                    break;
                }
            } else if (info.getAttachmentType() == AttachmentType.TYPE_BIG_FILE) {
                if(StringUtils.isEmpty(info.getFileUri())) {
                    continue;
                }
                // 대용량첨부 업로드 직접 처리한다.
                mailWriteBigFileRemoteStore.uploadBigFileAttachment(info, sessionId);
                continue;
            } else if (info.getAttachmentType() == AttachmentType.TYPE_NDRIVE) {
                // The cast assumes each TYPE_NDRIVE entry is an NdriveAttachmentModel instance.
                NdriveAttachmentModel ndriveInfo = (NdriveAttachmentModel) info;
                mailWriteBigFileRemoteStore.uploadNdriveFilaAttachment(ndriveInfo, sessionId);
            }
        }

        // Skipped after an upload error. Each remote attachment whose contentSN matches no local
        // normal attachment is deleted; big-file and N-drive entries take no part in the match.
        // For example, remote contentSNs 5 and 7 with one local normal 5 delete 7.
        if (!hasError && !Utils.isEmpty(remoteAttchmentInfoList)) {
            for (RemoteAttachmentModel attchmentInfo : remoteAttchmentInfoList) {
                boolean isExist = false;
                for (AttachmentModel localAttachment : copyList) {
                    if (localAttachment.getAttachmentType() == AttachmentType.TYPE_BIG_FILE
                            || localAttachment.getAttachmentType() == AttachmentType.TYPE_NDRIVE) {
                        continue;
                    } else if (attchmentInfo.getContentSN() == localAttachment
                            .getContentSN()) {
                        isExist = true;
                        break;
                    }
                }

                if (!isExist) {
                    // A failed deletion records RESULT_FAIL_SERVER_ERROR and stops further
                    // deletions.
                    com.nhn.pwe.android.mail.core.common.model.Result result = mailWriteRemoteStore.deleteAttachmentFile(attchmentInfo, attachId);
                    if (!result.isSuccess()) {
                        hasError = true;
                        setTaskFailed(RESULT_FAIL_SERVER_ERROR);
                        break;
                    }
                }
            }
        }

        return !hasError;
    }

    /**
     * 첨부파일의 ordinaryIndex 와 realIndex 를 지정한다.
     * <pre>
     * 1.원문첨부파일들 : 서버 첨부의 realIndex 값을 재활용
     * 2.신규 첨부파일들 : 서버 첨부 목록 마지막 realIndex 값에 1을 더한 번호부터 부여
     * </pre>
     */
    public void orderIndexOfAttachmentModelList(List<AttachmentModel> attachmentModelList,
                                                List<RemoteAttachmentModel> remoteAttchmentInfoList) {
        // A null list leaves everything unchanged.
        if(attachmentModelList == null) {
            return;
        }

        int attachSN = 1;
        if (!Utils.isEmpty(remoteAttchmentInfoList)) {
            // Counting continues from the last remote entry's realIndex, not the largest one. For
            // example, remote realIndexes 1, 2, 4 make new attachments get 5, then 6.
            attachSN = remoteAttchmentInfoList.get(remoteAttchmentInfoList.size() - 1).getRealIndex() + 1;
        }

        int ordinaryIndex = 1;
        for(AttachmentModel info : attachmentModelList) {
            //일반노출 순서 지정
            info.setOrdinaryIndex(ordinaryIndex++);

            // Big-file and N-drive entries get an ordinaryIndex but no realIndex.
            if (info.getAttachmentType() == AttachmentType.TYPE_BIG_FILE) {
                continue;
            } else if (info.getAttachmentType() == AttachmentType.TYPE_NDRIVE) {
                continue;
            }

            if(Utils.isNotEmpty(remoteAttchmentInfoList)) {
                for(RemoteAttachmentModel remoteInfo : remoteAttchmentInfoList) {
                    // An attachment that already exists on the server reuses the server's
                    // realIndex.
                    if(info.getContentSN() == remoteInfo.getContentSN()) {
                        info.setRealIndex(remoteInfo.getRealIndex());
                        break;
                    }
                }
            }

            // Zero means no index was assigned, so a new number is given. A nonzero realIndex
            // already on the model is kept.
            if (info.getRealIndex() == 0) {
                info.setRealIndex(attachSN++);
            }
        }
    }

    /**
     * If the composed name equals the account's stored name, the server's name wins when it
     * differs. Otherwise the composed name is used. For example, account "A", composed "A", server
     * "B" gives "B"; composed "C" gives "C". A null account or body data is treated as "".
     */
    private String getSelectedSenderName(String uiSelectedSenderName, MailWriteBodyData mailWriteBodyData) {
        final Account account = AccountServiceProvider.getAccountService().getAccount();
        String clientSelectedSenderName = "";
        String serverSelectedSenderName = "";
        // The composed name is read from extensionData directly rather than from the parameter.
        String uiSelectedSenderNameTemp = this.extensionData.getBasicData().getFromAddress().getName();
        if (account != null) {
            clientSelectedSenderName = account.getSelectedFromName();
        }
        if (mailWriteBodyData != null) {
            serverSelectedSenderName = mailWriteBodyData.getSelectedFromName();
        }

        if (StringUtils.equals(clientSelectedSenderName, uiSelectedSenderNameTemp)) {
            if (!StringUtils.equals(clientSelectedSenderName, serverSelectedSenderName))  {
                return serverSelectedSenderName;
            } else {
                return clientSelectedSenderName;
            }
        } else {
            return uiSelectedSenderNameTemp;
        }
    }

    private void setSelectedSenderName(String selectedSenderName) {
        final Account account = AccountServiceProvider.getAccountService().getAccount();
        // With no account, the name is not stored anywhere.
        if (account != null) {
            account.setSelectedFromName(selectedSenderName);
        }
    }

    private MailWriteBigFileRemoteStore getBigFileRemoteStore(String serverAddress) {
        // Builds a Retrofit-backed store bound to the given server address on each call.
        final RestAdapter restAdapter = RestAdapterProvider.getRestAdapterProvider().getBigFileRestAdapter(serverAddress);
        final MailWriteBigFileRemoteStoreInterface mailWriteBigFileRemoteStoreInterface = restAdapter.create(MailWriteBigFileRemoteStoreInterface.class);
        return new MailWriteBigFileRemoteStore(mailWriteBigFileRemoteStoreInterface);
    }
}
