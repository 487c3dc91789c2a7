/*
 * Turns rows from ConversationLocalStore into model objects. Basic mail data is read through a
 * MailListLocalStoreModelBinder built over the same store, while thread counts come from the
 * newest stored mail of the thread.
 */
package com.nhn.pwe.android.mail.core.list.conversation.group.store;

import android.database.Cursor;

import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.list.conversation.group.service.countupdater.ConversationGroupCountData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.list.mail.store.MailListLocalStoreModelBinder;

import org.apache.commons.lang3.StringUtils;

public class ConversationLocalStoreModelBinder {

    private ConversationLocalStore conversationLocalStore;
    private MailListLocalStoreModelBinder mailListLocalStoreModelBinder;

    private ConversationLocalStoreModelBinder(ConversationLocalStore conversationLocalStore) {
        this.conversationLocalStore = conversationLocalStore;
        this.mailListLocalStoreModelBinder = MailListLocalStoreModelBinder.of(conversationLocalStore);
    }

    public static ConversationLocalStoreModelBinder of(ConversationLocalStore conversationLocalStore) {
        return new ConversationLocalStoreModelBinder(conversationLocalStore);
    }

    public MailBasicData getMailBasicData(int mailSN) {
        return mailListLocalStoreModelBinder.getMailBasicData(mailSN);
    }

    /**
     * Returns null when threadId is null or empty, when the thread has no stored mail, or when no
     * MailBasicData can be built from the row. Otherwise it returns the counts stored on the
     * thread's newest mail, together with that mail's mailSN.
     */
    public ConversationGroupCountData getConversationMailCount(String threadId) {
        ConversationGroupCountData data = null;

        if (!StringUtils.isEmpty(threadId)) {
            Cursor cursor = conversationLocalStore.queryRecentMailBasicData(threadId);
            try {
                if (MailDBUtil.moveToFirst(cursor)) {
                    MailBasicData mailBasicData = MailBasicData.ofCursor(cursor);
                    if (mailBasicData != null) {
                        data =
                                new ConversationGroupCountData(mailBasicData.getMailSN(), threadId,
                                        mailBasicData.getThreadTotalCount(), mailBasicData.getThreadUnreadCount());
                    }
                }
            } finally {
                // The cursor is closed on every path, including when building the model throws.
                MailDBUtil.closeSilently(cursor);
            }
        }

        return data;
    }
}
