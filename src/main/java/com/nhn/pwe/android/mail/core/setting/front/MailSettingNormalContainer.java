package com.nhn.pwe.android.mail.core.setting.front;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.CommonPickerType;
import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.common.front.picker.file.FilePickerScheme;
import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.passcode.PasscodeFragmentV4;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * General settings, as a list: rows that open the first screen, signature and external mail
 * screens, switches for fitting mail to the screen width and for the passcode lock, and the folder
 * attachments are downloaded to.
 *
 * @see MailSettingMode#SETTING_NORMAL
 */
public class MailSettingNormalContainer extends MailSettingBaseContainer implements AdapterView.OnItemClickListener {

    private static final int REQUEST_CODE_DOWNLOAD_PATH_PICKER = 10004;

    private enum SettingItem {
        FIRST_SCREEN(R.string.settings_first_screen_config),
        SIGNATURE(R.string.settings_signature_config),
        EXTERNAL_MAIL(R.string.settings_external_mail),
        SCREEN_WIDTH_FIT(R.string.settings_screen_width_fit),
        PASSCODE(R.string.settings_passcode_enter),
        PASSCODE_CHANGE(R.string.settings_passcode_change),
        DOWNLOAD_PATH(R.string.settings_attach_download_path);

        private final int titleResId;

        SettingItem(int titleResId) {
            this.titleResId = titleResId;
        }
    }

    private final List<SettingItem> settingItemList = new ArrayList<SettingItem>();
    private SettingListAdapter adapter;

    @Override
    protected View onCreateContainerView(LayoutInflater inflater, ViewGroup contentViewContainer) {
        return inflater.inflate(R.layout.mail_setting_normal_sub_layout, contentViewContainer);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        ListView listView = (ListView) findViewById(R.id.mailSettingNormalSubListView);
        adapter = new SettingListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        refreshSettingItems();
    }

    @Override
    protected int getTitleStringResourceId() {
        return R.string.settings_normal;
    }

    @Override
    protected MailSettingMode getMode() {
        return MailSettingMode.SETTING_NORMAL;
    }

    @Override
    public void onHiddenStatusChanged(boolean hidden) {
        super.onHiddenStatusChanged(hidden);
        if (!hidden) {
            refreshSettingItems();
        }
    }

    @Override
    public void onPasscodeDataChanged() {
        refreshSettingItems();
    }

    /**
     * External mail is listed only for accounts that use it, and changing the passcode only while
     * the passcode lock is on.
     */
    private void refreshSettingItems() {
        settingItemList.clear();
        settingItemList.add(SettingItem.FIRST_SCREEN);
        settingItemList.add(SettingItem.SIGNATURE);
        if (AccountServiceProvider.getAccountService().getAccount().isExternalPop3Use()) {
            settingItemList.add(SettingItem.EXTERNAL_MAIL);
        }
        settingItemList.add(SettingItem.SCREEN_WIDTH_FIT);
        settingItemList.add(SettingItem.PASSCODE);
        if (ContextProvider.getGlobalPreferences().isPasscodeEnabled()) {
            settingItemList.add(SettingItem.PASSCODE_CHANGE);
        }
        settingItemList.add(SettingItem.DOWNLOAD_PATH);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        boolean isWideScreen = UIUtils.isWideScreen(getBoundActivity().getResources());
        switch (settingItemList.get(position)) {
            case FIRST_SCREEN:
                postEvent(new FragmentsEvent.OpenSettingFragmentEvent(MailSettingMode.SETTING_NORMAL_FIRSTSCREEN, isWideScreen));
                break;
            case SIGNATURE:
                postEvent(new FragmentsEvent.OpenSettingFragmentEvent(MailSettingMode.SETTING_NORMAL_SIGN, isWideScreen));
                break;
            case EXTERNAL_MAIL:
                postEvent(new FragmentsEvent.OpenSettingFragmentEvent(MailSettingMode.SETTING_NORMAL_EXTERNAL, isWideScreen));
                break;
            case SCREEN_WIDTH_FIT:
                Account account = AccountServiceProvider.getAccountService().getAccount();
                account.setScreenWidthFit(!account.isScreenWidthFit());
                AccountServiceProvider.getAccountService().saveAccount();
                adapter.notifyDataSetChanged();
                break;
            case PASSCODE:
                // The switch changes when the passcode screen reports the change, through
                // onPasscodeDataChanged.
                if (ContextProvider.getGlobalPreferences().isPasscodeEnabled()) {
                    PasscodeFragmentV4.createDisableFragment().show(getFragmentManager(), PasscodeFragmentV4.TAG_MANAGE);
                } else {
                    PasscodeFragmentV4.createEnableFragment().show(getFragmentManager(), PasscodeFragmentV4.TAG_MANAGE);
                }
                break;
            case PASSCODE_CHANGE:
                PasscodeFragmentV4.createChangeFragment().show(getFragmentManager(), PasscodeFragmentV4.TAG_MANAGE);
                break;
            case DOWNLOAD_PATH:
                openCommonPickerForResult(CommonPickerType.TYPE_FILE, REQUEST_CODE_DOWNLOAD_PATH_PICKER,
                        FilePickerScheme.FilePickerArgumentBuilder.create()
                                .setType(FilePickerScheme.FilePickerType.TYPE_DIRECTORY)
                                .setTitleResId(R.string.settings_attach_download_path)
                                .setDefaultOpenPath(ContextProvider.getGlobalPreferences().getAttachDownloadPath())
                                .build());
                break;
        }
    }

    @Override
    public void onCommonPickerResult(int requestCode, int resultCode, Intent resultData) {
        super.onCommonPickerResult(requestCode, resultCode, resultData);
        // The picker answers 0 with the folder it shows.
        if (requestCode == REQUEST_CODE_DOWNLOAD_PATH_PICKER && resultCode == 0 && resultData != null) {
            String downloadPath = resultData.getStringExtra(FilePickerScheme.Response.KEY_SELECTED_SINGLE_PATH);
            if (StringUtils.isNotEmpty(downloadPath)) {
                ContextProvider.getGlobalPreferences().changeAttachDownloadPath(downloadPath);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private class SettingListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return settingItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return settingItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = View.inflate(getActivityContext(), R.layout.mail_setting_normal_firstscreen_item_layout, null);
            }
            TextView titleView = (TextView) view.findViewById(R.id.mailSettingNormalFirstScreenItemTextView);
            RadioButton switchView = (RadioButton) view.findViewById(R.id.mailSettingNormalFirstScreenItemRadioButton);

            SettingItem settingItem = settingItemList.get(position);
            String title = getString(settingItem.titleResId);
            if (settingItem == SettingItem.DOWNLOAD_PATH) {
                title = title + "\n" + ContextProvider.getGlobalPreferences().getAttachDownloadPath();
            }
            titleView.setText(title);

            // Switch rows show a check box; the other rows open a screen and show none.
            if (settingItem == SettingItem.SCREEN_WIDTH_FIT || settingItem == SettingItem.PASSCODE) {
                Drawable checkBox = getResources().getDrawable(R.drawable.mail_setting_checkbox_selector);
                switchView.setButtonDrawable(checkBox);
                switchView.setChecked(settingItem == SettingItem.SCREEN_WIDTH_FIT
                        ? AccountServiceProvider.getAccountService().getAccount().isScreenWidthFit()
                        : ContextProvider.getGlobalPreferences().isPasscodeEnabled());
                switchView.setVisibility(View.VISIBLE);
            } else {
                switchView.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
