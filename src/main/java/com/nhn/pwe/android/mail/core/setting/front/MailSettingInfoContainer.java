/*
 * Builds the program-info settings page: it shows the installed version name, offers an update
 * button only when an announced newer version with a download link is stored in preferences, and
 * sets up external link and license buttons plus a logo chosen by app type. Setup runs once from
 * onViewCreated through initInfo, which also caches the announced link in forceURL for onClick to
 * use later. Clicking the license button starts ShowLicenseTask, which reads the bundled license
 * text off the UI thread and then shows it in a dialog.
 */
package com.nhn.pwe.android.mail.core.setting.front;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.service.login.CommonServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.stats.StatsService;
import com.nhn.pwe.android.mail.core.common.utils.IntentUtils;
import com.nhn.pwe.android.mail.core.common.utils.PackageUtils;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MailSettingInfoContainer extends MailSettingBaseContainer implements View.OnClickListener {
    private StatsService statsService = CommonServiceProvider.getStatsService();
    /**
     * Announced download link read in initInfo; null when none is stored, which keeps the update
     * button hidden and makes its click do nothing beyond sending the stat.
     */
    private String forceURL = null;
    
    @Override
    protected View onCreateContainerView(LayoutInflater inflater, ViewGroup contentViewContainer) {
        return inflater.inflate(R.layout.mail_setting_info_layout, contentViewContainer);
    }
    
    @Override
    public void onViewCreated() {
        super.onViewCreated();

        initInfo();
    }

    @Override
    protected int getTitleStringResourceId() {
        return R.string.settings_program_info;
    }
    
    @Override
    protected MailSettingMode getMode() {
        return MailSettingMode.SETTING_INFO;
    }
    
    private void initInfo() {
        // Reads the same notice preferences file that MailSettingMainContainer.isNewVersion reads;
        // mode 0 is Context.MODE_PRIVATE.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName() + ".pref_key_notices",
                0);

        int newVersionCode = 0;
        if (pref != null) {
            // The announced version code is stored as a decimal string; the "0" default means no
            // announcement, so the update check below fails for any installed code of 0 or more.
            newVersionCode = Integer.parseInt(pref.getString("version", "0"));
            pref.getString("versionName", "");
            forceURL = pref.getString("linkURL", null);
        }

        String appVersion = PackageUtils.getCurrentVersionName(getApplicationContext());

        Button updateLatestButton = (Button) findViewById(R.id.mailSettingInfoLatestVersionButton);
        TextView updateLatestTextView = (TextView) findViewById(R.id.mailSettingInfoNewVersionTextView);
        TextView versinLabelTextView = (TextView) findViewById(R.id.mailSettingInfoVersionTextView);
        TextView versinInfoTextView = (TextView) findViewById(R.id.mailSettingInfoNowVersionTextView);

        // Show the update button only when a newer version with a link has been announced
        if (forceURL != null && PackageUtils.getCurrentVersionCode(getApplicationContext()) < newVersionCode) {
            // Example: installed code 30, stored "31" and a link present swaps the text for the
            // button; stored "31" with no link, or stored "30", takes the else branch instead.
            updateLatestTextView.setVisibility(View.GONE);

            updateLatestButton.setVisibility(View.VISIBLE);
            updateLatestButton.setText(getString(R.string.settings_program_info_update));
            updateLatestButton.setTextColor(getResources().getColor(R.color.stickerButtonTextColor));
            versinLabelTextView.setTextColor(getResources().getColor(R.color.gray_33));
            versinInfoTextView.setTextColor(getResources().getColor(R.color.gray_33));
        } else {
            updateLatestTextView.setVisibility(View.VISIBLE);
            updateLatestButton.setVisibility(View.GONE);
        }

        // The listener is set even when the button is hidden, so onClick still checks forceURL
        // before opening anything.
        updateLatestButton.setOnClickListener(this);
        versinInfoTextView.setText(appVersion);
        
        Button jumpweb = (Button)findViewById(R.id.mailSettingInfoJumpWebButton);
        jumpweb.setOnClickListener(this);
        Button jumpapps = (Button)findViewById(R.id.mailSettingInfoJumpAppButton);
        jumpapps.setOnClickListener(this);
        Button privacyPolicy = (Button)findViewById(R.id.mailSettingInfoPrivacyButton);
        privacyPolicy.setOnClickListener(this);

        // Non-Naver app types hide all three external link buttons, so their click branches are
        // reached only in the Naver app type.
        if (!ContextProvider.getApplication().getConfiguration().getAppType().isNaver()) {
            jumpweb.setVisibility(View.GONE);
            jumpapps.setVisibility(View.GONE);
            privacyPolicy.setVisibility(View.GONE);
        }
        
        Button license = (Button)findViewById(R.id.mailSettingInfoLicenseButton);
        license.setOnClickListener(this);

        ImageView imgView = (ImageView)findViewById(R.id.mailSettingInfoLogoImageView);

        // The logo follows the app type in the order Naver, NCS, Works; a type matching none keeps
        // whatever image the layout sets, and only Works hides the second logo text.
        if (ContextProvider.getApplication().getConfiguration().getAppType().isNaver()) {
            imgView.setImageResource(R.drawable.settings_logo_naver);
        } else if (ContextProvider.getConfiguration().getAppType().isNCS()){
            imgView.setImageResource(R.drawable.settings_logo_ncs);
        } else if (ContextProvider.getConfiguration().getAppType().isWorks()){
            imgView.setImageResource(R.drawable.settings_logo_works);
            findViewById(R.id.mailSettingInfoSecondLogoTextView).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.mailSettingInfoLicenseButton){
            // Reading the raw license resource happens in an AsyncTask, and the dialog appears
            // when it completes.
            new ShowLicenseTask().execute();
        } else if (v.getId() == R.id.mailSettingInfoLatestVersionButton) {
            statsService.sendNclicks("set_prm.update");

            if (forceURL != null) {
                IntentUtils.openWebBrowser(forceURL, true);
            }
        } else if (v.getId() == R.id.mailSettingInfoJumpAppButton) {
            helpWebOpen(getString(R.string.naver_app_url));
        } else if (v.getId() == R.id.mailSettingInfoJumpWebButton) {
            helpWebOpen(getString(R.string.naver_url));
        } else if (v.getId() == R.id.mailSettingInfoPrivacyButton) {
            helpWebOpen(getString(R.string.naver_privacy_policy_url));
        }
    }

    /**
     * Loads the license text on a background thread, then builds the dialog on the bound activity
     * once the UI thread receives the result.
     */
    private class ShowLicenseTask extends AsyncTask<Void, Void, String>{
        
        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            InputStream is = getResources().openRawResource(R.raw.license);
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            try {
                while (true) {
                    // Reads one byte at a time; 0xFFFFFFFF is the int -1 that InputStream.read
                    // returns at end of stream, which ends the loop.
                    int ch = is.read();

                    if (ch!= 0xFFFFFFFF) {
                        os.write((char)ch);
                    } else {
                        // The bytes are decoded with the platform default charset only after the
                        // whole stream is read, so an IOException midway leaves result null.
                        result = os.toString();
                        break;
                    }
                }
                is.close();
            } catch (IOException e) {
                return result;
            }
            return result;
        }

        
        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread; a null result from a failed read leaves the text view empty.
            View licenseView = inflate(R.layout.mail_setting_info_license, null);
            TextView textView = (TextView)licenseView.findViewById(R.id.mail_setting_info_license_textView);
            textView.setText(result);
            AlertDialog.Builder builder = new AlertDialog.Builder(getBoundActivity());
            builder.setView(licenseView);
            builder.create().show();
            super.onPostExecute(result);
        }
        
    }
}
