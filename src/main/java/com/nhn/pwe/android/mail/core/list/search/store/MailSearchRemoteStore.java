/*
 * Wraps the retrofit search interface for server-side mail search and search history. Both mail
 * searches forward their arguments, converting previewMode to its int value and adding syncInfo's
 * request parameters. They then run the returned MailListModel through validate, which copies the
 * model's VIP set and photo map onto each mail header. The history calls are forwarded unchanged.
 */
package com.nhn.pwe.android.mail.core.list.search.store;

import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Result;
import com.nhn.pwe.android.mail.core.common.service.mail.MailRemoteStore;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.list.mail.model.MailHeaderRawData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailListModel;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListRemoteStore;
import com.nhn.pwe.android.mail.core.list.search.model.SearchHistoryModel;

import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit.http.Field;

public class MailSearchRemoteStore extends MailRemoteStore {
    private MailSearchRemoteStoreInterface mailSearchRemoteStoreInterface;

    public MailSearchRemoteStore(MailSearchRemoteStoreInterface mailSearchRemoteStoreInterface) {
        this.mailSearchRemoteStoreInterface = mailSearchRemoteStoreInterface;
    }
    
    /**
     * The returned model is the same object validate updated in place.
     */
    public MailListModel searchMails(int folderSN, String type, String body, int bodyCond, int page, int sortField, int sortType, String useSearchHistory, MailListRemoteStore.ListPreviewMode previewMode, SyncInfo syncInfo) throws MailException {
        MailListModel searchedMailModel = mailSearchRemoteStoreInterface.searchMails(folderSN, type, body, bodyCond, page, sortField, sortType, useSearchHistory, previewMode.getValue(), syncInfo.getRequestParams());
        validate(searchedMailModel);
        return searchedMailModel;
    }

    /**
     * Same flow as searchMails, with the to, toCond and from arguments added for the detailed
     * search form.
     */
    public MailListModel searchDetailMails(int folderSN, String type, String body, int bodyCond, String to, int toCond, String from, int page, int sortField, int sortType, String useSearchHistory, MailListRemoteStore.ListPreviewMode previewMode, SyncInfo syncInfo) throws MailException {
        MailListModel searchedMailModel = mailSearchRemoteStoreInterface.detailSearchMails(folderSN, type, body, bodyCond, to, toCond, from, page, sortField, sortType, useSearchHistory, previewMode.getValue(), syncInfo.getRequestParams());
        validate(searchedMailModel);
        return searchedMailModel;
    }

    public SearchHistoryModel searchHistory() throws MailException {
        return mailSearchRemoteStoreInterface.searchHistory();
    }

    public Result addSearchHistory(@Field("body") String body) throws MailException {
        return mailSearchRemoteStoreInterface.addSearchHistory(body);
    }

    public Result deleteSearchHistory(int historySN) throws MailException {
        return mailSearchRemoteStoreInterface.deleteSearchHistory(historySN);
    }

    /**
     * Both lookups use each mail's sender address as the key. The VIP flag is set for every mail,
     * false when the address is absent, while the photo URI is set only when the map has an entry.
     * The set, the map, the list and each from address must be non-null, or a NullPointerException
     * is thrown.
     */
    private void validate(MailListModel searchedDataModel) {
        Set<String> vipAddressSet = searchedDataModel.getVipAddressSet();
        Map<String, String> emailPhotoMap = searchedDataModel.getEmailPhotoMap();
        List<MailHeaderRawData> searchedMailDataList = searchedDataModel.getMailDataList();
        for (MailHeaderRawData mailData : searchedMailDataList) {
            mailData.setFromVip(vipAddressSet.contains(mailData.getFromAddress().getAddress()));
            if (emailPhotoMap.containsKey(mailData.getFromAddress().getAddress())){
                mailData.setFromPhotoUri(emailPhotoMap.get(mailData.getFromAddress().getAddress()));
            }
        }
    }
}
