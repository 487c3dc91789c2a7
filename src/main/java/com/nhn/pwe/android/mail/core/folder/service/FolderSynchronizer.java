package com.nhn.pwe.android.mail.core.folder.service;

import com.nhn.pwe.android.mail.core.common.exception.MailException;
import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.service.login.AccountService;
import com.nhn.pwe.android.mail.core.common.service.sync.FolderCountSynchronizer;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.folder.model.FolderListModel;
import com.nhn.pwe.android.mail.core.folder.model.VirtualFolderFactory;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderLocalStore;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderLocalStoreModelBinder;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderRemoteStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 서버의 폴더 목록을 로컬 Folder 테이블에 동기화한다.
 * Runs on the calling thread, so callers use it inside a MailTask.
 */
public class FolderSynchronizer {

    private final MailFolderRemoteStore mailFolderRemoteStore;
    private final MailFolderLocalStore mailFolderLocalStore;
    private final AccountService accountService;

    public FolderSynchronizer(MailFolderRemoteStore mailFolderRemoteStore, MailFolderLocalStore mailFolderLocalStore,
                              AccountService accountService) {
        this.mailFolderRemoteStore = mailFolderRemoteStore;
        this.mailFolderLocalStore = mailFolderLocalStore;
        this.accountService = accountService;
    }

    /**
     * Fetches the folder list and stores it: server folders are inserted or updated (the stored
     * list type is kept), local real folders the server no longer has are deleted, the virtual
     * folders are added once and keep their counts, and the counts of the all/unread/domain
     * virtual folders are recomputed from the server folders.
     */
    public void synchronize() throws MailException {
        Account account = accountService.getAccount();
        boolean useMultidepth = account == null || account.isUseMultidepth();

        FolderListModel folderListModel = mailFolderRemoteStore.getFolderList(Locale.getDefault().toString(), "Y",
                useMultidepth ? "Y" : "N");
        List<Folder> remoteFolderList = folderListModel.getFolderList();
        if (remoteFolderList == null) {
            remoteFolderList = new ArrayList<Folder>();
        }

        Set<Integer> remoteFolderSNSet = new HashSet<Integer>();
        List<Folder> storeFolderList = new ArrayList<Folder>();
        int position = 0;
        for (Folder remoteFolder : remoteFolderList) {
            // Folders without a fixed sort key keep the server's order: write-to-me sub folders right
            // after their parent, the others after the fixed folders.
            int sortKey = FolderUtils.getSortKey(remoteFolder.getFolderSN());
            if (remoteFolder.getFolderSN() >= FolderUtils.FOLDER_WRITE_TO_ME_SUB_BASESN) {
                sortKey = FolderUtils.getSortKey(FolderUtils.FOLDER_WRITE_TO_ME) + 1 + position;
            } else if (sortKey == FolderUtils.getSortKey(FolderUtils.FOLDER_UNDEFINED)) {
                sortKey += position;
            }
            remoteFolder.setSortKey(sortKey);
            remoteFolderSNSet.add(remoteFolder.getFolderSN());
            storeFolderList.add(remoteFolder);
            position++;
        }

        MailFolderLocalStoreModelBinder binder = MailFolderLocalStoreModelBinder.of(mailFolderLocalStore);

        Map<Integer, Folder> storedVirtualFolderMap = binder.getVirtualFolderMap();
        for (Folder virtualFolder : VirtualFolderFactory.getVirtualFolderArray()) {
            if (remoteFolderSNSet.contains(virtualFolder.getFolderSN())) {
                continue;
            }
            Folder folder = new Folder(virtualFolder);
            Folder storedFolder = storedVirtualFolderMap.get(folder.getFolderSN());
            if (storedFolder != null) {
                folder.setTotalCount(storedFolder.getTotalCount());
                folder.setUnreadCount(storedFolder.getUnreadCount());
            }
            storeFolderList.add(folder);
        }

        List<Folder> deletedFolderList = new ArrayList<Folder>();
        for (Folder localFolder : binder.getFolderList()) {
            int folderSN = localFolder.getFolderSN();
            if (FolderUtils.isRealFolder(folderSN) && VirtualFolderFactory.getFolder(folderSN) == null
                    && !remoteFolderSNSet.contains(folderSN)) {
                deletedFolderList.add(localFolder);
            }
        }

        mailFolderLocalStore.deleteMailFolder(deletedFolderList.toArray(new Folder[deletedFolderList.size()]));
        mailFolderLocalStore.insertOrUpdateMailFolder(storeFolderList.toArray(new Folder[storeFolderList.size()]));
        FolderCountSynchronizer.of(mailFolderLocalStore).synchronize(remoteFolderList);

        NLog.d("MailSync", "[SYNC][FolderList] : remote : %1$d deleted : %2$d", remoteFolderList.size(),
                deletedFolderList.size());
    }

    /**
     * 로컬에 저장된 폴더의 메일 개수. A folder with no row gives zero counts.
     */
    public MailFolderLocalStore.FolderMailCount getFolder(int folderSN) {
        return mailFolderLocalStore.getfolderMailCount(folderSN);
    }
}
