/*
 * Sends mail list queries and batch mail actions to the server through
 * MailListRemoteStoreInterface. Each method first turns its arguments into the form values the
 * interface expects, such as ";"-joined serial numbers, "Y"/"N" or "true"/"false" flags and enum
 * codes. It then passes the response through the inherited checkResult. The two list queries also
 * run RemoteModelValidator on the model before returning it. OptionParams and the ListViewMode and
 * ListPreviewMode enums supply the sort, filter and display codes for the list request.
 */
package com.nhn.pwe.android.mail.core.list.mail.store;

import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.common.model.ResultWithFolderList;
import com.nhn.pwe.android.mail.core.common.service.mail.MailRemoteStore;
import com.nhn.pwe.android.mail.core.common.service.sync.RemoteModelValidator;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.list.mail.model.MailListModel;
import com.nhn.pwe.android.mail.core.list.mail.model.MailListType;
import com.nhn.pwe.android.mail.core.list.mail.model.SpamReportViewType;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class MailListRemoteStore extends MailRemoteStore {

    /**
     * Separator placed after every serial number in each list this class sends, so the list ends
     * with the separator as well.
     */
    private final String DELIMITER = ";";

    /**
     * Sent as deleteSpamDirect on every delete request, whatever folder the mails are in.
     */
    public static final int PERMANENT_DELETE = 1;

    /**
     * Single channel for every server call made here; none of the methods checks it for null.
     */
    private MailListRemoteStoreInterface mailListRemoteStoreInterface;

    public MailListRemoteStore(MailListRemoteStoreInterface mailListRemoteStoreInterface) {
        this.mailListRemoteStoreInterface = mailListRemoteStoreInterface;
    }

    /**
     * optionParams and its listType must be non-null, or the call fails with a
     * NullPointerException before any request is sent. viewMode and previewMode are sent as their
     * encoded values.
     */
    public MailListModel requestRemoteMailList(int folderSN,
            ListViewMode viewMode,
            MailListRemoteStore.ListPreviewMode previewMode,
            SyncInfo syncInfo,
            OptionParams optionParams) throws MailException {

        // A domain request sends "idomain" whatever folderSN is. Virtual folders collapse to the
        // total folder. The untouched folderSN is kept for the validation step below.
        String queryFolderSN = convertFolderSNToQueryFolderSN(folderSN, optionParams.domain);
        String unreadValue = (optionParams.unread == true) ? "true" : "false";
        String includeFolderSNOption = "";
        // Both fixed values mean only the first page is fetched, with an empty includeFolderSN.
        int pageOption = 1;

        MailListModel mailListModel = mailListRemoteStoreInterface.getMailListWithPreview(
                queryFolderSN, includeFolderSNOption, pageOption,
                optionParams.sortField, optionParams.sortType, optionParams.listType.getValue(),
                unreadValue,
                previewMode.getValue(), viewMode.getValue(),
                syncInfo.getRequestParams());

        // The response is checked before validation, so validateTimeMail only sees a model that
        // checkResult accepted.
        checkResult(mailListModel);

        RemoteModelValidator.validateTimeMail(folderSN, mailListModel);
        return mailListModel;
    }

    /**
     * Fetches the mails of one sender, always with body-and-attachment previews. includeResponse
     * is sent as "Y" or "N".
     */
    public MailListModel requestRemoteSenderMailList(int folderSN, MailListType listType, String senderAddress,
            boolean includeResponse, SyncInfo syncInfo, boolean fromSearch) throws MailException {
        // Search requests exclude folder "-1" (FOLDER_TOTAL) and send a null startReceivedTime.
        // Other requests use the fixed exclusion list and start time "0".
        String excludeFolder = String.valueOf(FolderUtils.FOLDER_TOTAL);
        String startReceivedTime = null;
        if (!fromSearch) {
            excludeFolder = getSpecificListExcludingFolders();
            startReceivedTime = "0";
        }
        MailListModel mailListModel = mailListRemoteStoreInterface.getSpecificMailListWithPreview(
                folderSN,
                listType.getValue(),
                senderAddress,
                (includeResponse) ? "Y" : "N",
                ListPreviewMode.PREVIEW_MODE_BODY_ATTACH.getValue(),
                excludeFolder,
                startReceivedTime,
                syncInfo.getRequestParams());
        checkResult(mailListModel);
        RemoteModelValidator.validateTimeMail(folderSN, mailListModel);
        // Only search results get the sender address set as the name card keyword on the model.
        if (fromSearch) {
            RemoteModelValidator.setSearchNameCardKeyword(senderAddress, mailListModel);
        }
        return mailListModel;
    }

    // Folder serial numbers left out of the sender mail list: "1;-4;3;5;4" (FOLDER_SENT,
    // FOLDER_SENT_TO_ME, FOLDER_DRAFT, FOLDER_SPAM, FOLDER_TRASH)
    private String getSpecificListExcludingFolders() {
        return String.valueOf(FolderUtils.FOLDER_SENT)
                + DELIMITER
                + FolderUtils.FOLDER_SENT_TO_ME + DELIMITER
                + FolderUtils.FOLDER_DRAFT + DELIMITER
                + FolderUtils.FOLDER_SPAM + DELIMITER
                + FolderUtils.FOLDER_TRASH;
    }

    /**
     * Builds the list in the set's iteration order. For example, serial numbers 12 and 34 give
     * "12;34;". An empty set sends an empty list. ReadStatus.find maps true to read and false to
     * unread.
     */
    public ResultWithFolderList updateMailListToRead(Set<MailID> checkedMailSet, boolean changeToRead) throws MailException {
        StringBuilder mailSNBuffer = new StringBuilder();

        for (MailID mailSig : checkedMailSet) {
            mailSNBuffer.append(mailSig.getMailSN());
            mailSNBuffer.append(DELIMITER);
        }

        return checkResult(mailListRemoteStoreInterface.changeReadStatus(mailSNBuffer.toString(), MailListRemoteStoreInterface.ReadStatus.find(changeToRead)));
    }

    /**
     * Same list building as the read update. FlaggedStatus.find maps true to mark and false to
     * unmark.
     */
    public ResultWithFolderList updateMailListToFlagged(Set<MailID> checkedMailSet, boolean changeToFlagged) throws MailException {
        StringBuilder mailSNBuffer = new StringBuilder();

        for (MailID mailSig : checkedMailSet) {
            mailSNBuffer.append(mailSig.getMailSN());
            mailSNBuffer.append(DELIMITER);
        }

        return checkResult(mailListRemoteStoreInterface.changeFlaggedStatus(mailSNBuffer.toString(), MailListRemoteStoreInterface.FlaggedStatus.find(changeToFlagged)));
    }

    /**
     * Mail and folder lists are filled in the same loop, so the nth entry of each refers to the
     * same mail. continually is sent as autoMove 1 or 0, and emails is passed through unchanged.
     */
    public Result updateMailListMove(Set<MailID> checkedMailSet, int destFolder, boolean continually, String emails) throws MailException {
        StringBuilder mailSNBuffer = new StringBuilder();
        StringBuilder folderSNBuffer = new StringBuilder();

        for (MailID mailSig : checkedMailSet) {
            mailSNBuffer.append(mailSig.getMailSN());
            mailSNBuffer.append(DELIMITER);

            folderSNBuffer.append(mailSig.getFolderSN());
            folderSNBuffer.append(DELIMITER);
        }
        return checkResult(mailListRemoteStoreInterface.moveMail(mailSNBuffer.toString(), (continually) ? 1 : 0, destFolder, emails, folderSNBuffer.toString()));
    }

    /**
     * Sends the mail and folder lists paired by position, plus a folder type worked out from
     * currentFolder.
     */
    public Result deleteMailList(Set<MailID> checkedMailSet, int currentFolder) throws MailException {
        StringBuilder mailSNBuffer = new StringBuilder();
        StringBuilder folderSNBuffer = new StringBuilder();

        for (MailID mailSig : checkedMailSet) {
            mailSNBuffer.append(mailSig.getMailSN());
            mailSNBuffer.append(DELIMITER);

            folderSNBuffer.append(mailSig.getFolderSN());
            folderSNBuffer.append(DELIMITER);
        }

        String currentFolderType = "";
        // Order matters: spam is tested first, draft shares "trash" with the trash folder, and
        // search results come next. Any other folder becomes "etc". For example, a draft folder is
        // sent as "trash".
        if (FolderUtils.isSpamFolder(currentFolder)) {
            currentFolderType = "spam";
        } else if (FolderUtils.isTrashFolder(currentFolder) || FolderUtils.isDraftFolder(currentFolder)) {
            currentFolderType = "trash";
        } else if (FolderUtils.isSearchResultFolder(currentFolder)) {
            currentFolderType = "search";
        } else {
            currentFolderType = "etc";
        }

        return checkResult(mailListRemoteStoreInterface.deleteMail(mailSNBuffer.toString(), PERMANENT_DELETE
                , currentFolderType, folderSNBuffer.toString()));
    }

    /**
     * Mails found in execludeMailIds are skipped. For example, checked {A, B} with A excluded
     * sends only B's serial number. spamLayerView "N" and autoMove "Y" are always sent, and
     * rejectCheck becomes "Y" or "N".
     */
    public Result reportSpam(Set<MailID> checkedMailSet, final Set<MailID> execludeMailIds, SpamReportViewType spamReportViewType, int spamModeType, boolean rejectCheck)
            throws MailException {
        StringBuilder mailSNBuffer = new StringBuilder();

        for (MailID mailSig : checkedMailSet) {
            if (Utils.isNotEmpty(execludeMailIds) && execludeMailIds.contains(mailSig)) {
                continue;
            }
            mailSNBuffer.append(mailSig.getMailSN());
            mailSNBuffer.append(DELIMITER);
        }

        // StringUtils.isEmpty accepts the StringBuilder as a CharSequence. When the set is empty
        // or every mail was excluded, a local "OK" result is returned and no request is made.
        if (StringUtils.isEmpty(mailSNBuffer)) {
            return new Result("OK");
        }

        String rejectCheckValue = rejectCheck ? "Y" : "N";

        String spamLayerView = "N";
        String autoMove = "Y";

        return checkResult(mailListRemoteStoreInterface.reportSpam(mailSNBuffer.toString(), spamReportViewType.getValue(), spamModeType, rejectCheckValue, spamLayerView, autoMove));
    }

    /**
     * Filters and builds the list the same way as reportSpam.
     */
    public Result cancelSpam(Set<MailID> checkedMailSet, final Set<MailID> execludeMailIds, SpamReportViewType reportViewType)
            throws MailException {
        StringBuilder mailSNBuffer = new StringBuilder();

        for (MailID mailSig : checkedMailSet) {
            if (Utils.isNotEmpty(execludeMailIds) && execludeMailIds.contains(mailSig)) {
                continue;
            }
            mailSNBuffer.append(mailSig.getMailSN());
            mailSNBuffer.append(DELIMITER);
        }
        // Nothing left to cancel gives a local "OK" result and no server call.
        if (StringUtils.isEmpty(mailSNBuffer)) {
            return new Result("OK");
        }

        return checkResult(mailListRemoteStoreInterface.cancelSpam(mailSNBuffer.toString(), reportViewType.getValue()));
    }

    /**
     * Returns the folder value as a string for the list request. The domain flag takes priority
     * over folderSN.
     */
    private String convertFolderSNToQueryFolderSN(int folderSN, boolean domainFolder) {
        String queryFolderSN;
        if (domainFolder) {
            queryFolderSN = "idomain";
        } else {
            // Virtual folders are queried as folder -1 (FOLDER_TOTAL)
            switch (folderSN) {
                case FolderUtils.FOLDER_MY_NAME_DOMAIN:
                case FolderUtils.FOLDER_VIP:
                case FolderUtils.FOLDER_ATTCHMENT:
                case FolderUtils.FOLDER_SENT_TO_ME:
                case FolderUtils.FOLDER_FLAGGED:
                case FolderUtils.FOLDER_UNREAD:
                case FolderUtils.FOLDER_TOTAL:
                    queryFolderSN = Integer.toString(FolderUtils.FOLDER_TOTAL);
                    break;
                default:
                    queryFolderSN = Integer.toString(folderSN);
            }
        }
        return queryFolderSN;
    }

    /**
     * Each value is sent as the viewMode field of the list request.
     */
    public enum ListViewMode {
        VIEW_MODE_TIME("time"),
        VIEW_MODE_CONVERSATION("conversation");

        private final String value;

        ListViewMode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * The integer code is sent as the previewMode field.
     */
    public enum ListPreviewMode {
        PREVIEW_MODE_NONE(0),
        PREVIEW_MODE_BODY(1),
        PREVIEW_MODE_BODY_ATTACH(2);

        private final int value;

        ListPreviewMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * Mutable holder of list query options with public fields that callers set directly.
     */
    public static class OptionParams {
        public boolean domain;
        public int sortField;
        public int sortType;
        public MailListType listType;
        public boolean unread;

        public static final int DEFAULT_SORTFIELD = 1;
        public static final int DEFAULT_SORTTYPE = 0;

        public static final int SORT_TYPE_DATE = 1;
        public static final int SORT_TYPE_DRAFT_DATE = 11;
        public static final int SORT_TYPE_ATTACH = 9;

        /**
         * Defaults: no domain, sortField 1, sortType 0, no unread filter, and listType ALL.
         */
        public OptionParams() {
            domain = false;
            sortField = DEFAULT_SORTFIELD;
            sortType = DEFAULT_SORTTYPE;
            unread = false;
            listType = MailListType.ALL;
        }
    }
}
