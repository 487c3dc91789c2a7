/*
 * Shows the user's external mail accounts in a list under a guide header that cannot be selected.
 * onViewCreated builds the list and its adapter, then posts a LoadExternalMail event. The answer
 * arrives through onLoadedExternalMail, which refills the shared externalFolderInfoList in place
 * and tells the adapter to redraw. The adapter reads that same list on every call, so the list may
 * only change together with notifyDataSetChanged. Each row shows the address over the mailbox
 * name, with the last fetch time appended when one is given, and closed accounts use the paler
 * colour.
 */
package com.nhn.pwe.android.mail.core.setting.front;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.setting.model.MailSettingRemoteModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * External mail settings: the external (POP3) accounts loaded from the server, each with its
 * address, the mailbox its mail goes to and the time mail was last fetched. Closed accounts are
 * greyed out.
 *
 * @see MailSettingMode#SETTING_NORMAL_EXTERNAL
 */
public class MailSettingNormalExternalContainer extends MailSettingBaseContainer {

    /**
     * Final and shared with the adapter, so it is cleared and refilled in place; replacing it
     * would leave the adapter reading the old list.
     */
    private final List<MailSettingRemoteModel.ExternalFolderInfo> externalFolderInfoList =
            new ArrayList<MailSettingRemoteModel.ExternalFolderInfo>();
    /**
     * Set in onViewCreated; onLoadedExternalMail uses it, so a load result is only handled after
     * the view exists, which holds because the load is posted from onViewCreated.
     */
    private ExternalMailListAdapter adapter;

    @Override
    protected View onCreateContainerView(LayoutInflater inflater, ViewGroup contentViewContainer) {
        // With a root given, inflate attaches the layout to contentViewContainer and returns that
        // container, not the inflated layout's own root.
        return inflater.inflate(R.layout.mail_setting_normal_sub_layout, contentViewContainer);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        ListView listView = (ListView) findViewById(R.id.mailSettingNormalSubListView);
        // Inflated without a parent because the ListView adds it as a header and supplies the
        // layout parameters itself.
        View headerView = getLayoutInflater().inflate(R.layout.mail_setting_normal_sub_header_layout, null);
        ((TextView) headerView.findViewById(R.id.mailSettingNormalSubInfoTextView))
                .setText(R.string.settings_external_mail_guide);
        // Passing false for isSelectable keeps the guide from being clicked or highlighted; adding
        // it before setAdapter suits older platform versions, which reject headers added
        // afterwards.
        listView.addHeaderView(headerView, null, false);

        adapter = new ExternalMailListAdapter();
        listView.setAdapter(adapter);

        // The accounts arrive through onLoadedExternalMail.
        postEvent(new MailSettingEvent.LoadExternalMail(getMode()));
    }

    @Override
    protected int getTitleStringResourceId() {
        return R.string.settings_external_mail;
    }

    @Override
    protected MailSettingMode getMode() {
        return MailSettingMode.SETTING_NORMAL_EXTERNAL;
    }

    @Override
    public void onLoadedExternalMail(MailSettingRemoteModel.ExternalMailRemoteMail externalMail) {
        // Cleared first, so a null answer or a null account list empties the rows instead of
        // keeping the previous ones.
        externalFolderInfoList.clear();
        // For example, a null externalMail leaves the count at 0, and only the header shows.
        if (externalMail != null && externalMail.getExtPop3OptionList() != null) {
            externalFolderInfoList.addAll(externalMail.getExtPop3OptionList());
        }
        adapter.notifyDataSetChanged();
    }

    private class ExternalMailListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return externalFolderInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return externalFolderInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Hiding the radio button once at inflate time is enough, because recycled rows
                // already have it hidden.
                view = View.inflate(getActivityContext(), R.layout.mail_setting_normal_firstscreen_item_layout, null);
                view.findViewById(R.id.mailSettingNormalFirstScreenItemRadioButton).setVisibility(View.GONE);
            }
            // The ListView wraps this adapter for the header, so position here already excludes
            // the header row.
            MailSettingRemoteModel.ExternalFolderInfo externalFolderInfo = externalFolderInfoList.get(position);

            // For example "me@example.com" over "Example mail  2016.01.02 10:30".
            StringBuilder text = new StringBuilder(StringUtils.defaultString(externalFolderInfo.getAddress()))
                    .append("\n").append(StringUtils.defaultString(externalFolderInfo.getFolderName()));
            // A null address or folder name becomes an empty string, so the first line may be
            // blank; the time is appended only when it is non-empty, after two spaces.
            if (StringUtils.isNotEmpty(externalFolderInfo.getLastRetriveTime())) {
                text.append("  ").append(externalFolderInfo.getLastRetriveTime());
            }

            TextView textView = (TextView) view.findViewById(R.id.mailSettingNormalFirstScreenItemTextView);
            textView.setText(text);
            // Set on every call because a recycled row still carries the colour of the account it
            // showed before.
            textView.setTextColor(getResources().getColor(
                    externalFolderInfo.isClosed() ? R.color.textItemColor_7A : R.color.gray_33));
            return view;
        }
    }
}
