/*
 * Builds a drawer panel that lists addresses. The constructor inflates the layout, binds the list
 * view and attaches an adapter that shows each Address as a name line with an optional address
 * line. Tapping a row whose address passes AddressControllerView.checkValidAddress closes the
 * drawer through the given listener and posts a profile dialog event. While the panel is shown, it
 * titles the action bar from the AddressControllerType's string and claims every option item.
 */
package com.nhn.pwe.android.mail.core.read.front;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.common.base.MailActionBar;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.front.AddressControllerType;
import com.nhn.pwe.android.mail.core.common.front.AddressControllerView;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.utils.TextUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MailReadMoreContainer implements MailReadDrawerInterface, AdapterView.OnItemClickListener {

    @InjectView(R.id.mailReadDrawerMoreListView)
    ListView addressListView;

    private String tag;
    private Context context;
    private View containerView;
    private List<Address> addressList;
    private int titleStringId;
    private MailActionBar actionBar;

    MailReadPageContainer.DrawerCloseListener drawerCloseListener;

    public MailReadMoreContainer(Context context, MailActionBar actionBar, AddressControllerType type,
            List<Address> addressList, MailReadPageContainer.DrawerCloseListener drawerCloseListener) {
        this.context = context;
        // The layout is inflated with no parent. ButterKnife.inject has to run on it before
        // addressListView is used below, or that field is still null.
        containerView = View.inflate(this.context, R.layout.mail_read_address_more_fragment_layout, null);
        ButterKnife.inject(this, containerView);
        this.addressList = addressList;

        // Only the type's string id is stored; the title text is looked up later, in
        // onCreateOptionMenu.
        titleStringId = type.getStringId();
        this.actionBar = actionBar;

        addressListView.setAdapter(new AddressListAdapter());
        addressListView.setOnItemClickListener(this);

        this.drawerCloseListener = drawerCloseListener;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void onCreateOptionMenu(android.view.Menu menu, MenuInflater inflater) {
        String title = context.getString(titleStringId);
        actionBar.setTitle(title);
    }

    @Override
    public void onPrepareOptionMenu(Menu menu) {

    }

    /**
     * Returning true reports every item as handled, even though no action is taken.
     */
    @Override
    public boolean onOptionItemSelected(MenuItem item) {
        return true;
    }

    @Override
    public void onDrawerOpened() {

    }

    @Override
    public void onDrawerClosed() {
    }

    @Override
    public View getContainerView() {
        return containerView;
    }

    /**
     * Reads addressList by index, so the row count and the items follow the list passed to the
     * constructor.
     */
    private class AddressListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return addressList.size();
        }

        @Override
        public Object getItem(int position) {
            return addressList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and only a null convertView inflates a new item layout, so
            // each branch below sets the address line's visibility explicitly.
            View container = convertView;
            if (container == null) {
                container = View.inflate(context, R.layout.mail_read_address_more_item_layout, null);
            }

            Address address = addressList.get(position);
            if (address != null) {
                TextView name = (TextView) container.findViewById(R.id.mailReadDrawerMoreItemTextView);
                TextView emailAddress = (TextView) container.findViewById(R.id.mailReadDrawerMoreItemAddressTextView);
                // For valid addresses, NEW_CONTACT shows only the address, a non-empty name shows
                // the HTML-stripped name above the address, and no name shows only the address.
                // Invalid addresses show both the name and the address.
                if (AddressControllerView.checkValidAddress(address)) {
                    if (address.getAddressType() == Address.NEW_CONTACT) {
                        name.setText(address.getAddress());
                        emailAddress.setVisibility(View.GONE);
                    } else if (StringUtils.isNotEmpty(address.getName())) {
                        name.setText(TextUtils.stripHtmlSpecialChrs(address.getName()));
                        emailAddress.setText(address.getAddress());
                        emailAddress.setVisibility(View.VISIBLE);
                    } else {
                        name.setText(address.getAddress());
                        emailAddress.setVisibility(View.GONE);
                    }
                } else {
                    name.setText(TextUtils.stripHtmlSpecialChrs(address.getName()));
                    emailAddress.setText(address.getAddress());
                    emailAddress.setVisibility(View.VISIBLE);
                }

                // VIP addresses use the actionBarUnreadCount color and all others use gray_33;
                // both branches set a color so a recycled row doesn't keep the previous one.
                if (address.isVip()) {
                    name.setTextColor(context.getResources().getColor(R.color.actionBarUnreadCount));
                } else {
                    name.setTextColor(context.getResources().getColor(R.color.gray_33));
                }
            }
            return container;
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Address address = addressList.get(position);
        // A tap on a row that fails checkValidAddress is ignored. For a valid row the drawer
        // closes first, then a ShowProfileDialogEvent is posted through the UIEventDispatcher
        // instance.
        if (AddressControllerView.checkValidAddress(address)) {
            drawerCloseListener.close();
            UIEventDispatcher.getInstance().post(new FragmentsEvent.ShowProfileDialogEvent(address, true));
        }
    }
}
