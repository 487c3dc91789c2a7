/*
 * Static helpers that the remote store tests share, so each builds list requests the same way.
 * list asks the list store for a folder's first page in time order with body and attachment
 * previews. It uses the same time-mode SyncInfo that timeSyncInfo hands to the read-status and
 * search calls. subjects flattens a result to its subjects in server order.
 */
package com.nhn.works.android.mail;

import com.nhn.pwe.android.mail.core.activity.ListFilter;
import com.nhn.pwe.android.mail.core.activity.ListType;
import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.service.sync.SyncInfo;
import com.nhn.pwe.android.mail.core.list.mail.model.MailHeaderRawData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailListModel;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListRemoteStore;
import com.nhn.pwe.android.mail.core.provider.store.MailRemoteStoreProvider;

import java.util.ArrayList;
import java.util.List;

/** Shared calls of the remote store tests: a folder's first page as SyncMailListTask asks for it. */
final class RemoteStores {

    /**
     * The private constructor keeps this holder of static helpers from being instantiated.
     */
    private RemoteStores() {
    }

    static SyncInfo timeSyncInfo(int folderSN) {
        return SyncInfo.createMailSyncInfo(folderSN, ListType.MODE_TIME, ListFilter.FILTER_NONE);
    }

    static MailListModel list(int folderSN) throws MailException {
        return MailRemoteStoreProvider.getMailListRemoteStore().requestRemoteMailList(folderSN,
                MailListRemoteStore.ListViewMode.VIEW_MODE_TIME, MailListRemoteStore.ListPreviewMode.PREVIEW_MODE_BODY_ATTACH,
                timeSyncInfo(folderSN), new MailListRemoteStore.OptionParams());
    }

    /**
     * Keeps server order and duplicates, which the conversation test relies on when it counts
     * repeated subjects.
     */
    static List<String> subjects(MailListModel model) {
        List<String> subjects = new ArrayList<>();
        for (MailHeaderRawData mail : model.getMailDataList()) {
            subjects.add(mail.getSubject());
        }
        return subjects;
    }
}
