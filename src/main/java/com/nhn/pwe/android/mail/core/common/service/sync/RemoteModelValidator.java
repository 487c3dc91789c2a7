/*
 * Normalizes mail and sender list models received from the server before they are stored or shown.
 * Each validate method ends in validateMailHeaderList, which fills missing times and thread
 * counts, sets VIP and photo data from the model's maps, assigns a thread folder and a local
 * thread id, builds an attachment summary, cleans the preview and then has the attachment store
 * update deleted attachments for the whole list. Search entry points first tag each header with
 * keywords, mark it temporary and escape its subject and preview.
 */
package com.nhn.pwe.android.mail.core.common.service.sync;

import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.model.AttachInfo;
import com.nhn.pwe.android.mail.core.common.model.MailStatusUtil;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.TextUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.list.mail.model.MailHeaderRawData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailListModel;
import com.nhn.pwe.android.mail.core.list.mail.model.MailRawData;
import com.nhn.pwe.android.mail.core.list.sender.group.model.SenderData;
import com.nhn.pwe.android.mail.core.list.sender.group.model.SenderListModel;
import com.nhn.pwe.android.mail.core.provider.store.MailLocalStoreProvider;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteModelValidator {

    public static void validateTimeMail(int requestFolderSN, MailListModel listModel) {
        Set<String> vipAddressSet = listModel.getVipAddressSet();
        Map<String, String> emailPhotoMap = listModel.getEmailPhotoMap();
        // A null mail list skips all normalization; an empty one still reaches the attachment
        // store update.
        if (listModel.getMailDataList() != null) {
            validateMailHeaderList(requestFolderSN, listModel.getMailDataList(), vipAddressSet, emailPhotoMap);
        }
    }

    private static void validateMailHeaderList(int requestFolderSN,
                                               List<MailHeaderRawData> mailHeaderDataList,
                                               Set<String> vipAddressSet,
                                               Map<String, String> emailPhotoMap) {
        // The VIP set, photo map and each sender address are used without null checks, so they
        // must be present.
        for (MailRawData mailData : mailHeaderDataList) {
            if (mailData.getFirstLocatedTime() == 0) {
                mailData.setFirstLocatedTime(FolderUtils.isSentFolder(mailData.getFolderSN()) ? mailData.getSentTime()
                        : mailData.getReceivedTime());
            }

            mailData.setFromVip(vipAddressSet.contains(mailData.getFromAddress().getAddress()));
            if (emailPhotoMap.containsKey(mailData.getFromAddress().getAddress())) {
                mailData.setFromPhotoUri(emailPhotoMap.get(mailData.getFromAddress().getAddress()));
            }

            // A count of 0 is read as a single unthreaded mail: total 1, and unread 1 unless its
            // status is read.
            if (mailData.getThreadTotalCount() == 0) {
                mailData.setThreadTotalCount(1);
                mailData.setThreadUnreadCount(MailStatusUtil.isRead(mailData.getStatus()) ? 0 : 1);
            }

            mailData.setThreadFolderSN(requestFolderSN);

            // ThreadID가 없는 메일에는 mailSN으로 로컬용 ThreadID를 만들어 준다.
            if (StringUtils.isEmpty(mailData.getThreadId())) {
                // Example: mailSN 123 becomes "<LocalThreadID.123>", giving every mail in the list
                // a non-empty thread id to group by.
                mailData.setThreadId(String.format(LOCAL_THREAD_ID_FORMAT, mailData.getMailSN()));
            }

            // JSON 형태로 생성된 간략한 첨부파일 정보 구성
            setAttachmentSummaryToHeader(mailData);

            // 메일 미리보기 문자열 정리
            stripPreviewString((MailHeaderRawData) mailData);

            hackToListEmpty(mailData.getToList());
            // Attach count is only set from a non-empty list, so an empty or missing list leaves
            // the server value.
            if (Utils.isNotEmpty(mailData.getAttachInfoList())) {
                mailData.setAttachCount(mailData.getAttachInfoList().size());
            }
        }

        // Runs once after the loop, over the full list including the headers just normalized.
        MailLocalStoreProvider.getMailAttachmentLocalStore().updateDeletedAttachment(mailHeaderDataList);
    }

    public static void hackToListEmpty(List<Address> toList) {
        // Only a one-entry list is inspected; its entry is removed when both address and name are
        // null or empty, leaving an empty list. Lists with two or more entries are untouched.
        if (Utils.isNotEmpty(toList) && toList.size() == 1) {
            Address toAddress = toList.get(0);
            if (StringUtils.isEmpty(toAddress.getAddress()) && StringUtils.isEmpty(toAddress.getName())) {
                toList.remove(toAddress);
            }
        }
    }

    private static void setAttachmentSummaryToHeader(MailRawData mailData) {
        final JSONArray simpleAttachList = new JSONArray();
        for (AttachInfo info : mailData.getAttachInfoList()) {
            final JSONObject obj = new JSONObject();
            // An attachment whose put throws is left out of the summary while the rest are kept.
            try {
                obj.put("contentType", info.getContentType());
                obj.put("filename", info.getFilename());
                obj.put("contentOffset", info.getContentOffset());
                obj.put("contentSN", info.getContentSN());
                obj.put("contentSize", info.getContentSize());
                obj.put("decodedSize", info.getDecodedContentSize());

                simpleAttachList.put(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With no attachments the summary is not set, so any earlier simpleAttachInfo stays.
        if (Utils.isNotEmpty(simpleAttachList)) {
            mailData.setSimpleAttachInfo(simpleAttachList.toString());
        }
    }

    // 메일 미리보기 문자열에 대한 처리를 담당하면 됨.
    private static void stripPreviewString(MailHeaderRawData headerData) {
        headerData.setPreview(TextUtils.stripHtmlSpecialChrs(headerData.getPreview()));
    }

    /**
     * Format for local thread ids built from a mailSN when the server sends none.
     */
    private final static String LOCAL_THREAD_ID_FORMAT = "<LocalThreadID.%d>";

    public static void validateConversationMail(int requestFolderSN, MailListModel listModel) {
        if (listModel.getMailDataList() != null) {
            validateTimeMail(requestFolderSN, listModel);

            for (MailRawData mailData : listModel.getMailDataList()) {
                // Overwrites the per-mail counts just set by validateTimeMail with the list
                // model's totals, narrowed from long to int, so every mail in the conversation
                // carries the same counts.
                mailData.setThreadTotalCount((int) listModel.getTotalCount());
                mailData.setThreadUnreadCount((int) listModel.getUnreadCount());
            }
        }
    }

    public static void validateSenderData(int requestFolderSN, SenderListModel listModel) {
        List<SenderData> senderDataList = listModel.getSenderDataList();
        // The sender list is iterated without a null check, while the unread mail list goes
        // through the shared header normalization.
        for (SenderData senderData : senderDataList) {
            senderData.setFolderSN(requestFolderSN);
        }

        validateMailHeaderList(requestFolderSN, listModel.getUnreadMailList(), listModel.getVipAddressSet(),
                listModel.getEmailPhotoMap());
    }

    public static void setSearchNameCardKeyword(String keyword, MailListModel listModel) {
        if (listModel.getMailDataList() != null) {
            for (MailRawData mailData : listModel.getMailDataList()) {
                mailData.setSearchNameCardKeyword(keyword);
            }
        }
    }

    public static void validateSearchedMail(MailListModel listModel, String keyword) {
        List<MailHeaderRawData> searchedMailData = listModel.getMailDataList();
        writeSearchKeyword(keyword, searchedMailData);
        // The escaped list is the same list object, so escaping happens before
        // validateMailHeaderList strips HTML characters from the preview.
        listModel.setMailDataList(escapeSearchBoldCaracter(searchedMailData));

        Set<String> vipAddressSet = listModel.getVipAddressSet();
        Map<String, String> emailPhotoMap = listModel.getEmailPhotoMap();
        validateMailHeaderList(-1002, searchedMailData, vipAddressSet, emailPhotoMap);
    }

    public static void validateDetailSearchedMail(MailListModel listModel, String to, String body) {
        List<MailHeaderRawData> searchedMailData = listModel.getMailDataList();
        writeSearchKeyword(to, body, searchedMailData);
        listModel.setMailDataList(escapeSearchBoldCaracter(searchedMailData));

        Set<String> vipAddressSet = listModel.getVipAddressSet();
        Map<String, String> emailPhotoMap = listModel.getEmailPhotoMap();
        validateMailHeaderList(-1002, searchedMailData, vipAddressSet, emailPhotoMap);
    }

    private static void writeSearchKeyword(String keyword, List<MailHeaderRawData> searchedMailData) {
        for (MailHeaderRawData mailData : searchedMailData) {
            mailData.addSearchAllKeyword(keyword);
            mailData.setTemporary(true);
        }
    }

    private static void writeSearchKeyword(String to, String body, List<MailHeaderRawData> searchedMailData) {
        for (MailHeaderRawData mailData : searchedMailData) {
            mailData.addToKeyword(to);
            mailData.addBodyKeyword(body);
            // The search body copies the preview before escaping and stripping, so it keeps the
            // server's text.
            mailData.setSearchBody(mailData.getPreview());
            mailData.setTemporary(true);
        }
    }

    private static List<MailHeaderRawData> escapeSearchBoldCaracter(List<MailHeaderRawData> searchedMailData) {
        // A null list is returned as null; otherwise subjects and previews are rewritten in place.
        if (searchedMailData != null) {
            for (MailHeaderRawData mailRawData : searchedMailData) {
                mailRawData.setSubject(TextUtils.escapeSearchSpecificCharacter(mailRawData.getSubject()));
                mailRawData.setPreview(TextUtils.escapeSearchSpecificCharacter(mailRawData.getPreview()));
            }
        }

        return searchedMailData;
    }
}
