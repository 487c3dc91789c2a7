package com.nhn.pwe.android.mail.core.list.conversation.group.front;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.front.SwipeListItemView;
import com.nhn.pwe.android.mail.core.common.model.MailStatusUtil;
import com.nhn.pwe.android.mail.core.list.mail.front.MailCheckHelper;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListBaseAdapter;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;

import java.util.HashSet;
import java.util.Set;

/**
 * Adapter for the conversation list: one row per thread, showing the thread's newest mail. Rows
 * are checked by threadId, and counts are in mails, so a checked thread of three mails counts three.
 * A thread of one mail behaves like a single mail.
 */
public class ConversationGroupAdapter extends MailListBaseAdapter<String> {

    public ConversationGroupAdapter(Context context, int layout, Cursor c) {
        super(context, layout, c, true, new MailCheckHelper<String>());
    }

    @Override
    public void bindView(View contentView, Context context, Cursor cursor) {
        super.bindView(contentView, context, cursor);

        if (contentView.getTag() instanceof MailBaseItemViewHolder) {
            MailBasicData mailBasicData = MailBasicData.ofCursor(cursor);
            int threadTotalCount = mailBasicData.getThreadTotalCount();
            if (threadTotalCount > 1) {
                MailBaseItemViewHolder itemViewHolder = (MailBaseItemViewHolder) contentView.getTag();
                // A thread reads as read only when none of its mails is unread, as the swipe
                // action of the list treats it.
                itemViewHolder.itemContainer.setSwipeInfo(mailBasicData.getMailSN(),
                        mailBasicData.getThreadUnreadCount() == 0, SwipeListItemView.ConversationItemMode.MODE_NONE);
                itemViewHolder.mailSenderNameText.append(" (" + threadTotalCount + ")");
            }
        }
    }

    @Override
    public String resolveKey(MailBasicData mailBasicData) {
        return mailBasicData.getThreadId();
    }

    @Override
    public MailBasicData resolveMailBasicData(int position) {
        return getMailData(position);
    }

    @Override
    public int getCheckedItemCount() {
        int count = 0;
        for (MailBasicData mailBasicData : mailCheckHelper.getCheckedItemMap().values()) {
            count += getMailCount(mailBasicData);
        }
        return count;
    }

    /**
     * Number of mails in all rows.
     */
    public int getTotalCount() {
        int count = 0;
        Cursor cursor = getCursor();
        MailDBUtil.resetPosition(cursor);
        while (MailDBUtil.moveToNext(cursor)) {
            count += getMailCount(MailBasicData.ofCursor(cursor));
        }
        return count;
    }

    /**
     * True when a checked thread has an unread mail, or a checked single mail is unread.
     */
    @Override
    public boolean hasUnreadCheckedItem() {
        for (MailBasicData mailBasicData : mailCheckHelper.getCheckedItemMap().values()) {
            if (mailBasicData.getThreadTotalCount() > 1) {
                if (mailBasicData.getThreadUnreadCount() > 0) {
                    return true;
                }
            } else if (!MailStatusUtil.isRead(mailBasicData)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a thread of more than one mail is checked.
     */
    public boolean isConversationChecked() {
        for (MailBasicData mailBasicData : mailCheckHelper.getCheckedItemMap().values()) {
            if (mailBasicData.getThreadTotalCount() > 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new set of the checked thread ids.
     */
    public Set<String> getCheckedThreadIdSet() {
        return new HashSet<String>(mailCheckHelper.getCheckedItemMap().keySet());
    }

    /**
     * The checked row whose mail has the mailSN, or null.
     */
    public MailBasicData findItem(int mailSN) {
        for (MailBasicData mailBasicData : mailCheckHelper.getCheckedItemMap().values()) {
            if (mailBasicData.getMailSN() == mailSN) {
                return mailBasicData;
            }
        }
        return null;
    }

    private int getMailCount(MailBasicData mailBasicData) {
        return Math.max(mailBasicData.getThreadTotalCount(), 1);
    }
}
