/*
 * Static factory that returns a new Synchronizable for each kind of mail list on every call,
 * wiring it to local stores from MailLocalStoreProvider. The mail, conversation and search
 * variants take their list store plus the attachment store. The sender variant takes only the
 * sender list store, and the sender-unread variant also takes the caller's SenderListModel. No
 * instance is cached here.
 */
package com.nhn.pwe.android.mail.core.common.service.sync;

import com.nhn.pwe.android.mail.core.list.conversation.group.service.ConversationGroupSynchronizer;
import com.nhn.pwe.android.mail.core.list.conversation.item.service.ConversationItemSynchronizer;
import com.nhn.pwe.android.mail.core.list.mail.model.MailHeaderRawData;
import com.nhn.pwe.android.mail.core.list.mail.service.SearchSynchronizer;
import com.nhn.pwe.android.mail.core.list.mail.service.SkipTrimSynchronizer;
import com.nhn.pwe.android.mail.core.list.mail.service.TimeSynchronizer;
import com.nhn.pwe.android.mail.core.list.sender.group.model.SenderData;
import com.nhn.pwe.android.mail.core.list.sender.group.model.SenderListModel;
import com.nhn.pwe.android.mail.core.list.sender.group.service.SenderSynchronizer;
import com.nhn.pwe.android.mail.core.list.sender.group.service.SenderUnreadSynchronizer;
import com.nhn.pwe.android.mail.core.provider.store.MailLocalStoreProvider;

public class MailSynchronizerFactory {

    /**
     * TimeStamp 기반 리스트 DB 동기화를 위해 사용된다.
     *
     * @return 리스트 DB 동기화
     */
    public static Synchronizable<MailHeaderRawData> getTimeSynchronizer() {
        return new TimeSynchronizer(
                MailLocalStoreProvider.getMailListLocalStore(),
                MailLocalStoreProvider.getMailAttachmentLocalStore());
    }

    /**
     * Uses the conversation group store in place of the mail list store.
     */
    public static Synchronizable<MailHeaderRawData> getConversationGroupSynchronizer() {
        return new ConversationGroupSynchronizer(
                MailLocalStoreProvider.getConversationGroupLocalStore(),
                MailLocalStoreProvider.getMailAttachmentLocalStore());
    }

    /**
     * Uses the conversation item store in place of the mail list store.
     */
    public static Synchronizable<MailHeaderRawData> getConversationItemSynchronizer() {
        return new ConversationItemSynchronizer(
                MailLocalStoreProvider.getConversationItemLocalStore(),
                MailLocalStoreProvider.getMailAttachmentLocalStore());
    }

    /**
     * The only synchronizer here working on SenderData, and the only one built without the
     * attachment store.
     */
    public static Synchronizable<SenderData> getSenderSynchronizer() {
        return new SenderSynchronizer(MailLocalStoreProvider.getSenderListLocalStore());
    }

    /**
     * Gets the same stores as the time synchronizer, plus the sender model passed in.
     */
    public static Synchronizable<MailHeaderRawData> getSenderUnreadSynchronizer(SenderListModel model) {
        return new SenderUnreadSynchronizer(model,
                MailLocalStoreProvider.getMailListLocalStore(),
                MailLocalStoreProvider.getMailAttachmentLocalStore());
    }

    /**
     * Gets the same two stores as the time synchronizer; only the class differs.
     */
    public static Synchronizable<MailHeaderRawData> getSkipTrimSynchronizer() {
        return new SkipTrimSynchronizer(
                MailLocalStoreProvider.getMailListLocalStore(),
                MailLocalStoreProvider.getMailAttachmentLocalStore());
    }

    /**
     * Gets the same two stores as the time synchronizer; only the class differs.
     */
    public static Synchronizable<MailHeaderRawData> getSearchSynchronizer() {
        return new SearchSynchronizer(
                MailLocalStoreProvider.getMailListLocalStore(),
                MailLocalStoreProvider.getMailAttachmentLocalStore());
    }

}
