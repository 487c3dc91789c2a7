/*
 * Draws list rows for sent mail with read receipts: each cursor row shows a recipient name or
 * address, the sent date, and a read count beside a receiver count. newView builds the row through
 * the base adapter and stores a MailReceptItemViewHolder in the view's tag, and bindView reads
 * that tag back, so bindView relies on newView having run for the same view. Rows are keyed for
 * the base class's MailCheckHelper by mail serial number, but checking has no effect here: the
 * toggle methods do nothing and the checked-state queries return zero or false.
 */
package com.nhn.pwe.android.mail.core.list.mail.front;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.utils.DateUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.provider.ServiceToolsProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MailReceiptListAdapter extends MailListBaseAdapter<Integer> {

    /**
     * Gson type token for decoding the JSON text in the toList column into a list of Address. It
     * is built once per adapter and reused for every row.
     */
    private Type addressListType = new TypeToken<ArrayList<Address>>() {
    }.getType();
    /**
     * Pixel sizes read once from dimension resources in the constructor. bindView applies them to
     * every row so that each row gets them however the view was set up before.
     */
    private int senderNameMaxWidth;
    private int leftPadding;
    private int rightPadding;

    public MailReceiptListAdapter(Context context, int layout, Cursor c) {
        super(context, layout, c, true, new MailCheckHelper<Integer>());
        leftPadding = context.getResources().getDimensionPixelSize(R.dimen.receiptItem_left_padding);
        rightPadding = context.getResources().getDimensionPixelOffset(R.dimen.receiptItem_rigth_pdding);
        senderNameMaxWidth = context.getResources().getDimensionPixelSize(R.dimen.receiptItem_senderName_maxwidth);
    }

    /**
     * Caches the row's child views so bindView does not repeat findViewById each time a row is
     * bound.
     */
    public static class MailReceptItemViewHolder extends MailBaseItemViewHolder {

        public TextView mailSenderNameText;
        public TextView mailSendDateText;
        public LinearLayout receiptLayout;
        public TextView receiptUnreadCountText;
        public TextView receiptTotalCountText;

        public MailReceptItemViewHolder(View containerView) {
            super(containerView);
            mailSenderNameText = (TextView)containerView.findViewById(R.id.mailSenderNameText);
            mailSendDateText = (TextView)containerView.findViewById(R.id.mailSendDateText);
            receiptLayout = (LinearLayout)containerView.findViewById(R.id.receiptLayout);
            receiptUnreadCountText = (TextView)containerView.findViewById(R.id.receiptUnreadCountText);
            receiptTotalCountText = (TextView)containerView.findViewById(R.id.receiptTotalCountText);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        MailReceptItemViewHolder viewHolder = new MailReceptItemViewHolder(view);
        // The tag is the only link between the view and its holder; bindView casts getTag back to
        // MailReceptItemViewHolder.
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        MailReceptItemViewHolder viewHolder = (MailReceptItemViewHolder)view.getTag();
        // The decoded recipient is only used as a gate; the text shown comes from getNameOrAddress
        // in the base adapter.
        Address firstRecipient = getFirstRecipientAddress(cursor);

        long sentTime = cursor.getLong(cursor.getColumnIndex("sentTime"));

        int readCount = cursor.getInt(cursor.getColumnIndex("readCount"));
        int receiverCount = cursor.getInt(cursor.getColumnIndex("receiverCount"));

        if (firstRecipient != null) {
            String nameOrAddress = getNameOrAddress(cursor);
            viewHolder.mailSenderNameText.setText(nameOrAddress);
        }

        // The receipt block is made visible on every bind, so a row never depends on the
        // visibility a reused view had before.
        viewHolder.receiptLayout.setVisibility(View.VISIBLE);
        // The counts are shown as plain numbers, for example readCount 2 and receiverCount 5 give
        // the texts "2" and "5".
        viewHolder.receiptUnreadCountText.setText(String.valueOf(readCount));
        viewHolder.receiptTotalCountText.setText(String.valueOf(receiverCount));

        viewHolder.mailSendDateText.setText(DateUtils.formatDate(sentTime));

        viewHolder.mailSenderNameText.setMaxWidth(senderNameMaxWidth);

        viewHolder.swipeContainer.setPadding(leftPadding,0,rightPadding,0);
    }

    /**
     * Parses the row's toList JSON with the shared Gson. It returns the first Address, or null
     * when Utils.isEmpty reports the parsed list empty, which bindView treats as no recipient to
     * show.
     */
    @Nullable
    private Address getFirstRecipientAddress(Cursor cursor) {
        Gson gson = ServiceToolsProvider.getGson();
        String recipientAddressStr = cursor.getString(cursor.getColumnIndex("toList"));
        List<Address> addresses = gson.fromJson(recipientAddressStr, addressListType);
        return Utils.isEmpty(addresses) ? null : addresses.get(0);
    }

    /**
     * Checking is not offered in this list, so this and toggleCheckedStatus leave all state
     * unchanged.
     */
    @Override
    public void toggleAllCheckedStatus() {

    }

    @Override
    public Integer resolveKey(MailBasicData mailBasicData) {
        return mailBasicData.getMailSN();
    }

    @Override
    public void toggleCheckedStatus(int position) {

    }

    @Override
    public int getCheckedItemCount() {
        return 0;
    }

    @Override
    public boolean isChecked(MailBasicData mailBasicData) {
        return false;
    }

    @Override
    public boolean hasUnreadCheckedItem() {
        return false;
    }

    @Override
    @Nullable
    public MailBasicData resolveMailBasicData(int position) {
        return getMailData(position);
    }
}
