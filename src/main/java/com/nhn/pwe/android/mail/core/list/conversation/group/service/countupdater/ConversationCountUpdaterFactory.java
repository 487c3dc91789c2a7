package com.nhn.pwe.android.mail.core.list.conversation.group.service.countupdater;

import com.nhn.pwe.android.mail.core.common.service.sync.MailCountUpdatable;
import com.nhn.pwe.android.mail.core.common.utils.NLog;
import com.nhn.pwe.android.mail.core.list.conversation.group.store.ConversationLocalStore;
import com.nhn.pwe.android.mail.core.list.conversation.group.store.ConversationLocalStoreModelBinder;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStore;
import com.nhn.pwe.android.mail.core.list.sender.group.service.ConvCountUpdaterForSenders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 대화 단위 카운트 갱신기 생성. Each method builds a new updater for one local change.
 */
public class ConversationCountUpdaterFactory {

    /**
     * Mails picked in a mail list.
     */
    public static MailCountUpdatable getUpdaterForMails(Set<MailID> mailIdSet, ConversationLocalStore conversationLocalStore) {
        return new ConvCountUpdaterForMails(mailIdSet, conversationLocalStore);
    }

    /**
     * Mails picked inside one conversation; they count the same way as mails of a list.
     */
    public static MailCountUpdatable getUpdaterForItems(Set<MailID> mailIdSet, ConversationLocalStore conversationLocalStore) {
        return new ConvCountUpdaterForMails(mailIdSet, conversationLocalStore);
    }

    /**
     * All mails of the given senders in a folder.
     */
    public static MailCountUpdatable getUpdaterForSenders(int folderSN, Set<String> senderAddressSet,
                                                          ConversationLocalStore conversationLocalStore,
                                                          MailListLocalStore mailListLocalStore) {
        return new ConvCountUpdaterForSenders(folderSN, senderAddressSet, conversationLocalStore, mailListLocalStore);
    }

    /**
     * Whole conversations.
     */
    public static MailCountUpdatable getUpdaterForGroups(Set<String> threadIdSet, ConversationLocalStore conversationLocalStore) {
        return new ConvCountUpdaterForGroups(threadIdSet, conversationLocalStore);
    }

    /**
     * A change of whole conversations: reading one makes all of its mails read, and unreading one
     * makes all of them unread. Moving or deleting a whole conversation leaves no counts to keep.
     */
    private static class ConvCountUpdaterForGroups implements MailCountUpdatable {
        private final Set<String> threadIdSet;
        private final ConversationLocalStore conversationLocalStore;
        private final Map<String, ConversationGroupCountData> countDataMap = new HashMap<String, ConversationGroupCountData>();
        private final List<ConversationGroupCountData> changedCountDataList = new ArrayList<ConversationGroupCountData>();

        ConvCountUpdaterForGroups(Set<String> threadIdSet, ConversationLocalStore conversationLocalStore) {
            this.threadIdSet = threadIdSet;
            this.conversationLocalStore = conversationLocalStore;
        }

        @Override
        public void prepare() {
            countDataMap.clear();
            changedCountDataList.clear();
            remapSourceData();
            NLog.d("OfflineCount", "ConvForGroupUpdater prepared : " + countDataMap.keySet());
        }

        @Override
        public void remapSourceData() {
            ConversationLocalStoreModelBinder binder = ConversationLocalStoreModelBinder.of(conversationLocalStore);
            for (String threadId : threadIdSet) {
                ConversationGroupCountData countData = binder.getConversationMailCount(threadId);
                if (countData != null) {
                    countDataMap.put(threadId, countData);
                }
            }
        }

        @Override
        public boolean applyChangeReadStatusOperation(boolean read) {
            changedCountDataList.clear();
            for (ConversationGroupCountData countData : countDataMap.values()) {
                countData.unreadCount = read ? 0 : countData.totalCount;
                changedCountDataList.add(countData);
            }
            return true;
        }

        @Override
        public boolean applyChangeFlagStatusOperation(boolean changed) {
            return true;
        }

        @Override
        public boolean applyMoveOperation(int destFolderSN) {
            return true;
        }

        @Override
        public boolean applyDeleteOperation() {
            return true;
        }

        @Override
        public void update() {
            if (!changedCountDataList.isEmpty()) {
                conversationLocalStore.updateConversationCount(changedCountDataList);
            }
        }
    }
}
