package com.nhn.pwe.android.mail.core.list.conversation.group.service.countupdater;

import com.nhn.pwe.android.mail.core.common.model.MailStatusUtil;
import com.nhn.pwe.android.mail.core.common.service.sync.MailCountUpdatable;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.list.conversation.group.store.ConversationLocalStore;
import com.nhn.pwe.android.mail.core.list.conversation.group.store.ConversationLocalStoreModelBinder;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 메일 단위 상태변경에 따른 대화 단위 카운트 갱신기.
 * prepare groups the target mails by conversation and keeps each conversation's counts and each
 * target's unread state from before the change; the apply methods work out the new counts and
 * update writes them to every mail of the conversation.
 */
public class ConvCountUpdaterForMails implements MailCountUpdatable {

    protected final ConversationLocalStore conversationLocalStore;
    private final Set<MailID> mailIdSet;

    /**
     * Keyed by threadId.
     */
    protected final Map<String, ConversationMailCountData> srcDataMap = new HashMap<String, ConversationMailCountData>();

    public ConvCountUpdaterForMails(Set<MailID> mailIdSet, ConversationLocalStore conversationLocalStore) {
        this.mailIdSet = mailIdSet;
        this.conversationLocalStore = conversationLocalStore;
    }

    protected void init() {
        srcDataMap.clear();
    }

    @Override
    public void prepare() {
        init();
        remapSourceData();
        NLog.d("OfflineCount", "ConvForMailUpdater prepared : " + srcDataMap.keySet());
    }

    /**
     * Builds the source data from the target mails as they are stored now. Mails that are not
     * stored or belong to no conversation are left out.
     */
    @Override
    public void remapSourceData() {
        ConversationLocalStoreModelBinder binder = ConversationLocalStoreModelBinder.of(conversationLocalStore);
        for (MailID mailId : mailIdSet) {
            MailBasicData mailBasicData = binder.getMailBasicData(mailId.getMailSN());
            if (mailBasicData == null || StringUtils.isEmpty(mailBasicData.getThreadId())) {
                continue;
            }

            ConversationMailCountData convMailCountData = srcDataMap.get(mailBasicData.getThreadId());
            if (convMailCountData == null) {
                convMailCountData = new ConversationMailCountData(mailBasicData);
                srcDataMap.put(mailBasicData.getThreadId(), convMailCountData);
            }
            convMailCountData.addTarget(mailBasicData.getMailId());
        }
    }

    @Override
    public boolean applyChangeReadStatusOperation(boolean read) {
        for (ConversationMailCountData convMailCountData : srcDataMap.values()) {
            convMailCountData.applyReadStatus(read);
        }
        return true;
    }

    /**
     * Flags do not change conversation counts.
     */
    @Override
    public boolean applyChangeFlagStatusOperation(boolean changed) {
        return true;
    }

    /**
     * Mails moved to a folder without conversations (drafts, trash, spam, receipts) leave their
     * conversation; other moves keep the counts.
     */
    @Override
    public boolean applyMoveOperation(int destFolderSN) {
        if (!FolderUtils.isConversationAvailable(destFolderSN)) {
            for (ConversationMailCountData convMailCountData : srcDataMap.values()) {
                convMailCountData.removeTargets();
            }
        }
        return true;
    }

    @Override
    public boolean applyDeleteOperation() {
        for (ConversationMailCountData convMailCountData : srcDataMap.values()) {
            convMailCountData.removeTargets();
        }
        return true;
    }

    @Override
    public void update() {
        List<ConversationGroupCountData> countDataList = new ArrayList<ConversationGroupCountData>();
        for (ConversationMailCountData convMailCountData : srcDataMap.values()) {
            if (convMailCountData.changed) {
                countDataList.add(new ConversationGroupCountData(convMailCountData.mailSN,
                        convMailCountData.threadId, convMailCountData.totalCount, convMailCountData.unreadCount));
            }
        }

        NLog.d("OfflineCount", "ConvForMailUpdater update : " + countDataList.size());
        if (!countDataList.isEmpty()) {
            conversationLocalStore.updateConversationCount(countDataList);
        }
    }

    /**
     * Counts of one conversation and the target mails in it. The unread state of a target is read
     * from the store when it is added, so targets must be added before the change.
     */
    protected class ConversationMailCountData {
        private final int mailSN;
        private final String threadId;
        private int totalCount;
        private int unreadCount;
        private boolean changed;

        /**
         * mailSN to "was unread".
         */
        private final Map<Integer, Boolean> targetUnreadMap = new HashMap<Integer, Boolean>();

        public ConversationMailCountData(MailBasicData mailBasicData) {
            this.mailSN = mailBasicData.getMailSN();
            this.threadId = mailBasicData.getThreadId();
            this.totalCount = mailBasicData.getThreadTotalCount();
            this.unreadCount = mailBasicData.getThreadUnreadCount();
        }

        public void addTarget(MailID mailId) {
            MailBasicData mailBasicData = ConversationLocalStoreModelBinder.of(conversationLocalStore)
                    .getMailBasicData(mailId.getMailSN());
            targetUnreadMap.put(mailId.getMailSN(), mailBasicData != null && !MailStatusUtil.isRead(mailBasicData));
        }

        /**
         * Only targets whose state actually flips change the unread count.
         */
        private void applyReadStatus(boolean read) {
            int flippedCount = 0;
            for (Boolean wasUnread : targetUnreadMap.values()) {
                if (wasUnread == read) {
                    flippedCount++;
                }
            }
            if (flippedCount > 0) {
                unreadCount = read ? Math.max(0, unreadCount - flippedCount)
                        : Math.min(totalCount, unreadCount + flippedCount);
                changed = true;
            }
        }

        private void removeTargets() {
            int unreadTargetCount = 0;
            for (Boolean wasUnread : targetUnreadMap.values()) {
                if (wasUnread) {
                    unreadTargetCount++;
                }
            }
            totalCount = Math.max(0, totalCount - targetUnreadMap.size());
            unreadCount = Math.max(0, unreadCount - unreadTargetCount);
            changed = true;
        }
    }
}
