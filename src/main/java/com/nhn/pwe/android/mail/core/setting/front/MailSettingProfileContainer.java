/*
 * Drives the profile settings screen, which shows the account email, an editable sender name and a
 * profile thumbnail. The container posts bus events carrying the SETTING_PROFILE mode; the
 * presenter answers through onAccountLoaded and onProfileImageLoaded, which fill the views. The
 * save button is enabled only while the trimmed name is 1 to fromNameMaxLength characters long.
 * onSave also rejects names containing '<', '>' or a backslash before posting SetFromNameEvent.
 * Tapping the thumbnail opens the contacts app, or offers to install it, but only for one
 * configured app type.
 */
package com.nhn.pwe.android.mail.core.setting.front;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.pwe.android.common.util.PWEPackageUtil;
import com.nhn.pwe.android.mail.core.Configuration;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.front.CircleFramedDrawable;
import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.model.AppInfo;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.login.CommonServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.login.LoginEvent;
import com.nhn.pwe.android.mail.core.common.service.stats.StatsService;
import com.nhn.pwe.android.mail.core.common.utils.TextUtils;
import com.nhn.pwe.android.mail.core.provider.AppInfoProvider;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import org.apache.commons.lang3.StringUtils;

/**
 * Registers itself as the name field's TextWatcher so that onTextChanged can gate the save button.
 */
public class MailSettingProfileContainer extends MailSettingBaseContainer implements View.OnClickListener, TextWatcher {
    /**
     * Stays 0 until onViewCreated reads it from resources. While it is 0, onTextChanged would
     * disable save for any text.
     */
    private int fromNameMaxLength;
    private StatsService statsService = CommonServiceProvider.getStatsService();

    @Override
    protected View onCreateContainerView(LayoutInflater inflater, ViewGroup contentViewContainer) {
        return inflate(R.layout.mail_setting_profile_layout, contentViewContainer);
    }

    @Override
    protected MailSettingMode getMode() {
        return MailSettingMode.SETTING_PROFILE;
    }

    @Override
    protected int getTitleStringResourceId() {
        return R.string.mailbox_profile_setting_access;
    }

    @Override
    protected boolean isSaveButtonVisible() {
        return true;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        initClickListener();
        EditText editText = (EditText) findViewById(R.id.mailSettingProfileNameEditText);
        editText.addTextChangedListener(this);
        fromNameMaxLength = getResources().getInteger(R.integer.setting_fromName_max_lenght);
        ImageView mailSettingProfileImageSet = (ImageView)findViewById(R.id.mailSettingProfileImageSet);
        // For every other app type the image-set indicator is hidden; clicks on the thumbnail then
        // only record a stats event.
        if(ContextProvider.getApplication().getConfiguration().getAppType() != Configuration.AppType.Naver_APP){
            mailSettingProfileImageSet.setVisibility(View.GONE);
        }
    }

    /**
     * After state recovery the views are refilled from the account, just as onAccountLoaded does
     * on a fresh start.
     */
    @Override
    protected void onRecoverState(Bundle savedState) {
        super.onRecoverState(savedState);
        loadAccount();
    }

    /**
     * Trims the text before checking it; for example, "  abc  " becomes "abc", length 3, and
     * passes the checks. An empty or whitespace-only name returns false without posting anything.
     * Unsupported characters show a dialog and also return false. Only a valid name is posted, and
     * the presenter then saves it and sends it to the server.
     */
    @Override
    protected boolean onSave() {
        statsService.sendNclicks("set_prf.namesave");
        TextView editText = (TextView) findViewById(R.id.mailSettingProfileNameEditText);
        String fromName = StringUtils.trimToEmpty(editText.getText().toString());
        if (fromName.length() < 1)
            return false;
        else if (checkUnsupportNameChracter(fromName)) {
            showUnSupportedChracterDialog();
            return false;
        }
        postEvent(new MailSettingEvent.SetFromNameEvent(getMode(), fromName));
        return true;
    }

    @Override
    public void onAccountLoaded() {
        loadAccount();
    }

    /**
     * Fills the email, the sender name and the cursor position, then focuses the field and asks
     * for the soft keyboard. Last, it posts LoadProfileImage, which the presenter answers through
     * onProfileImageLoaded.
     */
    public void loadAccount() {
        Account account = AccountServiceProvider.getAccountService().getAccount();

        TextView accountTextView = (TextView) findViewById(R.id.mailSettingProfileAccountTextView);
        String email = TextUtils.emailDisplayConverter(account.getPrimaryEmail());
        accountTextView.setText(email);

        EditText nameEditText = (EditText) findViewById(R.id.mailSettingProfileNameEditText);

        // If no name is selected, the field keeps whatever text it already holds.
        if (account.getSelectedFromName() != null) {
            int maxLenght = getResources().getInteger(R.integer.setting_fromName_max_lenght);
            nameEditText.setText(account.getSelectedFromName());
            // The cursor is capped at the configured maximum; for example, a 30-character name
            // with a limit of 20 puts the cursor at 20.
            nameEditText.setSelection(Math.min(account.getSelectedFromName().length(),maxLenght));
        }
        EditText editText = (EditText) findViewById(R.id.mailSettingProfileNameEditText);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) ContextProvider.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        ImageView view = (ImageView) findViewById(R.id.mailSettingProfileImageView);
        postEvent(new MailSettingEvent.LoadProfileImage(getMode()));
    }

    private void initClickListener() {
        findViewById(R.id.mailSettingProfileAccountLayout).setOnClickListener(this);
        findViewById(R.id.mailSettingProfileNameDeleteImageView).setOnClickListener(this);
        findViewById(R.id.mailSettingProfileImageView).setOnClickListener(this);
    }

    /**
     * Each of the three clickable views records its own stats event. The delete icon empties the
     * field, which disables save through onTextChanged.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.mailSettingProfileNameDeleteImageView) {
            EditText editText = (EditText) findViewById(R.id.mailSettingProfileNameEditText);
            editText.setText("");
            statsService.sendNclicks("set_prf.namedel");
        } else if (viewId == R.id.mailSettingProfileAccountLayout) {
            postEvent(LoginEvent.LOGIN_INFO_OPEN_EVENT);
            statsService.sendNclicks("set_prf.login");
        } else if(viewId == R.id.mailSettingProfileImageView){
            statsService.sendNclicks("set_prf.photoedit");
            if(ContextProvider.getApplication().getConfiguration().getAppType() == Configuration.AppType.Naver_APP){
                final AppInfo appInfo = AppInfoProvider.getInstance().getContactInfo();
                // If the contacts app is installed, its launch intent is opened in a new task. If
                // not, a dialog offers to open its install URL, and "later" just dismisses it.
                if (PWEPackageUtil.isInstalled(getApplicationContext(), appInfo.getPackageName())) {
                    Intent intent = PWEPackageUtil.getLaunchIntentForPackage(getApplicationContext(), appInfo.getPackageName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    openActivity(intent);
                } else {
                    AlertDialog.Builder installAlert = new AlertDialog.Builder(getBoundActivity());
                    installAlert.setTitle(getString(R.string.banner_alert_title, appInfo.getAppName()));
                    installAlert.setMessage(getString(R.string.profile_thumbnail_edit_popup,
                            appInfo.getAppName()) + "\n\n" + getString(R.string.banner_alert_message, appInfo.getAppName()));
                    installAlert.setPositiveButton(R.string.banner_alert_install,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(appInfo.getInstallUrl()));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    openActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                    installAlert.setNegativeButton(R.string.banner_alert_later,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    installAlert.show();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A null bitmap leaves the current image unchanged.
     */
    @Override
    public void onProfileImageLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            ImageView profileView = (ImageView) findViewById(R.id.mailSettingProfileImageView);
            profileView.setImageDrawable(CircleFramedDrawable.createDrawable(getApplicationContext(), bitmap, 100));
        }
    }

    /**
     * Returns true if the name contains any of '<', '>' or '\'; for example, "a<b" is rejected and
     * "ab" is accepted.
     */
    private boolean checkUnsupportNameChracter(String name) {
        if (name.contains("<")) {
            return true;
        }
        if (name.contains(">")) {
            return true;
        }
        if (name.contains("\\")) {
            return true;
        }
        return false;
    }

    /**
     * The confirm button's listener is empty, so pressing it only closes the dialog through the
     * builder's default dismissal.
     */
    private void showUnSupportedChracterDialog() {
        AlertDialog.Builder wifiAlertDialog = new AlertDialog.Builder(getBoundActivity());
        wifiAlertDialog.setTitle(getResources().getString(R.string.popup_default_title))
                .setMessage(getResources().getString(R.string.settings_profile_invalid_name_popup))
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.popup_confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
        AlertDialog alert = wifiAlertDialog.create();
        alert.show();
    }

    /**
     * The keyboard is hidden before calling super, because the edit text's window token must still
     * be reachable.
     */
    @Override
    public void onViewDestroying() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.mailSettingProfileNameEditText)).getWindowToken(), 0);
        super.onViewDestroying();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Uses the trimmed length, so "   " counts as 0 and disables save, as does any name longer
     * than fromNameMaxLength.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int textLength = StringUtils.trimToEmpty(s.toString()).length();
        setSaveEnabled(textLength > 0 && textLength <= fromNameMaxLength);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


}
