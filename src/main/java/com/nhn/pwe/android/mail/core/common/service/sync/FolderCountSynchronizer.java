/*
 * Recomputes stored mail counts from the server's list of real folders. The virtual folders are
 * loaded as a map keyed by folder number, their Folder objects are updated in place with sums over
 * the real folders, and then real and virtual folders are written together in one
 * updateFolderMailCount call. Virtual keys absent from the map are skipped.
 */
package com.nhn.pwe.android.mail.core.common.service.sync;

import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderLocalStore;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderLocalStoreModelBinder;
import com.nhn.pwe.android.mail.core.provider.store.MailLocalStoreProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FolderCountSynchronizer {

    private MailFolderLocalStore mailFolderLocalStore;

    private FolderCountSynchronizer(MailFolderLocalStore mailFolderLocalStore) {
        this.mailFolderLocalStore = mailFolderLocalStore;
    }

    /**
     * Only way to build an instance, since the constructor is private.
     */
    public static FolderCountSynchronizer of(MailFolderLocalStore mailFolderLocalStore) {
        return new FolderCountSynchronizer(mailFolderLocalStore);
    }

    public void synchronize(List<Folder> realFolderList) {
        // An empty list returns before any store access, so the stored counts, virtual ones
        // included, stay as they were.
        if (Utils.isEmpty(realFolderList)) {
            return;
        }

        NLog.d("MailSync", "[RES-REMOTE-SETFLAG] : Folder list updated");

        // Copies the real folders into a new list so the caller's list does not gain the virtual
        // folders.
        List<Folder> countUpdateFolderList = new ArrayList<Folder>();
        countUpdateFolderList.addAll(realFolderList);

        Map<Integer, Folder> virtualFolderMap = MailFolderLocalStoreModelBinder.of(mailFolderLocalStore)
                .getVirtualFolderMap();

        // Must run before the map values are appended below, because the appended objects are the
        // ones this call changes.
        updateVirtualFolder(virtualFolderMap, realFolderList);

        countUpdateFolderList.addAll(virtualFolderMap.values());

        mailFolderLocalStore.updateFolderMailCount(countUpdateFolderList);
    }

    /**
     * Sums one pass over the real folders. Example: an inbox not excluded from totals with 10
     * mails and 3 unread, plus an excluded domain folder with 5 and 2, gives total 10 and unread
     * 3, while the domain sums are 15 and 5.
     */
    private void updateVirtualFolder(Map<Integer, Folder> virtualFolderMap, List<Folder> realFolderList) {
        int totalMailCount = 0;
        int totalUnreadCount = 0;

        int domainTotalCount = 0;
        int domainunreadCount = 0;

        for (Folder folder : realFolderList) {
            if (!FolderUtils.isExcludingFolderFromTotal(folder.getFolderSN())) {
                totalMailCount += folder.getTotalCount();
                totalUnreadCount += folder.getUnreadCount();
            }
            // The inbox adds to the domain sums even when isDomain is false; a folder can add to
            // both the total and the domain sums.
            if (FolderUtils.isInboxFolder(folder.getFolderSN()) || folder.isDomain()) {
                domainTotalCount += folder.getTotalCount();
                domainunreadCount += folder.getUnreadCount();
            }
        }

        // 전체 메일 가상 폴더
        if (virtualFolderMap.containsKey(-1)) {
            virtualFolderMap.get(-1).setTotalCount(totalMailCount);
            virtualFolderMap.get(-1).setUnreadCount(totalUnreadCount);
        }
        // 안 읽은 메일 가상 폴더
        if (virtualFolderMap.containsKey(-2)) {
            // Both counts of this folder are set to the unread sum.
            virtualFolderMap.get(-2).setTotalCount(totalUnreadCount);
            virtualFolderMap.get(-2).setUnreadCount(totalUnreadCount);
        }

        // 도메인 전체 가상 폴더
        if (virtualFolderMap.containsKey(-1001)) {
            virtualFolderMap.get(-1001).setTotalCount(domainTotalCount);
            virtualFolderMap.get(-1001).setUnreadCount(domainunreadCount);
        }
    }
}
