package com.nhn.pwe.android.mail.core.list.sender.group.service;

import com.nhn.pwe.android.mail.core.common.model.MailStatusUtil;
import com.nhn.pwe.android.mail.core.common.service.sync.MailCountUpdatable;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStoreModelBinder;
import com.nhn.pwe.android.mail.core.list.sender.group.model.SenderData;
import com.nhn.pwe.android.mail.core.list.sender.group.store.SenderListLocalStore;
import com.nhn.pwe.android.mail.core.list.sender.group.store.SenderListLocalStoreModelBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 메일 단위 상태변경에 따른 발송자 카운트 갱신기.
 * prepare keeps each target mail's folder, sender and unread state from before the change; the
 * apply methods add up the count changes per sender row, and update writes them. A mail counts
 * for the sender row of its folder and, when its folder counts toward all mails, for the row of
 * the all-mails folder too. A row whose total drops to 0 is removed.
 */
public class SenderCountUpdaterForItems implements MailCountUpdatable {

    private final Set<MailID> mailIdSet;
    private final SenderListLocalStore senderListLocalStore;
    private final MailListLocalStore mailListLocalStore;

    private final List<TargetMail> targetMailList = new ArrayList<TargetMail>();

    /**
     * Keyed by SenderRowKey; each value holds the total and unread changes.
     */
    private final Map<SenderRowKey, int[]> countDiffMap = new HashMap<SenderRowKey, int[]>();

    public SenderCountUpdaterForItems(Set<MailID> mailIdSet, SenderListLocalStore senderListLocalStore,
                                      MailListLocalStore mailListLocalStore) {
        this.mailIdSet = mailIdSet;
        this.senderListLocalStore = senderListLocalStore;
        this.mailListLocalStore = mailListLocalStore;
    }

    @Override
    public void prepare() {
        targetMailList.clear();
        countDiffMap.clear();
        remapSourceData();
        NLog.d("OfflineCount", "SenderCountUpdaterForItems prepared : " + targetMailList.size());
    }

    @Override
    public void remapSourceData() {
        MailListLocalStoreModelBinder binder = MailListLocalStoreModelBinder.of(mailListLocalStore);
        for (MailID mailId : mailIdSet) {
            MailBasicData mailBasicData = binder.getMailBasicData(mailId.getMailSN());
            if (mailBasicData != null && mailBasicData.getFromAddress() != null
                    && StringUtils.isNotEmpty(mailBasicData.getFromAddress().getAddress())) {
                targetMailList.add(new TargetMail(mailBasicData.getFolderSN(),
                        mailBasicData.getFromAddress().getAddress(), !MailStatusUtil.isRead(mailBasicData)));
            }
        }
    }

    @Override
    public boolean applyChangeReadStatusOperation(boolean read) {
        countDiffMap.clear();
        for (TargetMail targetMail : targetMailList) {
            if (targetMail.unread == read) {
                addDiff(targetMail.folderSN, targetMail.address, 0, read ? -1 : 1);
            }
        }
        return true;
    }

    @Override
    public boolean applyChangeFlagStatusOperation(boolean changed) {
        return true;
    }

    @Override
    public boolean applyMoveOperation(int destFolderSN) {
        countDiffMap.clear();
        for (TargetMail targetMail : targetMailList) {
            if (targetMail.folderSN != destFolderSN) {
                int unreadDiff = targetMail.unread ? 1 : 0;
                addDiff(targetMail.folderSN, targetMail.address, -1, -unreadDiff);
                addDiff(destFolderSN, targetMail.address, 1, unreadDiff);
            }
        }
        return true;
    }

    @Override
    public boolean applyDeleteOperation() {
        countDiffMap.clear();
        for (TargetMail targetMail : targetMailList) {
            addDiff(targetMail.folderSN, targetMail.address, -1, targetMail.unread ? -1 : 0);
        }
        return true;
    }

    @Override
    public void update() {
        SenderListLocalStoreModelBinder binder = SenderListLocalStoreModelBinder.of(senderListLocalStore);
        Set<SenderData> changedSenderSet = new HashSet<SenderData>();
        for (Map.Entry<SenderRowKey, int[]> entry : countDiffMap.entrySet()) {
            int totalDiff = entry.getValue()[0];
            int unreadDiff = entry.getValue()[1];
            if (totalDiff == 0 && unreadDiff == 0) {
                continue;
            }

            SenderData senderData = binder.getSender(entry.getKey().folderSN, entry.getKey().address);
            if (senderData == null) {
                continue;
            }

            if (totalDiff > 0) {
                senderData.increaseTotalCount(totalDiff);
            } else {
                senderData.decreaseTotalCount(-totalDiff);
            }
            if (unreadDiff > 0) {
                senderData.increaseUnreadCount(unreadDiff);
            } else {
                senderData.decreaseUnreadCount(-unreadDiff);
            }
            changedSenderSet.add(senderData);
        }

        NLog.d("OfflineCount", "SenderCountUpdaterForItems update : " + changedSenderSet.size());
        if (!changedSenderSet.isEmpty()) {
            senderListLocalStore.updateOrDeleteSenderCountData(changedSenderSet);
        }
    }

    private void addDiff(int folderSN, String address, int totalDiff, int unreadDiff) {
        addDiffToRow(new SenderRowKey(folderSN, address), totalDiff, unreadDiff);
        if (FolderUtils.isRealFolder(folderSN) && !FolderUtils.isExcludingFolderFromTotal(folderSN)) {
            addDiffToRow(new SenderRowKey(FolderUtils.FOLDER_TOTAL, address), totalDiff, unreadDiff);
        }
    }

    private void addDiffToRow(SenderRowKey key, int totalDiff, int unreadDiff) {
        int[] diff = countDiffMap.get(key);
        if (diff == null) {
            diff = new int[2];
            countDiffMap.put(key, diff);
        }
        diff[0] += totalDiff;
        diff[1] += unreadDiff;
    }

    private static class TargetMail {
        final int folderSN;
        final String address;
        final boolean unread;

        TargetMail(int folderSN, String address, boolean unread) {
            this.folderSN = folderSN;
            this.address = address;
            this.unread = unread;
        }
    }

    private static class SenderRowKey {
        final int folderSN;
        final String address;

        SenderRowKey(int folderSN, String address) {
            this.folderSN = folderSN;
            this.address = address;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof SenderRowKey && folderSN == ((SenderRowKey) o).folderSN
                    && address.equals(((SenderRowKey) o).address);
        }

        @Override
        public int hashCode() {
            return 31 * folderSN + address.hashCode();
        }
    }
}
