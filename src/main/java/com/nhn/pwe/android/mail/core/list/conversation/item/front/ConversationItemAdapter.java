/*
 * Shows each mail of a conversation thread as a card, styled differently for mails the account
 * user sent and mails from others. bindView first lets the parent adapter fill the row. It then
 * reads the row's mailSN and picks one of three backgrounds: checked, selected, or default. It
 * mirrors the horizontal padding and tells the swipe container which arrow side to draw. All
 * padding sizes and the "me" label are read once in the constructor and reused for every row.
 */
package com.nhn.pwe.android.mail.core.list.conversation.item.front;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.front.SwipeListItemView;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.common.utils.ApiCompatUtils;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListBaseAdapter;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListSingleItemAdapter;

public class ConversationItemAdapter extends MailListSingleItemAdapter {

    /**
     * Pixel sizes from dimension resources. Own-mail rows use leftEndPadding and
     * rightStartPadding, while other rows use leftStartPadding and rightEndPadding, so the two
     * kinds of card are inset from opposite sides.
     */
    private int leftStartpPadding, leftEndPadding, topPadding, rightStartPadding, rightEndPadding;
    private String senderisME;
    private String accountEmailAddress = AccountServiceProvider.getAccountService().getAccount().getPrimaryEmail();

    public ConversationItemAdapter(Context context, int resource, Cursor cursor) {
        super(context, resource, cursor);
        // Localized label that replaces the sender name on rows that isFromMeMail reports as sent
        // by the user.
        senderisME = context.getResources().getString(R.string.maillist_thread_me);
        leftStartpPadding = context.getResources().getDimensionPixelSize(
                R.dimen.conversation_card_view_padding_left_start);
        leftEndPadding = context.getResources().getDimensionPixelSize(R.dimen.conversation_card_view_padding_left_end);
        topPadding = context.getResources().getDimensionPixelSize(R.dimen.conversation_card_view_padding_top);
        rightStartPadding = context.getResources().getDimensionPixelSize(
                R.dimen.conversation_card_view_padding_right_start);
        rightEndPadding = context.getResources().getDimensionPixelSize(R.dimen.conversation_card_view_padding_right_end);

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Must run first, because the parent sets the view holder tag and the default texts that
        // the lines below read and override.
        super.bindView(view, context, cursor);

        int mailSN = cursor.getInt(cursor.getColumnIndex("mailSN"));
        // The tag holds the holder created by the parent adapter, so this cast relies on
        // super.bindView having bound this view.
        MailListBaseAdapter.MailBaseItemViewHolder itemViewHolder = (MailListBaseAdapter.MailBaseItemViewHolder) view.getTag();
        if (isFromMeMail(cursor)) {
            itemViewHolder.mailSenderNameText.setText(senderisME);

            // The checked test comes first, so a mail that is both checked and selected shows the
            // edit-selection background.
            if (isChecked(mailSN)) { // 삭제모드
                ApiCompatUtils.setBackgroundDrawable(itemViewHolder.swipeContainer, context.getResources().getDrawable(
                        R.drawable.list_box_bg_3_editsel));

            } else if (getSelectedItemMailID() == mailSN && UIUtils.isWideScreen(context.getResources())) { // 유지모드
                // The selected background is used only on a wide screen, where the selected mail's
                // reader is shown beside the list.
                ApiCompatUtils.setBackgroundDrawable(itemViewHolder.swipeContainer, context.getResources().getDrawable(
                        R.drawable.list_box_bg_3_sel));
            } else {
                ApiCompatUtils
                        .setBackgroundDrawable(itemViewHolder.swipeContainer, context.getResources().getDrawable(
                                R.drawable.selector_converstion_listview_my_item));
            }
            // Bottom padding is always 0; the pairing of end-left and start-right paddings pushes
            // own mails toward the opposite side from others.
            itemViewHolder.itemContainer.setPadding(leftEndPadding, topPadding, rightStartPadding, 0);
            // The swipe container gets the mail's serial number, its read state from the cursor,
            // and the right-arrow mode that marks own mails.
            itemViewHolder.itemContainer.setSwipeInfo(mailSN, isReadMail(cursor),
                    SwipeListItemView.ConversationItemMode.MODE_RIGHT_ARROW);
        } else {
            // Same checked, then selected, then default order as the own-mail branch, using the
            // "others" drawables instead.
            if (isChecked(mailSN)) {
                ApiCompatUtils.setBackgroundDrawable(itemViewHolder.swipeContainer, context.getResources().getDrawable(
                        R.drawable.list_box_bg_2_editsel));
            } else if (getSelectedItemMailID() == mailSN && UIUtils.isWideScreen(context.getResources())) {
                ApiCompatUtils.setBackgroundDrawable(itemViewHolder.swipeContainer, context.getResources().getDrawable(
                        R.drawable.list_box_bg_2_sel));
            } else {
                ApiCompatUtils.setBackgroundDrawable(itemViewHolder.swipeContainer, context.getResources().getDrawable(
                        R.drawable.selector_converstion_listview_others_item));
            }
            // Mirror of the own-mail padding: start-left with end-right, and zero bottom.
            itemViewHolder.itemContainer.setPadding(leftStartpPadding, topPadding, rightEndPadding, 0);

            // Left-arrow mode marks rows from other senders.
            itemViewHolder.itemContainer.setSwipeInfo(mailSN, isReadMail(cursor),
                    SwipeListItemView.ConversationItemMode.MODE_LEFT_ARROW);
        }
    }
}
