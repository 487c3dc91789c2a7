/*
 * Lays out a mail header's From, To, Cc and Bcc address rows and configures them for a read, write
 * or sent-to-me layout type. Each row is an AddressControllerView found again by the ids in
 * AddressControllerType whenever it is needed. Callers set the layout type and the child event
 * listener before init, because init copies both into every visible row and its call to
 * toggleExpandAddressView invokes the listener. Header clicks expand or collapse the secondary
 * rows. Drag and drop moves an address from one row to another.
 */
package com.nhn.pwe.android.mail.core.common.front;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.login.CommonServiceProvider;
import com.nhn.pwe.android.mail.core.common.utils.AccessibilityUtils;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.read.front.MailReadPageEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AddressControllerLayout extends LinearLayout implements View.OnClickListener, View.OnDragListener {
    // 말풍선 컨트롤과 관련된 작업들은 AddressControllerView에서 한다.
    public static abstract class OnChildEventListener {
        public void onExpandClick(boolean isExpand) {
        }

        public void onMoreClick(int viewId, List<Address> addressList) {
        }

        public void onContactAddClick(AddressControllerType controllerType) {
        }

        public void onToMeClick() {
        }

        public void onAddressItemClick(Address address) {
        }

        public void onAutoCompleteTextViewFocused(View targetView) {
        }
    }

    public enum AddressControllerLayoutType {
        READ, WRITE, SENT_TO_ME;

        public boolean isRead() {
            return this == READ;
        }

        public boolean isNotRead() {
            return !isRead();
        }

        public boolean isWrite() {
            return this == WRITE;
        }

        public boolean isSentToMe() {
            return this == SENT_TO_ME;
        }

        /**
         * Matches the constant name ignoring case, so "write" finds WRITE; returns null when
         * nothing matches, including for a null name.
         */
        public static AddressControllerLayoutType find(String name) {
            for (AddressControllerLayoutType type : values()) {
                if (StringUtils.equalsIgnoreCase(name, type.name())) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Set by init and passed with every address list handed to a row, including by the later
     * setters.
     */
    private int mailSN;
    private AddressControllerLayoutType layoutType = AddressControllerLayoutType.READ;
    /**
     * Last expansion state; init reapplies it and onClick requests its inverse.
     */
    private boolean isExpand = false;
    private OnChildEventListener onChildClickListener = null;

    public AddressControllerLayout(Context context) {
        super(context, null);
    }

    public AddressControllerLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public AddressControllerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AddressControllerLayoutType getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(AddressControllerLayoutType layoutType) {
        this.layoutType = layoutType;
    }

    public void init(int mailSN, Address fromAdress, List<Address> toList, List<Address> ccList, List<Address> bccList) {
        this.init(mailSN, fromAdress, toList, ccList, bccList, false);
    }

    /**
     * Each row's visibility depends on layoutType, so setLayoutType must run before this.
     */
    public void init(int mailSN, Address fromAdress, List<Address> toList, List<Address> ccList, List<Address> bccList, boolean isVIP) {
        this.mailSN = mailSN;

        AddressControllerView addressFromView = (AddressControllerView) findViewById(AddressControllerType.FROM.getViewId());
        addressFromView.setVIP(isVIP);

        // The +1 stands for the single From address. For example, 3 To, 1 Cc and 0 Bcc give 5,
        // which computeMaxVisbleCount uses as the total when sharing out visible slots.
        int maxCount = Utils.getCount(toList) + 1 + Utils.getCount(ccList) + Utils.getCount(bccList);

        // From is wrapped as a one-element list; a null sender stays null, so in read mode
        // initView hides the From row.
        initView(AddressControllerType.FROM, fromAdress != null ? Arrays.asList(fromAdress) : null, maxCount);
        initView(AddressControllerType.TO, toList, maxCount);
        initView(AddressControllerType.CC, ccList, maxCount);
        initView(AddressControllerType.BCC, bccList, maxCount);

        // Sent-to-me always starts collapsed; the other types keep the previous expansion state
        // across re-initialisation.
        if (layoutType.isSentToMe()) {
            toggleExpandAddressView(false);
        } else {
            toggleExpandAddressView(isExpand);
        }

        // In read mode the From row's header and toggle control expansion; in the other modes the
        // To row's do.
        if (layoutType.isRead()) {
            findViewById(R.id.mailReadFromAddressExpandLayout).setOnClickListener(this);
            findViewById(R.id.mailReadFromAddressExpandToggleBtn).setVisibility(View.VISIBLE);
            findViewById(R.id.mailReadFromAddressLayout).setOnClickListener(this);
        } else {
            findViewById(R.id.mailReadToAddressExpandLayout).setOnClickListener(this);
            findViewById(R.id.mailReadToAddressExpandToggleBtn).setVisibility(View.VISIBLE);
            findViewById(R.id.mailReadToAddressLayout).setOnClickListener(this);
        }

        // Runs after the block above, so it overrides the To toggle's VISIBLE setting in
        // sent-to-me mode, where onClick ignores header clicks anyway.
        if (layoutType.isSentToMe()) {
            findViewById(R.id.mailReadToAddressExpandToggleBtn).setVisibility(View.GONE);
        }

        // Whenever the checked state changes, including through setChecked in
        // toggleExpandAddressView, the content description switches between opened and closed and
        // is announced for accessibility. On the first init the setChecked call above runs before
        // this listener exists, so that call announces nothing.
        ToggleButton fromAddressToggleButton = (ToggleButton) findViewById(R.id.mailReadFromAddressExpandToggleBtn);
        fromAddressToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String contentDescription = (isChecked ? getResources().getString(R.string.app_accessible_sub_menu_opened) : getResources().getString(R.string.app_accessible_sub_menu_closed));
                buttonView.setContentDescription(contentDescription);
                AccessibilityUtils.announce(buttonView, contentDescription);
            }
        });


        ToggleButton toAddressToggleButton = (ToggleButton) findViewById(R.id.mailReadToAddressExpandToggleBtn);
        toAddressToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String contentDescription = (isChecked ? getResources().getString(R.string.app_accessible_sub_menu_opened) : getResources().getString(R.string.app_accessible_sub_menu_closed));
                buttonView.setContentDescription(contentDescription);
                AccessibilityUtils.announce(buttonView, contentDescription);
            }
        });


    }

    /**
     * A row is hidden in read mode when it has no addresses, and From is always hidden outside
     * read mode. A visible row gets the layout type, listener, drag handler and a share of the
     * visible-address budget.
     */
    private void initView(AddressControllerType controllerType, List<Address> addressList, int totalCount) {
        if ((layoutType.isRead() && (addressList == null || addressList.size() < 1)) || (layoutType.isNotRead() && controllerType == AddressControllerType.FROM)) {
            findViewById(controllerType.getLayoutId()).setVisibility(View.GONE);
        } else {
            findViewById(controllerType.getLayoutId()).setVisibility(View.VISIBLE);
            AddressControllerView addressView = (AddressControllerView) findViewById(controllerType.getViewId());
            addressView.setLayoutType(layoutType);
            addressView.setChildEventListener(onChildClickListener);
            // The row carries its own type as its tag.
            addressView.setTag(controllerType);
            addressView.setOnDragListener(this);
            addressView.setMaxVisbleCount(computeMaxVisbleCount(Utils.getCount(addressList), totalCount));
            // The row gets its own copy of the list, and a null list becomes an empty one, so
            // later edits in the row don't touch the caller's list.
            if (addressList != null) {
                addressView.setAddressList(this.mailSN, new ArrayList<Address>(addressList));
            } else {
                addressView.setAddressList(this.mailSN, new ArrayList<Address>());
            }
        }
    }

    /**
     * Starts from a budget of 6 visible addresses and adds 4 above 240 dpi or 8 above 320 dpi. The
     * budget is then shared in proportion to this row's part of the total, rounded up and capped
     * at 10. For example, at XHDPI the budget is 10, and a row holding 3 of 5 addresses gets
     * ceil(3*10/5.0) = 6.
     */
    private int computeMaxVisbleCount(int currentAddressSize, int totalAddressSize) {
        int density = getResources().getDisplayMetrics().densityDpi;

        int totalSize = 6;
        if (density <= 240) { // MDPI, HDPI
            totalSize += 0;
        } else if (density <= 320) { // XHDPI
            totalSize += 4;
        } else { // XXHDPI .. 상위권
            totalSize += 8;
        }

        if (totalAddressSize >= 1) {
            // The product is computed in int before the double division, and a row with no
            // addresses gets 0.
            totalSize = Math.min((int) Math.ceil(currentAddressSize * totalSize / (double) totalAddressSize), 10);
        }

        return totalSize;
    }

    /**
     * The four getters return whatever list the row currently holds, so they reflect drags and
     * edits made since init.
     */
    public List<Address> getFromList() {
        AddressControllerView fromViewGroup = (AddressControllerView) findViewById(AddressControllerType.FROM.getViewId());
        return fromViewGroup.getAddressList();
    }

    public List<Address> getToList() {
        AddressControllerView fromViewGroup = (AddressControllerView) findViewById(AddressControllerType.TO.getViewId());
        return fromViewGroup.getAddressList();
    }

    public List<Address> getCcList() {
        AddressControllerView fromViewGroup = (AddressControllerView) findViewById(AddressControllerType.CC.getViewId());
        return fromViewGroup.getAddressList();
    }

    public List<Address> getBccList() {
        AddressControllerView fromViewGroup = (AddressControllerView) findViewById(AddressControllerType.BCC.getViewId());
        return fromViewGroup.getAddressList();
    }

    /**
     * Unlike initView, these setters hand the list over as given rather than copying it.
     */
    public void setFromList(List<Address> addressList) {
        AddressControllerView addressControllerView = (AddressControllerView) findViewById(R.id.mailReadFromAddressView);
        addressControllerView.setAddressList(this.mailSN, addressList);
    }

    public void setToList(List<Address> addressList) {
        AddressControllerView addressControllerView = (AddressControllerView) findViewById(R.id.mailReadToAddressView);
        addressControllerView.setAddressList(this.mailSN, addressList);
    }

    public void setCcList(List<Address> addressList) {
        AddressControllerView addressControllerView = (AddressControllerView) findViewById(R.id.mailReadCcAddressView);
        addressControllerView.setAddressList(this.mailSN, addressList);
    }

    public void setBccList(List<Address> addressList) {
        AddressControllerView addressControllerView = (AddressControllerView) findViewById(R.id.mailReadBccAddressView);
        addressControllerView.setAddressList(this.mailSN, addressList);
    }

    @Override
    public void onClick(View view) {
        // Any ImageButton reporting here is treated as a contact-add button whose tag must be an
        // AddressControllerType.
        if (view instanceof ImageButton) {
            onChildClickListener.onContactAddClick((AddressControllerType) view.getTag());
        } else if (view.getId() == R.id.mailReadFromAddressExpandLayout || view.getId() == R.id.mailReadToAddressExpandLayout || view.getId() == R.id.mailReadFromAddressLayout || view.getId() == R.id.mailReadToAddressLayout) {
            // Sent-to-me headers don't expand.
            if (layoutType != AddressControllerLayoutType.SENT_TO_ME) {
                // Records a header click statistic before toggling.
                CommonServiceProvider.getStatsService().sendNclicks("wtm.header");

                // In read mode the layout doesn't toggle itself; it posts an event asking for the
                // inverted state. In other modes it toggles in place.
                if (layoutType.isRead()) {
                    UIEventDispatcher.getInstance().post(new MailReadPageEvent.ExpandHeaderView(!isExpand));
                } else {
                    toggleExpandAddressView(!isExpand);
                }
            }
        }
    }

    /**
     * Stores the state first, so a later header click inverts the value applied here.
     */
    public void toggleExpandAddressView(boolean isExpand) {
        this.isExpand = isExpand;
        int visibility = isExpand ? View.VISIBLE : View.GONE;

        // In read mode the To row is shown or hidden only when it has addresses, and the From
        // toggle mirrors the state. Elsewhere the To toggle mirrors it.
        if (layoutType.isRead()) {
            if (Utils.isNotEmpty(getToList())) {
                findViewById(AddressControllerType.TO.getLayoutId()).setVisibility(visibility);
            }

            ToggleButton fromAddressToggleButton = (ToggleButton) findViewById(R.id.mailReadFromAddressExpandToggleBtn);
            fromAddressToggleButton.setChecked(isExpand);
        } else {
            ToggleButton toAddressToggleButton = (ToggleButton) findViewById(R.id.mailReadToAddressExpandToggleBtn);
            toAddressToggleButton.setChecked(isExpand);
        }

        // Cc and Bcc follow the state when they have addresses. Outside read mode they follow it
        // even when empty.
        if (Utils.isNotEmpty(getCcList()) || layoutType.isNotRead()) {
            findViewById(AddressControllerType.CC.getLayoutId()).setVisibility(visibility);
        }

        if (Utils.isNotEmpty(getBccList()) || layoutType.isNotRead()) {
            findViewById(AddressControllerType.BCC.getLayoutId()).setVisibility(visibility);
        }

        // The domain sender row is toggled only outside read mode, and only when the last loaded
        // account has it in use.
        if (layoutType.isNotRead() && AccountServiceProvider.getAccountService().loadLastAccount().isIdomainInUse()) {
            findViewById(R.id.mailWriteDomainSenderLayout).setVisibility(visibility);
        }

        // Fires on every call, including the one made from init, so the listener must already be
        // set.
        onChildClickListener.onExpandClick(isExpand);
    }

    /**
     * Handles only drags whose local state is a DragEventModel from an AddressControllerView.
     * Returning false for other drags declines them.
     */
    @Override
    public boolean onDrag(View view, DragEvent event) {
        if (event.getLocalState() instanceof AddressControllerView.DragEventModel) {
            AddressControllerView.DragEventModel dragEventModel = (AddressControllerView.DragEventModel) event.getLocalState();
            if (dragEventModel.getSrcView() instanceof AddressControllerView) {
                AddressControllerView srcAddressControllerView = dragEventModel.getSrcView();
                Address address = dragEventModel.getSrcAddress();

                AddressControllerView dstAddressControllerView = null;
                // The target is the row itself or a direct child of a row. Over any other view the
                // method returns true so the drag keeps being delivered.
                if (view instanceof AddressControllerView) {
                    dstAddressControllerView = (AddressControllerView) view;
                } else {
                    if (view.getParent() instanceof AddressControllerView) {
                        dstAddressControllerView = (AddressControllerView) view.getParent();
                    } else {
                        return true; // 드래그 진행
                    }
                }

                // A drop on a different row moves the address. A drop on the source row only
                // clears the row's selection.
                if (event.getAction() == DragEvent.ACTION_DROP) {
                    if (dstAddressControllerView == null || dstAddressControllerView == srcAddressControllerView) {
                        srcAddressControllerView.cancelSelectedState();
                    } else {
                        srcAddressControllerView.removeAddress(address);
                        dstAddressControllerView.addAddress(address);
                    }
                } else if(event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
                    srcAddressControllerView.cancelSelectedState();
                }

                return true;
            }
        }

        return false;
    }

    /**
     * tagObject must be an AddressControllerType. Results are applied only while that row's input
     * still has focus, so results arriving after the user has left the row are dropped.
     */
    public void setSearchedList(Object tagObject, String tag, List<Address> convertModelToAddresses) {
        AddressControllerType controllerType = (AddressControllerType) tagObject;
        AddressControllerView currentViewGroup = (AddressControllerView) findViewById(controllerType.getViewId());
        if (currentViewGroup.isEditFocused()) {
            currentViewGroup.setSearchedList(tag, convertModelToAddresses);
        }
    }

    public void setOnChildEventListener(OnChildEventListener onChildClickListener) {
        this.onChildClickListener = onChildClickListener;
    }

    public void setWriteMe(boolean isWriteToMe) {
        ToggleButton writeMeBtn = (ToggleButton) findViewById(R.id.writeToMeButton);
        // The write-to-me button may be missing from the layout, in which case nothing happens.
        if (writeMeBtn != null) {
            writeMeBtn.setChecked(isWriteToMe);
        }
    }

    public void notifyLayoutDataChanged() {
    }

    /**
     * Searches From, To, Cc and Bcc in that order for an exact address match and refreshes only
     * the first row that contains it. If the same address is in two rows, only the earlier row is
     * refreshed.
     */
    public void notifyLayoutDataChanged(String address) {
        for (Address model : getFromList()) {
            if (model.getAddress().equals(address)) {
                AddressControllerView toViewGroup = (AddressControllerView) findViewById(AddressControllerType.FROM.getViewId());
                toViewGroup.notifyDataChanged();
                return;
            }
        }
        for (Address model : getToList()) {
            if (model.getAddress().equals(address)) {
                AddressControllerView toViewGroup = (AddressControllerView) findViewById(AddressControllerType.TO.getViewId());
                toViewGroup.notifyDataChanged();
                return;
            }
        }
        for (Address model : getCcList()) {
            if (model.getAddress().equals(address)) {
                AddressControllerView ccViewGroup = (AddressControllerView) findViewById(AddressControllerType.CC.getViewId());
                ccViewGroup.notifyDataChanged();
                return;
            }
        }
        for (Address model : getBccList()) {
            if (model.getAddress().equals(address)) {
                AddressControllerView bccViewGroup = (AddressControllerView) findViewById(AddressControllerType.BCC.getViewId());
                bccViewGroup.notifyDataChanged();
                return;
            }
        }
    }

    /**
     * Returns true if any row that exists in the layout holds at least one address and reports an
     * invalid one. Missing or empty rows count as complete.
     */
    public boolean existNotCompleteAddress() {
        AddressControllerView fromAddressControllerView = (AddressControllerView) findViewById(AddressControllerType.FROM.getViewId());
        AddressControllerView toAddressControllerView = (AddressControllerView) findViewById(AddressControllerType.TO.getViewId());
        AddressControllerView ccAddressControllerView = (AddressControllerView) findViewById(AddressControllerType.CC.getViewId());
        AddressControllerView bccAddressControllerView = (AddressControllerView) findViewById(AddressControllerType.BCC.getViewId());

        return (fromAddressControllerView != null && fromAddressControllerView.getAddressCount() != 0 && fromAddressControllerView.hasInvalidAddress()) ||
                (toAddressControllerView != null && toAddressControllerView.getAddressCount() != 0 && toAddressControllerView.hasInvalidAddress()) ||
                (ccAddressControllerView != null && ccAddressControllerView.getAddressCount() != 0 && ccAddressControllerView.hasInvalidAddress()) ||
                (bccAddressControllerView != null && bccAddressControllerView.getAddressCount() != 0 && bccAddressControllerView.hasInvalidAddress());
    }

    public void setCursorPosition(AddressControllerType controllerType) {
        AddressControllerView addressControllerView = (AddressControllerView) findViewById(controllerType.getViewId());
        addressControllerView.setKeyboardFocus();
    }

    /**
     * Adds to the row's addresses through the row's own method rather than replacing them.
     */
    public void updateAddressList(AddressControllerType controllerType, List<Address> addressList) {
        AddressControllerView addressControllerView = (AddressControllerView) findViewById(controllerType.getViewId());
        addressControllerView.addAddresList(addressList);
    }

    /**
     * Uses this view's window token, so it works only while the layout is attached to a window.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) ContextProvider.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }
}
