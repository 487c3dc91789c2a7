/*
 * Feeds a list view with one flat sequence that mixes sender header rows and mail rows, both taken
 * from a single SenderUnreadData whose isGroupData decides each row's type. getView reuses a
 * recycled view or inflates one for the row's type, storing a view holder as its tag, then binds
 * the row: headers get the sender name, VIP mark and unread count, while mail rows are filled by
 * MailListItemViewBinder and styled from check and selection state. Check state lives in a
 * MailCheckHelper keyed by mail serial number. Most changes to the data or to check state end with
 * notifyDataSetChanged so that visible rows redraw.
 */
package com.nhn.pwe.android.mail.core.list.sender.group.front;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.front.MailEvent;
import com.nhn.pwe.android.mail.core.common.front.SwipeListItemView;
import com.nhn.pwe.android.mail.core.common.model.MailStatusUtil;
import com.nhn.pwe.android.mail.core.common.utils.TextUtils;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.list.mail.front.MailCheckHelper;
import com.nhn.pwe.android.mail.core.list.mail.front.MailCheckable;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListBaseAdapter;
import com.nhn.pwe.android.mail.core.list.mail.front.MailListItemViewBinder;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.list.sender.group.model.SenderData;
import com.nhn.pwe.android.mail.core.list.sender.group.model.SenderUnreadData;

import java.util.List;
import java.util.Set;

public class SenderListAdapter extends BaseAdapter implements MailCheckable.MailCheckableProxy<Integer> {

    /**
     * These are the values returned by getItemViewType, and the list view needs them in the range
     * 0 to getViewTypeCount()-1; both fit under the count of 2.
     */
    private static final int ITEM_VIEW_TYPE_GROUP = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;

    /**
     * Holds a header row's child views, looked up once when the row is inflated and kept as the
     * view's tag, so rebinding a recycled header skips findViewById.
     */
    public static class SenderGroupViewHolder {

        public ViewGroup groupContainer;
        public TextView senderNameView;
        public TextView senderVipMarkView;
        public TextView senderUnreadCountView;
        public View senderGroupDivider;

        public SenderGroupViewHolder(View container) {

            groupContainer = (ViewGroup) container.findViewById(R.id.senderGroupContainer);
            senderNameView = (TextView) container.findViewById(R.id.senderNameView);
            senderVipMarkView = (TextView) container.findViewById(R.id.senderVipMarkView);
            senderUnreadCountView = (TextView) container.findViewById(R.id.senderUnreadCountView);
            senderGroupDivider = container.findViewById(R.id.senderGroupDivider);

        }

    }

    private Context context;
    private MailListItemViewBinder mailListItemViewBinder;
    /**
     * The single source for row count, row types, items and mail lookups; changeData replaces it
     * and clearData empties it in place.
     */
    private SenderUnreadData senderUnreadData;
    /**
     * Keys are mail serial numbers produced by resolveKey, and values are the checked mails
     * themselves.
     */
    private MailCheckHelper<Integer> mailCheckHelper;
    private int selectedMailID = 0;
    /**
     * Layout resource ids inflated for header and mail rows; the header layout must contain every
     * id that SenderGroupViewHolder looks up.
     */
    private int groupLayout;
    private int itemLayout;

    public SenderListAdapter(Context context, int groupLayout, int itemLayout) {

        // Starting with an empty data object lets getCount and clearData work before the first
        // changeData.
        this.senderUnreadData = new SenderUnreadData();
        this.context = context;
        this.groupLayout = groupLayout;
        this.itemLayout = itemLayout;

        this.mailListItemViewBinder = new MailListItemViewBinder(context);
        this.mailCheckHelper = new MailCheckHelper<Integer>();
    }

    public void changeData(final SenderUnreadData senderUnreadData) {

        // The caller's object is kept by reference and check state is left as it is, so mails
        // checked before the swap stay checked by serial number.
        this.senderUnreadData = senderUnreadData;
        notifyDataSetChanged();

    }

    public void clearData() {

        // Clears the current object in place, so an object the caller passed to changeData is
        // emptied as well.
        this.senderUnreadData.clear();

        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return senderUnreadData.getDataCount();
    }

    @Override
    public Object getItem(int position) {
        return senderUnreadData.getData(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2; // group and item
    }

    @Override
    public int getItemViewType(int position) {

        return (senderUnreadData.isGroupData(position) ? ITEM_VIEW_TYPE_GROUP : ITEM_VIEW_TYPE_ITEM);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The list view hands back convertView only from the pool for this position's view type,
        // so its tag already holds the matching holder; only new rows go through newView.
        View view = (convertView == null ? newView(position) : convertView);
        bindView(position, view, parent);

        return view;

    }

    private View newView(int position) {

        View view;
        int viewType = getItemViewType(position);
        switch (viewType) {

            case ITEM_VIEW_TYPE_GROUP:

                // With a null root, the layout parameters of the inflated root are not applied
                // against a parent.
                view = View.inflate(context, groupLayout, null);
                SenderGroupViewHolder groupViewHolder = new SenderGroupViewHolder(view);
                view.setTag(groupViewHolder);

                break;

            case ITEM_VIEW_TYPE_ITEM:

                view = View.inflate(context, itemLayout, null);
                MailListBaseAdapter.MailBaseItemViewHolder itemViewHolder = new MailListBaseAdapter.MailBaseItemViewHolder(view);
                view.setTag(itemViewHolder);

                break;

            default:
                // Only reachable if getItemViewType gains a type with no layout here.
                throw new IllegalStateException("Item view type " + getItemViewType(position) + " is unsupported.");

        }

        return view;

    }

    private void bindView(int position, View view, ViewGroup parent) {

        switch(getItemViewType(position)) {

            case ITEM_VIEW_TYPE_GROUP:

                // The casts rely on SenderUnreadData giving a SenderData at header positions and a
                // MailBasicData at every other position.
                SenderData senderData = (SenderData) getItem(position);
                SenderGroupViewHolder groupViewHolder = (SenderGroupViewHolder) view.getTag();
                bindGroupView(position, senderData, groupViewHolder);

                break;

            case ITEM_VIEW_TYPE_ITEM:

                MailBasicData item = (MailBasicData) getItem(position);
                MailListBaseAdapter.MailBaseItemViewHolder itemViewHolder = (MailListBaseAdapter.MailBaseItemViewHolder) view.getTag();
                bindItemView(position, item, itemViewHolder);

                break;

            default:
                throw new IllegalStateException("Item view type " + getItemViewType(position) + " is unsupported.");

        }

    }

    private void bindGroupView(int position, SenderData senderData, final SenderGroupViewHolder itemViewHolder) {

        // A sender with no loaded mails has no mail rows below its header, so it gets the no-item
        // background and no divider.
        if(senderUnreadData.getMailCount(senderData.getFromEmail()) == 0) {

            itemViewHolder.groupContainer.setBackgroundResource(R.drawable.sender_group_noitem_selector);
            itemViewHolder.senderGroupDivider.setVisibility(View.GONE);

        }
        else {

            itemViewHolder.groupContainer.setBackgroundResource(R.drawable.sender_group_hasitem_selector);
            itemViewHolder.senderGroupDivider.setVisibility(View.VISIBLE);

        }

        String name = TextUtils.stripHtmlSpecialChrs(senderData.getNameOrAddress());
        String unreadCount = Integer.toString(senderData.getUnreadCount());

        itemViewHolder.senderNameView.setText(name);
        itemViewHolder.senderVipMarkView.setVisibility(senderData.isFromVip() ? View.VISIBLE : View.GONE);
        // An unread count of 0 hides the badge, but its text is still set and the accessible
        // description still includes "0".
        itemViewHolder.senderUnreadCountView.setVisibility(senderData.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
        itemViewHolder.senderUnreadCountView.setText(unreadCount);

        Resources res = context.getResources();
        // The accessible description is formatted from the string resource with the stripped name
        // and the unread count.
        String contentDescription = res.getString(R.string.app_accessible_mail_list_title, name, unreadCount);
        itemViewHolder.groupContainer.setContentDescription(contentDescription);

    }

    private void bindItemView(int position, MailBasicData item, final MailListBaseAdapter.MailBaseItemViewHolder itemViewHolder) {

        // Swipe info is reset on every bind so that a recycled row follows the mail it now shows.
        itemViewHolder.itemContainer.setSwipeInfo(item.getMailSN(),
                MailStatusUtil.isRead(item),
                SwipeListItemView.ConversationItemMode.MODE_NONE);

        mailListItemViewBinder.bindFirstRow(itemViewHolder, item);
        mailListItemViewBinder.bindSecondRow(itemViewHolder, item, false);
        mailListItemViewBinder.bindThirdRow(itemViewHolder, item);

        // 다음 항목이 없는 최하단의 아이템인 경우, 별도의 배경 리소스를 적용
        if(!senderUnreadData.isBottomMail(item)) {

            // Checked wins over selected, and selected wins over the default style; the selected
            // style applies only on wide screens, so a checked mail that is also selected gets
            // list_box_bg_middle_sel.
            if(isChecked(item))
                itemViewHolder.swipeContainer.setBackgroundResource(R.drawable.list_box_bg_middle_sel);
            else if( (getSelectedItemMailID() == item.getMailSN()) && UIUtils.isWideScreen(context.getResources()))
                itemViewHolder.swipeContainer.setBackgroundResource(R.drawable.list_box_bg_middle_select);
            else
                itemViewHolder.swipeContainer.setBackgroundResource(R.drawable.sender_item_middle_selector);

        }
        else {

            // The last mail row uses the same priority, with bottom-edge drawables for the checked
            // and default styles.
            if(isChecked(item))
                itemViewHolder.swipeContainer.setBackgroundResource(R.drawable.list_box_bg_bottom_sel);
            else if( (getSelectedItemMailID() == item.getMailSN()) && UIUtils.isWideScreen(context.getResources()))
                itemViewHolder.swipeContainer.setBackgroundResource(R.drawable.list_box_bg_middle_select);
            else
                itemViewHolder.swipeContainer.setBackgroundResource(R.drawable.sender_item_bottom_selector);
        }

        // Visibility is set in both branches because a recycled row keeps whatever visibility its
        // previous mail left.
        if(isChecked(item))
            itemViewHolder.listcheckedIcon.setVisibility(View.VISIBLE);
        else
            itemViewHolder.listcheckedIcon.setVisibility(View.GONE);

        // A reply icon that is gone becomes invisible, so it still takes up its space in the row.
        if(itemViewHolder.mailReplyImage.getVisibility() != View.VISIBLE)
            itemViewHolder.mailReplyImage.setVisibility(View.INVISIBLE);

        // The click handler finds the mail through the clicked view's tag, which must hold the
        // mail serial number as an Integer, rather than through the bound item.
        itemViewHolder.markInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MailBasicData data = getMailDataOfSN((Integer) view.getTag());
                    // The flag icon flips before the lookup result is checked, so it flips even
                    // when the serial number is no longer in the data and no event is posted.
                    view.setSelected(!((ImageView)view).isSelected());

                if(data != null) {

                    // The event carries the icon's new selected state as the flag value.
                    UIEventDispatcher.getInstance()
                            .post(new MailEvent.FlaggedMailListEvent(data.getMailSN(), data.getThreadId(), data.getFolderSN(), ((ImageView)view).isSelected()));
                }

            }

        });

    }

    public boolean isGroupView(int position) {

        return (getItemViewType(position) == ITEM_VIEW_TYPE_GROUP);

    }

    public boolean isItemView(int position) {

        return (getItemViewType(position) == ITEM_VIEW_TYPE_ITEM);

    }

    public MailBasicData getMailData(int position) {

        // Returns null at header positions, which is how the check methods skip headers.
        return !isItemView(position) ? null : (MailBasicData) getItem(position);

    }

    public MailBasicData getMailDataOfSN(int sn) {

        return  senderUnreadData.getMailDataOfSN(sn);

    }

    @Override
    public void toggleCheckedStatus(int position) {

        MailBasicData data = getMailData(position);

        // A header position gives null data and is ignored.
        if(data != null)
            toggleCheckedStatus(resolveKey(data), data);

    }

    @Override
    public void toggleAllCheckedStatus() {
        // 기 체크 상태 클리어 및 신규 전환
        mailCheckHelper.clearCheckedStatus();

        // On an empty list the method returns before the flag flip and before
        // notifyDataSetChanged, although the earlier clear has already run.
        if(getCount() == 0)
            return;

        // If isAllChecked is false after the clear, every mail row is checked and the flag flips
        // to true; if it is true, nothing is re-checked and the flag flips to false, leaving no
        // row checked.
        if(!mailCheckHelper.isAllChecked()) {

            for (int i = 0; i < getCount(); i++) {

                int itemViewType = getItemViewType(i);

                if (itemViewType == ITEM_VIEW_TYPE_ITEM) {

                    MailBasicData data = resolveMailBasicData(i);

                    // checkItem sends no notification and does no total-count check, so a single
                    // notifyDataSetChanged at the end covers the whole pass.
                    if (data != null)
                        checkItem(resolveKey(data), data);

                }

            }

        }

        mailCheckHelper.setAllChecked(!mailCheckHelper.isAllChecked());
        notifyDataSetChanged();

    }

    @Override
    public int getCheckedItemCount() {

        // Only mail rows ever enter the map, so headers are never counted.
        return mailCheckHelper.getCheckedItemMap().size();

    }

    @Override
    public boolean hasUnreadCheckedItem() {

        // Returns as soon as it finds the first unread checked mail.
        for(MailBasicData data : mailCheckHelper.getCheckedItemMap().values())
            if(!MailStatusUtil.isRead(data))
                return true;

        return false;
    }

    @Override
    // Unsupported
    public boolean isBeforeAllChecked() {
        return false;
    }

    @Override
    public Integer resolveKey(MailBasicData data) {
        // Mails with the same serial number would share one check entry.
        return data.getMailSN();
    }

    @Override
    public MailBasicData resolveMailBasicData(int position) {
        return getMailData(position);
    }

    @Override
    public void changeReadStatusOfAllItems(boolean readStatus) {

        // Changes the mail objects held in the check map but calls no notifyDataSetChanged, so
        // visible rows keep their old read style until the next refresh.
        for(MailBasicData data : mailCheckHelper.getCheckedItemMap().values())
            MailStatusUtil.setRead(data, readStatus);

    }

    @Override
    public boolean isChecked(MailBasicData data) {

        return (isChecked(resolveKey(data)));

    }

    public List<Integer> getAllMailSN() {

        return senderUnreadData.getMailSNList();

    }

    @Override
    public void toggleCheckedStatus(Integer key, MailBasicData data) {

        mailCheckHelper.toggleCheckedStatus(key, data);

        // Example: 2 senders with 3 mails in total; checking the third mail makes the map size 3,
        // which equals getTotalCount, so the all-checked flag is set; this path only ever sets the
        // flag to true.
        if(mailCheckHelper.getCheckedItemMap().size() == getTotalCount())
            setAllCheck(true);

        notifyDataSetChanged();

    }

    @Override
    public boolean isChecked(Integer key) {

        return mailCheckHelper.isChecked(key);

    }

    @Override
    public void clearCheckedStatus() {

        mailCheckHelper.clearCheckedStatus();

        notifyDataSetChanged();

    }

    @Override
    public boolean hasFromMeCheckedItem() {
        return mailCheckHelper.hasFromMeCheckedItem();
    }

    @Override
    public boolean areAllItemFromMe() {
        return mailCheckHelper.areAllItemFromMe();
    }

    @Override
    public Set<MailID> getCheckIdSet() {
        return mailCheckHelper.getCheckIdSet();
    }

    @Override
    public Set<MailID> getCheckIdSet(MailCheckable.Filter filter) {
        return mailCheckHelper.getCheckIdSet(filter);
    }

    @Override
    public void setOnMailCheckedStateListener(MailCheckable.OnMailCheckedStateListener onMailCheckedStateListener) {
        mailCheckHelper.setOnMailCheckedStateListener(onMailCheckedStateListener);
    }

    @Override
    public int getSelectedItemMailID() {
        return mailCheckHelper.getSelectedItemMailID();
    }

    @Override
    public void setSelectedItem(int selectedItemMailID) {

        mailCheckHelper.setSelectedItem(selectedItemMailID);

    }

    @Override
    public boolean isAllChecked() {

        return mailCheckHelper.isAllChecked();

    }

    @Override
    public void setAllCheck(boolean allCheck) {

        // Sets the flag without redrawing; toggleCheckedStatus calls it just before its own
        // notifyDataSetChanged.
        mailCheckHelper.setAllChecked(allCheck);
    }


    @Override
    public void clearAllCheckedStatus() {

        mailCheckHelper.clearAllCheckedStatus();

        notifyDataSetChanged();

    }

    @Override
    public void checkItem(Integer key, MailBasicData data) {

        // Sends no notification, so callers such as toggleAllCheckedStatus can batch many rows and
        // redraw once.
        mailCheckHelper.checkItem(key, data);

    }

    /**
     * Counts mail rows by scanning every position, and each call to toggleCheckedStatus runs this
     * scan; the sequence header, mail, mail, header, mail gives 3.
     */
    public int getTotalCount() {

        int total = 0;

        for(int i=0; i<getCount(); i++) {

            if (getItemViewType(i) == ITEM_VIEW_TYPE_ITEM)
                total++;

        }

        return total;

    }

}
