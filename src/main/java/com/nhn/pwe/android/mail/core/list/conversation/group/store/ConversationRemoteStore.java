/*
 * Sends conversation list, read, flag, move and spam requests to the server through
 * MailListRemoteStoreInterface. Each batch call joins its ids into one string, with every id
 * followed by ';', passes it to the interface, and returns the response after the inherited
 * checkResult.
 */
package com.nhn.pwe.android.mail.core.list.conversation.group.store;

import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.common.model.ResultWithFolderList;
import com.nhn.pwe.android.mail.core.common.service.sync.RemoteModelValidator;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.list.mail.model.MailListModel;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListRemoteStore;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListRemoteStoreInterface;

import java.util.Iterator;
import java.util.Set;

public class ConversationRemoteStore extends MailListRemoteStore {

    /**
     * Kept in this class as well as being passed to the superclass, so the methods below call the
     * interface directly.
     */
    private MailListRemoteStoreInterface mailListRemoteStoreInterface;
    private final String DELIMITER = ";";

    public ConversationRemoteStore(MailListRemoteStoreInterface mailListRemoteStoreInterface) {
        super(mailListRemoteStoreInterface);

        this.mailListRemoteStoreInterface = mailListRemoteStoreInterface;
    }

    public MailListModel requestRemoteConversationMailList(int page, int sortField, int sortType, boolean isUnread,
            MailListRemoteStore.ListPreviewMode previewMode, SyncInfo syncInfo) throws MailException {
        // The boolean is sent as the text "true" or "false".
        String unReadOption = "false";
        Boolean isUnreadOption = isUnread;
        if (isUnreadOption == true) {
            unReadOption = "true";
        }

        MailListModel mailListModel =
                mailListRemoteStoreInterface.getConversationMailListWithPreview(page, sortField, sortType, unReadOption,
                        previewMode.getValue(), syncInfo.getRequestParams());
        // The response is first checked by checkResult, then validated against the folderSN of
        // syncInfo before being returned. Either step can throw MailException.
        checkResult(mailListModel);
        RemoteModelValidator.validateConversationMail(syncInfo.getFolderSN(), mailListModel);

        return mailListModel;
    }

    public ResultWithFolderList updateConversationReadStatus(Set<String> queryParamSet, boolean changeToRead)
            throws MailException {
        // The order follows the set's iterator, and the delimiter comes after every id: {"12",
        // "34"} may become "12;34;", and an empty set gives "".
        StringBuilder mailSNBuffer = new StringBuilder();
        Iterator<String> iterator = queryParamSet.iterator();
        while (iterator.hasNext()) {
            String queryParam = iterator.next();
            mailSNBuffer.append(queryParam);
            mailSNBuffer.append(DELIMITER);
        }

        return checkResult(mailListRemoteStoreInterface.changeReadStatus(mailSNBuffer.toString(),
                MailListRemoteStoreInterface.ReadStatus.find(changeToRead)));
    }

    public ResultWithFolderList updateConversationFlaggedStatus(Set<String> queryParamSet, boolean changeToFlagged)
            throws MailException {
        // The id string is built the same way as for the read status change, with a ';' after
        // every id.
        StringBuilder mailSNBuffer = new StringBuilder();
        Iterator<String> iterator = queryParamSet.iterator();
        while (iterator.hasNext()) {
            String queryParam = iterator.next();
            mailSNBuffer.append(queryParam);
            mailSNBuffer.append(DELIMITER);
        }

        return checkResult(mailListRemoteStoreInterface.changeFlaggedStatus(mailSNBuffer.toString(),
                MailListRemoteStoreInterface.FlaggedStatus.find(changeToFlagged)));
    }

    public Result moveConversation(Set<String> queryParamSet, int destFolder, boolean continually, String emails)
            throws MailException {
        // The same id joining is used here, so the move request gets the ids in the same form as
        // the status requests.
        StringBuilder mailSNBuffer = new StringBuilder();
        Iterator<String> iterator = queryParamSet.iterator();
        while (iterator.hasNext()) {
            String queryParam = iterator.next();
            mailSNBuffer.append(queryParam);
            mailSNBuffer.append(DELIMITER);
        }

        // continually is sent as 1 or 0, and the last argument is always an empty string.
        return checkResult(mailListRemoteStoreInterface.moveMail(mailSNBuffer.toString(), continually ? 1 : 0, destFolder,
                emails, ""));
    }

    public Result reportSpamConversation(Set<String> queryParamSet, String from, int spamModeType, boolean rejectCheck)
            throws MailException {
        // The ids are joined once more with a ';' after each, then the string is sent with the
        // sender and spam options.
        StringBuilder mailSNBuffer = new StringBuilder();
        Iterator<String> iterator = queryParamSet.iterator();
        while (iterator.hasNext()) {
            String queryParam = iterator.next();
            mailSNBuffer.append(queryParam);
            mailSNBuffer.append(DELIMITER);
        }

        // rejectCheck is sent as "Y" or "N", and the two flags after it are always "N" and "Y".
        return checkResult(mailListRemoteStoreInterface.reportSpam(mailSNBuffer.toString(), from, spamModeType,
                rejectCheck ? "Y" : "N", "N", "Y"));
    }
}
