/*
 * Adapter for the address auto-complete dropdown. It shows a list set from outside through
 * setAddressList and never filters that list itself. setSearchString turns the typed words into a
 * case-insensitive alternation pattern, and highlight uses it to color the matches in each row's
 * name and email. Each row is filled according to the app type and the address type.
 */
package com.nhn.pwe.android.mail.core.common.front;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.Configuration;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.utils.Utils;
import com.nhn.pwe.android.mail.core.profile.model.ContactProfile;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class AddressControllerAutoAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private Configuration.AppType appType;

    /**
     * Starts as an empty list so getCount returns 0 before setAddressList is called.
     */
    private List<Address> addressList = Collections.emptyList();

    private String searchKeyword;
    /**
     * A null pattern means highlight adds no spans.
     */
    private Pattern searchPattern = null;

    private int searchStringHighlightColor;

    // 필터링은 하지 않음. 목록은 setAddressList()로 외부에서 설정됨
    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Returns no results, and publishResults is empty, so the Filter never changes
            // addressList.
            return null;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        }
    };

    public AddressControllerAutoAdapter(Context context, Configuration.AppType appType) {
        this.context = context;
        this.appType = appType;

        Resources res = context.getResources();
        // The same color is applied to an executive's job title in getView.
        searchStringHighlightColor = res.getColor(R.color.addressExclutiveNormal);
    }

    public void setSearchString(String searchString) {
        this.searchKeyword = searchString;
        // The keyword is stored first because makePattern may overwrite it with "" when no usable
        // word remains.
        this.searchPattern = makePattern(searchString);
    }

    public String getSearchKeyword() {
        return this.searchKeyword;
    }

    public List<Address> getAddressList() {
        return this.addressList;
    }

    /**
     * Splits on single spaces and trims each piece. It escapes regex special characters and joins
     * the non-empty words, each prefixed with "(?i)", with "|". For example, "kim lee" becomes
     * "(?i)kim|(?i)lee".
     */
    private Pattern makePattern(String searchString) {
        Pattern retPattern = null;
        if (StringUtils.isEmpty(searchString)) {
            this.searchKeyword = "";
        } else {
            String[] splittedStrings = searchString.split(" ");
            // Input made only of spaces, such as " ", splits to an empty array because split drops
            // trailing empty strings.
            if (ArrayUtils.isEmpty(splittedStrings)) {
                this.searchKeyword = "";
            } else {
                StringBuilder searchStringBuffer = new StringBuilder();
                for (int i = 0; i < splittedStrings.length; i++) {
                    String keyString = splittedStrings[i].trim();
                    String escapedKeyString = Utils.escapeRegularExpressionSpecialChrs(keyString);
                    if (!StringUtils.isEmpty(keyString)) {
                        // "(?i)"는 대소문자 구분하지 않겠다는 의미
                        searchStringBuffer.append("(?i)");
                        searchStringBuffer.append(escapedKeyString);

                        // A blank middle piece, as in "kim  lee", adds nothing, so the result is
                        // still "(?i)kim|(?i)lee".
                        if (i < (splittedStrings.length - 1)) {
                            searchStringBuffer.append("|");
                        }
                    }
                }

                // The input is reused to hold the built pattern text, which is empty when every
                // piece was blank.
                searchString = searchStringBuffer.toString();
                if (StringUtils.isEmpty(searchString)) {
                    this.searchKeyword = "";
                } else {
                    try {
                        // If compilation throws, the exception is ignored and null is returned, so
                        // highlighting is turned off.
                        retPattern = Pattern.compile(searchString);
                    } catch (Exception e) {
                    }
                }
            }
        }
        return retPattern;
    }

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
        // A new row and holder are made on every call and convertView is not reused, so
        // initTextView only needs to reset the texts.
        View rowView = View.inflate(this.context, R.layout.mail_write_auto_complete_layout, null);
        AddressViewHolder addressViewHolder = new AddressViewHolder(rowView);
        rowView.setTag(addressViewHolder);

        initTextView(addressViewHolder);

        Address address = addressList.get(position);

        String name;
        if (StringUtils.isEmpty(address.getName())) {
            // An address with an empty name shows the no-name label, which is highlighted like any
            // name.
            name = context.getString(R.string.write_no_name_label);
        } else {
            name = address.getName();
        }

        addressViewHolder.nameTextView.setText(highlight(name));
        addressViewHolder.emailTextView.setText(highlight(address.getAddress()));
        // Apps other than Naver_APP color an executive's job title and fill in details through
        // setAddressData. Naver_APP only labels device contacts.
        if (appType != Configuration.AppType.Naver_APP) {
            if (address.isExecutive()) {
                addressViewHolder.jobTitleTextView.setTextColor(context.getResources().getColor(R.color.addressExclutiveNormal));
            }
            setAddressData(addressViewHolder, address);
        } else {
            if (address.getAddressType() == Address.DEVICE_CONTACT) {
                addressViewHolder.userInfoData.setText(context.getResources().getString(R.string.write_mobile_contact_label));
            }
        }
        // The VIP label is always set to visible or gone, so it never keeps an earlier state.
        addressViewHolder.vipTextView.setVisibility(address.isVip() ? View.VISIBLE : View.GONE);
        return rowView;
    }

    /**
     * Clears only the texts; visibility and colors keep their inflated defaults.
     */
    private void initTextView(AddressViewHolder addressViewHolder) {
        addressViewHolder.nameTextView.setText("");
        addressViewHolder.vipTextView.setText("");
        addressViewHolder.jobTitleTextView.setText("");
        addressViewHolder.userInfoData.setText("");
        addressViewHolder.emailTextView.setText("");
    }

    private void setAddressData(AddressViewHolder addressViewHolder, Address address) {
        // Hidden first and shown only when a job title is present.
        addressViewHolder.jobTitleTextView.setVisibility(View.GONE);

        if (address.getAddressType() == Address.DEVICE_CONTACT) {
            addressViewHolder.userInfoData.setText(context.getResources().getString(R.string.write_mobile_contact_label));

        } else if (address.getAddressType() == Address.COMMON_CONTACT) {
            // COMMON_CONTACT addresses must be ContactProfile instances, or this cast throws
            // ClassCastException.
            ContactProfile contactProfile = (ContactProfile) address;
            StringBuilder userInfoDataString = new StringBuilder();

            if (!StringUtils.isEmpty(contactProfile.getJobTitle())) {
                addressViewHolder.jobTitleTextView.setVisibility(View.VISIBLE);
                addressViewHolder.jobTitleTextView.setText(address.getJobTitle());
            }

            if (!StringUtils.isEmpty(contactProfile.getDepartment())) {
                // Department and company each get a trailing space before the address book label,
                // giving for example "Dev Acme " plus the label.
                userInfoDataString.append(contactProfile.getDepartment()).append(" ");
            }

            if (!StringUtils.isEmpty(contactProfile.getCompany())) {
                userInfoDataString.append(contactProfile.getCompany()).append(" ");
            }

            userInfoDataString.append(context.getResources().getString(R.string.public_addressbook));
            addressViewHolder.userInfoData.setText(userInfoDataString.toString());

        } else {
            if (!StringUtils.isEmpty(address.getJobTitle())) {
                addressViewHolder.jobTitleTextView.setVisibility(View.VISIBLE);
                addressViewHolder.jobTitleTextView.setText(address.getJobTitle());
            }

            addressViewHolder.userInfoData.setVisibility(View.VISIBLE);
            // Other address types show their department, which may be empty.
            addressViewHolder.userInfoData.setText(address.getDepartment());
        }
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public void setAddressList(List<Address> addressList) {
        // The caller's list is stored as given and must not be null, since getCount calls size on
        // it.
        this.addressList = addressList;
        notifyDataSetChanged();
    }

    /**
     * Colors every match of the current pattern. With "(?i)kim|(?i)lee", "Kim Lee" gets spans at
     * 0–3 and 4–7. A null or empty string returns "".
     */
    public CharSequence highlight(String string) {
        CharSequence result;
        if (StringUtils.isEmpty(string)) {
            result = "";
        } else {
            SpannableString spannable = new SpannableString(string);
            result = spannable;
            if (this.searchPattern != null) {
                Matcher matcher = this.searchPattern.matcher(string);

                while (matcher.find()) {
                    spannable.setSpan(new ForegroundColorSpan(searchStringHighlightColor), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return result;
    }

    /**
     * Holds the row's text views; getView stores it as the row's tag.
     */
    static class AddressViewHolder {
        private TextView nameTextView;
        private TextView vipTextView;
        private TextView jobTitleTextView;
        private TextView userInfoData;
        private TextView emailTextView;

        public AddressViewHolder(View rootView) {
            nameTextView = (TextView) rootView.findViewById(R.id.mailWriteAutoItemNameTextView);
            vipTextView = (TextView) rootView.findViewById(R.id.mailWriteAutoItemVipImageView);
            jobTitleTextView = (TextView) rootView.findViewById(R.id.mailWriteAutoItemJobTitle);
            userInfoData = (TextView) rootView.findViewById(R.id.mailWriteAutoItemUserInfo);
            emailTextView = (TextView) rootView.findViewById(R.id.mailWriteAutoItemEmailTextView);
        }
    }
}
