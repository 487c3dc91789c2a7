/*
 * Tracks how total and unread mail counts per folder change across one local operation and writes
 * only the differences to the folder store. prepare records a snapshot for the chosen folders plus
 * every virtual folder. Each apply method re-queries the same folders and stores current minus
 * snapshot for those that changed. update passes those deltas to updateDiffMailCountList. The
 * calls must come in that order: without prepare there is no snapshot and so no delta, and without
 * an apply step update writes whatever the last calculation left.
 */
package com.nhn.pwe.android.mail.core.common.service.mail;

import com.nhn.pwe.android.mail.core.common.service.sync.MailCountUpdatable;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.folder.model.VirtualFolderFactory;
import com.nhn.pwe.android.mail.core.folder.store.MailFolderLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

public class FolderCountUpdater implements MailCountUpdatable {
    private MailListLocalStore mailListLocalStore;
    private MailFolderLocalStore mailFolderLocalStore;
    /**
     * Folders to watch. The set only grows: prepare adds the virtual folders and nothing removes
     * entries.
     */
    private Set<Integer> folderSNSet = new HashSet<Integer>();
    private HashMap<Integer, MailFolderLocalStore.FolderMailCount> prevMailCountMap =
            new HashMap<Integer, MailFolderLocalStore.FolderMailCount>();
    private HashMap<Integer, MailFolderLocalStore.FolderMailCount> changedMailCountMap =
            new HashMap<Integer, MailFolderLocalStore.FolderMailCount>();

    public static FolderCountUpdater createIncluding(Integer folderSN,
            MailListLocalStore mailListLocalStore, MailFolderLocalStore mailFolderLocalStore) {
        FolderCountUpdater updater = new FolderCountUpdater();
        updater.mailListLocalStore = mailListLocalStore;
        updater.mailFolderLocalStore = mailFolderLocalStore;
        updater.folderSNSet.add(folderSN);
        return updater;
    }

    /**
     * Watches the folder of each given mail plus any extra folder numbers. A null or empty extra
     * array is skipped by ArrayUtils.isEmpty, and duplicates collapse in the set.
     */
    public static FolderCountUpdater createIncluding(MailListLocalStore mailListLocalStore,
                                                     MailFolderLocalStore mailFolderLocalStore, Set<MailID> mailIdSet, Integer... additionalFolderSN) {
        FolderCountUpdater updater = new FolderCountUpdater();
        updater.mailListLocalStore = mailListLocalStore;
        updater.mailFolderLocalStore = mailFolderLocalStore;
        for (MailID mailId : mailIdSet) {
            if (!updater.folderSNSet.contains(mailId.getFolderSN())) {
                updater.folderSNSet.add(mailId.getFolderSN());
            }
        }
        if (!ArrayUtils.isEmpty(additionalFolderSN)) {
            for (Integer addFolderSN : additionalFolderSN) {
                updater.folderSNSet.add(addFolderSN);
            }
        }
        return updater;
    }

    @Override
    public void remapSourceData() {
    }

    protected void init() {
        prevMailCountMap.clear();
    }

    @Override
    public void prepare() {
        init();
        // Virtual folders are added on every prepare, so their counts are tracked even when no
        // chosen mail sits in them; repeated calls add no duplicates.
        for (Folder folder : VirtualFolderFactory.getVirtualFolderArray()) {
            folderSNSet.add(folder.getFolderSN());
        }
        for (Integer folderSN : folderSNSet) {
            int totalCount = mailListLocalStore.queryTotalMailCount(folderSN);
            int unreadCount = mailListLocalStore.queryUnreadMailCount(folderSN);
            prevMailCountMap.put(folderSN, new MailFolderLocalStore.FolderMailCount(folderSN,
                    totalCount, unreadCount));
        }

        NLog.d("OfflineCount", "FolderCountUpdater prepared : " +
                prevMailCountMap.values());
    }

    @Override
    public boolean applyChangeReadStatusOperation(boolean read) {
        NLog.d("OfflineCount", "ApplyChangeReadStatusOperation : read : " + read);
        // The argument is only logged. Every apply method recomputes by querying the store, so the
        // result depends on what the store now holds, not on the operation named.
        calculateDifference();
        return true;
    }

    @Override
    public boolean applyChangeFlagStatusOperation(boolean flagged) {
        NLog.d("OfflineCount", "ApplyChangeFlagStatusOperation : flagged : "
                + flagged);
        calculateDifference();
        return true;
    }

    @Override
    public boolean applyMoveOperation(int destFolderSN) {
        NLog.d("OfflineCount", "ApplyMoveOperation : destFolderSN : " + destFolderSN);
        calculateDifference();
        return true;
    }

    @Override
    public boolean applyDeleteOperation() {
        NLog.d("OfflineCount", "ApplyDeleteOperation");
        calculateDifference();
        return true;
    }

    private void calculateDifference() {
        changedMailCountMap.clear();

        // Iterates the folders snapshotted in prepare, not the field of the same name, so a folder
        // added after prepare is not compared.
        final Set<Integer> folderSNSet = prevMailCountMap.keySet();
        for (Integer folderSN : folderSNSet) {
            int prevTotalCount = prevMailCountMap.get(folderSN).totalCount;
            int prevUnreadCount = prevMailCountMap.get(folderSN).unreadCount;
            int currentTotalCount = mailListLocalStore.queryTotalMailCount(folderSN);
            int currentUnreadCount = mailListLocalStore.queryUnreadMailCount(folderSN);

            if (prevTotalCount == currentTotalCount && prevUnreadCount == currentUnreadCount)
                continue; // counts unchanged, nothing to record

            // Example: a folder at 10 total and 4 unread before becomes 8 and 2 after two unread
            // mails are deleted, so it records -2 and -2. Each call measures from the prepare
            // snapshot, so calling twice gives the total change, not a sum.
            int diffTotal = currentTotalCount - prevTotalCount;
            int diffUnread = currentUnreadCount - prevUnreadCount;
            changedMailCountMap.put(folderSN, new MailFolderLocalStore.FolderMailCount(folderSN,
                    diffTotal, diffUnread));
            NLog.d("OfflineCount", "FolderCountUpdater calculateDifference : Folder : "
                    + folderSN + " DiffTotal : " + diffTotal + " DiffUnread : " + diffUnread);
        }
    }

    @Override
    public void update() {
        NLog.d("OfflineCount", "Update");
        mailFolderLocalStore.updateDiffMailCountList(changedMailCountMap.values());
    }

}
