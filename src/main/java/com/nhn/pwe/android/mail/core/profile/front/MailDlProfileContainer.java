/*
 * Fills a dialog body with one address at the top and a scrollable list of DlProfile rows below
 * it. The owner first calls setAddress, setDlProfileList and setWriteOpenable. onViewCreated then
 * reads those values to fill the header, attach the list adapter and style the email row. When
 * write-opening is allowed, tapping the email row posts an event that opens a write screen for the
 * address and dismisses the dialog.
 */
package com.nhn.pwe.android.mail.core.profile.front;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.common.base.BaseDialogContainer;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.profile.model.DlProfile;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import java.util.ArrayList;

public class MailDlProfileContainer extends BaseDialogContainer {

    @InjectView(R.id.mailDlProfileInfoListView)
    MaxRowListView listView;
    @InjectView(R.id.mailDlProfileTopEmailTextView)
    TextView emailView;
    @InjectView(R.id.mailDlProfileTopNameTextView)
    TextView nameView;
    @InjectView(R.id.mailDlProfileTopEmailArrowImageView)
    ImageView emailArowView;

    private ArrayList<DlProfile> dlProfileList;
    private Address address;
    private Context context;
    private boolean writeOpenable = true;
    private static final float MAX_VISIBLE_ROW = 11.5f;

    public MailDlProfileContainer(Context context) {
        this.context = context;
    }

    @Override
    protected View onCreateContainerView(LayoutInflater inflater, ViewGroup contentViewContainer) {
        return inflater.inflate(R.layout.mail_dl_profile_dialog_layout, contentViewContainer);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // address must be set before the view is created, or this line throws.
        nameView.setText(address.getName());
        emailView.setText(address.getAddress());

        // The adapter reads the dlProfileList field on every call, so the list must be set and
        // non-null before this point.
        listView.setAdapter(new DlListAdapter());
        listView.setMaxVisibleRow(MAX_VISIBLE_ROW);
        setWriteOpenableAction(writeOpenable);
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setDlProfileList(ArrayList<DlProfile> dlProfileList) {
        this.dlProfileList = dlProfileList;
    }

    /**
     * onViewCreated applies this flag to the view once, so it must be set before then; clickEmail
     * reads the field again at click time.
     */
    public void setWriteOpenable(boolean writeOpenable) {
        this.writeOpenable = writeOpenable;
    }

    private void setWriteOpenableAction(boolean writeOpenable) {

        // The selector color state list gives the email text a pressed look when it can be tapped;
        // otherwise a plain color and a hidden arrow show that it does nothing.
        if (writeOpenable) {
            emailArowView.setVisibility(View.VISIBLE);
            emailView.setTextColor(getResources().getColorStateList(R.color.gray_33_selector));
        } else {
            emailArowView.setVisibility(View.GONE);
            emailView.setTextColor(getResources().getColor(R.color.gray_33));
        }
    }

    @OnClick(R.id.mailDlProfileTopEmailLayoutView)
    public void clickEmail() {
        // The click listener is attached either way, so with writeOpenable false a tap does
        // nothing.
        if (writeOpenable) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Restricting the ACTION_SEND intent to this app's own package keeps it from resolving
            // to other apps; it travels inside the event rather than being started here.
            intent.setPackage(ContextProvider.getContext().getPackageName());
            intent.putExtra("com.nhn.android.mail.intent.extra.address", address);
            // The event carries the bound fragment and the intent, and the dialog dismisses itself
            // right after posting it.
            postEvent(new FragmentsEvent.OpenWriteFragmentFromIntentEvent(getBoundFragment(), intent));
            dismiss();
        }
    }

    private class DlListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dlProfileList.size();
        }

        @Override
        public Object getItem(int i) {
            return dlProfileList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View convertView = view;

            // Recycled row views are reused and only a fresh row is inflated, but both child views
            // are looked up again for every row.
            if (convertView == null) {
                convertView = View.inflate(getActivityContext(),
                        R.layout.mail_dl_profile_dialog_item_layout, null);
            }

            DlProfile info = dlProfileList.get(i);

            TextView nameView = (TextView) convertView
                    .findViewById(R.id.mail_dl_profile_dialog_item_name_textview);
            TextView departement = (TextView) convertView
                    .findViewById(R.id.mail_dl_profile_dialog_item_department_textview);

            nameView.setText(info.getName());

            // Rows of TYPE_COMMON_ADDRESS show the public address book label instead of a
            // department.
            if (info.getTargetType() == DlProfile.TYPE_COMMON_ADDRESS) {
                departement.setText(context.getResources().getString(R.string.public_addressbook));
            } else {
                departement.setText(info.getDepartment());
            }

            return convertView;
        }
    }
}
