package com.nhn.pwe.android.mail.core.list.conversation.group.service.countupdater;

/**
 * Mail counts of one conversation, with the SN of a mail in it.
 */
public class ConversationGroupCountData {
    public int mailSN;
    public String threadId;
    public int totalCount;
    public int unreadCount;

    public ConversationGroupCountData(int mailSN, String threadId, int totalCount, int unreadCount) {
        this.mailSN = mailSN;
        this.threadId = threadId;
        this.totalCount = totalCount;
        this.unreadCount = unreadCount;
    }
}
