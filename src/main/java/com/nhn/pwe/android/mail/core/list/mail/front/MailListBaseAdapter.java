/*
 * Shows a cursor of mail rows as swipeable list items and tracks which rows are checked or
 * selected. newView builds a MailBaseItemViewHolder and stores it as the view tag. bindView reads
 * that holder, turns the current cursor row into a MailBasicData, lets MailListItemViewBinder fill
 * three rows, then picks a background from the check and selection state. Check state lives in the
 * shared MailCheckHelper; the adapter maps rows to keys of type K with resolveKey, forwards
 * changes to the helper, and calls notifyDataSetChanged so rows are rebound.
 * toggleAllCheckedStatus, getMailDataOfSN and getAllMailSN all move the shared cursor's position
 * while they scan it.
 */
package com.nhn.pwe.android.mail.core.list.mail.front;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.database.util.MailDBUtil;
import com.nhn.pwe.android.mail.core.common.front.MailEvent;
import com.nhn.pwe.android.mail.core.common.front.MailResourceCursorAdapter;
import com.nhn.pwe.android.mail.core.common.front.SwipeListItemView;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.model.MailStatusUtil;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.common.utils.ApiCompatUtils;
import com.nhn.pwe.android.mail.core.common.utils.FolderUtils;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.list.mail.model.MailBasicData;
import com.nhn.pwe.android.mail.core.list.mail.model.MailID;
import com.nhn.pwe.android.mail.core.provider.ServiceToolsProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * K is the key that checked rows are stored under in MailCheckHelper; resolveKey turns a row's
 * MailBasicData into it and resolveMailBasicData turns a list position into row data.
 */
public abstract class MailListBaseAdapter<K> extends MailResourceCursorAdapter
                                               implements MailCheckable.MailCheckableProxy<K> {

    private static final String TAG = MailListBaseAdapter.class.getSimpleName();

    protected Context context;

    protected MailCheckHelper<K> mailCheckHelper;

    private MailListItemViewBinder mailListItemViewBinder;

    private boolean showFolderName = false;

    /**
     * Read once in the constructor and used only by isFromMeMail, so a later account change is not
     * reflected here.
     */
    private String accountEmailAddress;
    /**
     * Set by listStateActive and cleared by listStateIdle; while it is true,
     * notifyDataSetChangedIfIdle skips refreshes.
     */
    private boolean scrollStateActive = false;
    /**
     * Passed to bindSecondRow on every bind; changing it does not refresh the list, so it takes
     * effect when rows are next bound.
     */
    private boolean disableStateBubble = false;


    public MailListBaseAdapter(Context context, int layoutResourceId, Cursor c, boolean allowItemAnimation, MailCheckHelper<K> mailCheckHelper) {
        super(context, layoutResourceId, c, false);

        this.context = context;
        accountEmailAddress = AccountServiceProvider.getAccountService().getAccount().getPrimaryEmail();
        mailListItemViewBinder = new MailListItemViewBinder(context);
        this.mailCheckHelper = mailCheckHelper;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The holder is stored as the view's tag so each bindView reuses the cached child lookups
        // instead of calling findViewById again.
        View view = super.newView(context, cursor, parent);
        MailBaseItemViewHolder holder = new MailBaseItemViewHolder(view);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View contentView, Context context, Cursor cursor) {

        Object viewHolderTag = contentView.getTag();

        // A recycled view whose tag is not a holder is left unbound, keeping whatever content it
        // had.
        if(viewHolderTag instanceof MailBaseItemViewHolder == false){
            return;
        }

        MailBasicData mailBasicData = MailBasicData.ofCursor(cursor);
        MailBaseItemViewHolder itemViewHolder = (MailBaseItemViewHolder) contentView.getTag();
        itemViewHolder.itemContainer.setSwipeInfo(mailBasicData.getMailSN(), MailStatusUtil.isRead(mailBasicData), SwipeListItemView.ConversationItemMode.MODE_NONE);
        mailListItemViewBinder.bindFirstRow(itemViewHolder,mailBasicData);
        mailListItemViewBinder.bindSecondRow(itemViewHolder,mailBasicData, disableStateBubble);
        mailListItemViewBinder.bindThirdRow(itemViewHolder,mailBasicData);
        bindFolderName(itemViewHolder, cursor);

        // Background precedence is checked, then selected on a wide screen, then the default
        // selector; for example, a row with mailSN 42 that is selected but not checked gets
        // list_box_bg_select on a wide screen and selector_listview_item on a narrow one.
        if(isChecked(mailBasicData)) {
            ApiCompatUtils.setBackgroundDrawable(itemViewHolder.swipeContainer ,context.getResources().getDrawable(R.drawable.list_box_bg_1_sel));
            itemViewHolder.listcheckedIcon.setVisibility(View.VISIBLE);
        } else {
            if ( getSelectedItemMailID() == mailBasicData.getMailSN() && UIUtils.isWideScreen(context.getResources())) {
                ApiCompatUtils.setBackgroundDrawable(itemViewHolder.swipeContainer ,context.getResources().getDrawable(R.drawable.list_box_bg_select));
            } else {
                ApiCompatUtils.setBackgroundDrawable(itemViewHolder.swipeContainer ,context.getResources().getDrawable(R.drawable.selector_listview_item));
            }
            itemViewHolder.listcheckedIcon.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind and expects the icon's tag to be an Integer mail
        // serial number. It flips the icon's selected state first, so the icon toggles even when
        // no cursor row matches and no event is posted.
        itemViewHolder.markInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MailBasicData mailBasicData = getMailDataOfSN((Integer)v.getTag());
                v.setSelected(!((ImageView)v).isSelected());
                if(mailBasicData != null) {
                    postEvent(new MailEvent.FlaggedMailListEvent(mailBasicData.getMailSN(), mailBasicData.getThreadId(), mailBasicData.getFolderSN(),((ImageView)v).isSelected()));
                }
            }
        });

    }


    @Override
    public boolean isChecked(K checkId) {
        return mailCheckHelper.isChecked(checkId);
    }

    @Override
    public boolean isChecked(MailBasicData mailBasicData) {
        // Converts the row to its key so that both overloads consult the same helper state.
        return isChecked(resolveKey(mailBasicData));
    }

    @Override
    public void toggleCheckedStatus(int position) {
        // If no row data resolves for the position, the call does nothing.
        MailBasicData data = resolveMailBasicData(position);

        if(data != null) {
            toggleCheckedStatus(resolveKey(data), data);
        }
    }

    @Override
    public void toggleCheckedStatus(K key, MailBasicData mailBasicData) {
        mailCheckHelper.toggleCheckedStatus(key, mailBasicData);
        // Once the number of checked entries reaches the row count (for example, the fifth of five
        // rows), the all-checked flag is set; this method only ever sets it to true.
        if(mailCheckHelper.getCheckedItemMap().size() == getCount()) {
            setAllCheck(true);
        }
        // Rebinding redraws backgrounds and check icons from the new helper state.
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
    public void setOnMailCheckedStateListener(MailCheckable.OnMailCheckedStateListener checkedStateChangedListener) {
        mailCheckHelper.setOnMailCheckedStateListener(checkedStateChangedListener);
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
    public void clearCheckedStatus(){
        mailCheckHelper.clearCheckedStatus();
        notifyDataSetChanged();
    }

    /** 전체 모드 해제 */
    @Override
    public void clearAllCheckedStatus() {
        mailCheckHelper.clearAllCheckedStatus();
        notifyDataSetChanged();
    }

    @Override
    public void changeReadStatusOfAllItems(boolean setReadStatus){

        // Only the MailBasicData objects held in the checked map are changed; the cursor is not
        // touched and no redraw is triggered here.
        Collection<MailBasicData> mailList = mailCheckHelper.getCheckedItemMap().values();

        for(MailBasicData mailVo : mailList){
            MailStatusUtil.setRead(mailVo,setReadStatus);
        }
    }

    @Override
    public void toggleAllCheckedStatus(){

        // Checks are cleared before isAllChecked is read, so the flag decides the direction. If it
        // was false, every eligible row is checked and the flag becomes true; if it was true, the
        // rows stay cleared and the flag becomes false. An empty cursor returns after clearing
        // without changing the flag.
        mailCheckHelper.clearCheckedStatus();
        if (getCount() == 0) {
            return;
        }

        if(!mailCheckHelper.isAllChecked()){
            Cursor cursor = getCursor();
            // Positioning before the first row makes the first moveToNext land on row 0; the loop
            // leaves the cursor past the last row.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {

                MailBasicData mailBasicData = MailBasicData.ofCursor(cursor);
                // Rows with a negative mail serial number in a sent folder are never checked by
                // select-all.
                if(mailBasicData.getMailSN()<0 && FolderUtils.isSentFolder(mailBasicData.getFolderSN())){
                    continue;//그냥 넘어감
                }
                // checkItem is used instead of a toggle, so a row is never unchecked here and
                // there is no per-row redraw.
                checkItem(resolveKey(mailBasicData), mailBasicData);
            }

        }

        mailCheckHelper.setAllChecked(!mailCheckHelper.isAllChecked());
        notifyDataSetChanged();

    }

    @Override
    public void checkItem(K key, MailBasicData mailBasicData) {
        mailCheckHelper.checkItem(key, mailBasicData);
    }

    @Override
    public boolean isBeforeAllChecked() {
        return mailCheckHelper.isBeforeAllChecked();
    }
    /**
     * Unlike the binder setters below, this redraws immediately because bindFolderName reads the
     * flag during bind.
     */
    public void setShowFolderName(boolean showFolderName) {
        this.showFolderName = showFolderName;
        notifyDataSetChanged();
    }

    /**
     * The binder options set here and in the next three setters do not redraw; they apply when
     * rows are next bound.
     */
    public void setShowReadStatus(boolean showReadStatus) {
        mailListItemViewBinder.setShowReadStatus(showReadStatus);
    }

    /**
     * Does nothing in this class; subclasses can override it.
     */
    public void onListViewTouched() {

    }

    public void setUseRecipientAddress(boolean use) {
        mailListItemViewBinder.setUseRecipientAddress(use);
    }

    public void setUseMyNameAsMe(boolean useMyNameAsMe) {
        mailListItemViewBinder.setUseMyNameAsMe(useMyNameAsMe);
    }

    public void setUseSentTime(boolean useSentTime) {
        mailListItemViewBinder.setUseSentTime(useSentTime);
    }

    public void setStateBubbleDisable(boolean disable) {
        this.disableStateBubble = disable;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
    }

    @Override
    public int getCount() {
        // A null cursor counts as zero rows, so the check and selection logic sees an empty list.
        return getCursor() == null ? 0 : getCursor().getCount();
    }

    @Override
    public long getItemId(int position) {
        Cursor cursor = (Cursor) getItem(position);
        // Returns Long.MIN_VALUE when getItem gives null; otherwise the int mailSN column is
        // widened to long.
        return cursor == null ? Long.MIN_VALUE : cursor.getInt(cursor.getColumnIndex("mailSN"));
    }

    @Nullable
    public MailBasicData getMailData(int position){

        MailBasicData mailBasicData;

        // Positions at or beyond the row count yield null instead of reaching the cursor.
        if (getCount() <= position) {
            mailBasicData = null;
        } else {
            Cursor itemCursor = (Cursor) getItem(position);
            mailBasicData = MailBasicData.ofCursor(itemCursor);
        }

        return mailBasicData;
    }

    @Nullable
    public MailBasicData getMailDataOfSN(int mailSN) {
        // Scans linearly from the first row, so the cost grows with list size. It returns the
        // first row whose mailSN matches, or null when none matches or the scan throws. The cursor
        // is left on the matching row or past the end.
        Cursor cursor = getCursor();
        MailBasicData mailBasicData = null;
        if (MailDBUtil.isEmpty(cursor) == false) {
            try {
                if (MailDBUtil.moveToFirst(cursor)) {
                    do {
                        if (mailSN == cursor.getInt(cursor.getColumnIndex("mailSN"))) {
                            return MailBasicData.ofCursor(cursor);
                        }
                    }while(cursor.moveToNext());
                }
            } catch(Exception e) {
                // ignored; falls through to return null
            }
        }
        return mailBasicData;
    }

    public List<Integer> getAllMailSN() {
        List<Integer> mailSNList = new ArrayList<Integer>();
        Cursor cursor = getCursor();
        // Collects each row's mailSN in cursor order; the result is a new list the caller may
        // change.
        MailDBUtil.resetPosition(cursor);
        while (MailDBUtil.moveToNext(cursor)) {
            mailSNList.add(cursor.getInt(cursor.getColumnIndex("mailSN")));
        }
        return mailSNList;
    }

    protected boolean isReadMail(Cursor cursor) {
        // The raw status bit field is decoded by MailStatusUtil instead of going through
        // MailBasicData.
        return MailStatusUtil.isRead(cursor.getLong(cursor.getColumnIndex("status")));
    }

    private void bindFolderName(MailBaseItemViewHolder holder, Cursor cursor) {
        if (showFolderName) {
            // The folderName column may be absent from the cursor's projection; getColumnIndex
            // then returns -1 and the label is hidden.
            int defenseIndex = cursor.getColumnIndex("folderName");
            if (defenseIndex != -1) {
                holder.mailFolderNameText.setVisibility(View.VISIBLE);
                holder.mailFolderNameText.setText(cursor.getString(defenseIndex));
            } else
                holder.mailFolderNameText.setVisibility(View.GONE);
        } else {
            holder.mailFolderNameText.setVisibility(View.GONE);
        }
    }

    protected boolean isFromMeMail(Cursor cursor) {
        int folderSN = cursor.getInt(cursor.getColumnIndex("folderSN"));
        String addressJsonString = cursor.getString(cursor.getColumnIndex("fromInfo"));

        Address fromAddress = ServiceToolsProvider.getGson().fromJson(addressJsonString, Address.class);
        if (fromAddress != null && FolderUtils.isSentFolder(folderSN)) {
            return accountEmailAddress.equals(fromAddress.getAddress());
        } else {
            return false;
        }
    }

    protected String getNameOrAddress(Cursor cursor) {
        MailBasicData mailBasicData = MailBasicData.ofCursor(cursor);
        return mailListItemViewBinder.getNameOrAddress(mailBasicData);
    }

    /**
     * Clears the scrolling flag and redraws once to show any refreshes skipped while scrolling.
     */
    public void listStateIdle() {
        scrollStateActive = false;
        notifyDataSetChanged();
    }

    /**
     * Only raises the flag; no redraw happens until listStateIdle.
     */
    public void listStateActive() {
        scrollStateActive = true;
    }

    protected boolean isScrollStateActive() {
        return scrollStateActive;
    }

    public void notifyDataSetChangedIfIdle() {
        if (!scrollStateActive) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void setAllCheck(boolean check) {
        mailCheckHelper.setAllChecked(check);
    }

    /**
     * Caches the child views of one list row; the root view passed in must be a SwipeListItemView
     * or the constructor throws ClassCastException.
     */
    public static class MailBaseItemViewHolder {
        public SwipeListItemView itemContainer;
        public ViewGroup swipeContainer;
        public ViewGroup headerContainer;
        public ImageView unReadImage;
        public TextView mailSenderNameText;
        public TextView vipTypeText;
        public ImageView markInformation;

        public ViewGroup secondRowLayout;
        public TextView mailSendDateText;
        public TextView mailFolderNameText;

        public TextView mailTypeInfomationText;
        public ImageView mailReplyImage;
        public ImageView mailSendtoMEImage;
        public ImageView mailImportantImage;
        public TextView mailSendStatusText;

        public TextView mailSubjectText;
        public ImageView mailAttachImage;
        public TextView mailPreviewText;

        public LinearLayout firstLeftLayout;
        public LinearLayout firstRightLayout;
        public ImageView listcheckedIcon;

        public MailBaseItemViewHolder(View view) {
            itemContainer = (SwipeListItemView) view;
            swipeContainer = (ViewGroup)view.findViewById(R.id.swipeContentView);
            headerContainer = (ViewGroup)view.findViewById(R.id.headerContainer);
            unReadImage = (ImageView) view.findViewById(R.id.unReadImage);
            mailSenderNameText = (TextView) view.findViewById(R.id.mailSenderNameText);
            vipTypeText = (TextView) view.findViewById(R.id.vipTypeText);
            // markInformation is bound to R.id.markImportant, and bindView attaches the
            // flag-toggle listener to it.
            markInformation = (ImageView)view.findViewById(R.id.markImportant);

            secondRowLayout = (ViewGroup) view.findViewById(R.id.secondRowLayout);
            mailSendDateText = (TextView) view.findViewById(R.id.mailSendDateText);
            mailFolderNameText = (TextView) view.findViewById(R.id.mailFolderNameText);

            mailTypeInfomationText = (TextView) view.findViewById(R.id.mailTypeInfomationText);
            mailReplyImage = (ImageView) view.findViewById(R.id.mailReplyImage);
            mailSendtoMEImage = (ImageView) view.findViewById(R.id.mailSendtoME);
            mailImportantImage =(ImageView)  view.findViewById(R.id.mailImportantImage);
            mailSendStatusText = (TextView) view.findViewById(R.id.mailSendStatusText);

            mailSubjectText = (TextView) view.findViewById(R.id.mailSubjectText);
            mailAttachImage = (ImageView) view.findViewById(R.id.mailAttachImage);
            mailPreviewText = (TextView) view.findViewById(R.id.mailPreviewText);
            firstLeftLayout = (LinearLayout) view.findViewById(R.id.fristLeftLayout);
            firstRightLayout = (LinearLayout) view.findViewById(R.id.firstRightLayout);

            listcheckedIcon = (ImageView) view.findViewById(R.id.listcheckedIcon);
        }

    }


}
