/*
 * Drives the top-level settings page: each of its five rows sends a click stat and then either
 * posts an event to open the matching settings page or opens a help URL. On creation it wires the
 * rows, hides the dev-mode token text, picks the info row icon from the stored announced version
 * code, and fills in the current account's name, email and profile image through loadAccount.
 * loadAccount runs again whenever the page becomes visible, and after a restored wide-screen
 * layout with an empty right pane it opens general settings there.
 */
package com.nhn.pwe.android.mail.core.setting.front;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.Configuration;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.FragmentContainerController;
import com.nhn.pwe.android.mail.core.activity.FragmentStackControllable;
import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.common.base.MailActionBar;
import com.nhn.pwe.android.mail.core.common.front.CircleFramedDrawable;
import com.nhn.pwe.android.mail.core.common.model.Account;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.login.CommonServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.stats.StatsService;
import com.nhn.pwe.android.mail.core.common.utils.PackageUtils;
import com.nhn.pwe.android.mail.core.common.utils.TextUtils;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import org.apache.commons.lang3.StringUtils;

public class MailSettingMainContainer extends MailSettingBaseContainer implements View.OnClickListener {
    private StatsService statsService = CommonServiceProvider.getStatsService();

    @Override
    protected View onCreateContainerView(LayoutInflater inflater, ViewGroup contentViewContainer) {
        return inflater.inflate(R.layout.mail_setting_main_layout, contentViewContainer);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        findViewById(R.id.mailSettingLoginLayout).setOnClickListener(this);
        findViewById(R.id.mailSettingNormalLayout).setOnClickListener(this);
        findViewById(R.id.mailSettingNotificationLayout).setOnClickListener(this);
        findViewById(R.id.mailSettingHelpLayout).setOnClickListener(this);
        findViewById(R.id.mailSettingInfoLayout).setOnClickListener(this);

        ((TextView) findViewById(R.id.mailSettingDevModeTokenInfo)).setVisibility(View.GONE);

        TextView infoTextView = (TextView) findViewById(R.id.mailSettingInfoTextView);
        
        Drawable drawablePosition;
        // isNewVersion is true when no newer code is announced, so an up-to-date install gets the
        // old selector and an outdated one the new selector.
        if (isNewVersion()) {
            drawablePosition = getResources().getDrawable(R.drawable.mail_setting_main_info_old_selector);
        } else {
            drawablePosition = getResources().getDrawable(R.drawable.mail_setting_main_info_new_selector);
        }
        
        // Wide screens put the icon left of the label, narrow screens above it.
        if (UIUtils.isWideScreen(getBoundFragment().getResources())) {
            
            infoTextView.setCompoundDrawablesWithIntrinsicBounds(drawablePosition, null, null, null);
        } else {
            infoTextView.setCompoundDrawablesWithIntrinsicBounds(null, drawablePosition, null, null);
        }

        loadAccount();
    }

    @Override
    public void onViewReady(boolean recovered) {
        super.onViewReady(recovered);
        // Only on a restore in wide-screen layout: if the right pane came back empty, general
        // settings fill it, passing true just as onClick passes its wide-screen flag.
        if (recovered && UIUtils.isWideScreen(getResources())) {
            if (FragmentContainerController.getRightFragment(getBoundActivity()) == null) {
                postEvent(new FragmentsEvent.OpenSettingFragmentEvent(MailSettingMode.SETTING_NORMAL, true));
            }
        }
    }

    @Override
    public void onHiddenStatusChanged(boolean hidden) {
        super.onHiddenStatusChanged(hidden);

        // Reloading on every reshow refreshes the name, email and profile image shown at the top.
        if (!hidden) {
            loadAccount();
        }
    }

    @Override
    public void onResetActionBar() {
        super.onResetActionBar();

        // Shows the up button in discard style and hides the compose button on this page.
        getActionBar().showHomeAsUpButton(MailActionBar.HomeAsUpStyle.STYLE_DISCARD);
        getActionBar().hideWriteButton();
    }

    @Override
    public boolean onActionHomeAsUpButtonClicked() {
        ((FragmentStackControllable) getBoundActivity()).backToPreviousAllFragment(getBoundFragment());
        // Returning true marks the press as handled after asking the activity to go back from this
        // fragment.
        return true;
    }

    @Override
    protected int getTitleStringResourceId() {
        return R.string.setting_setting_title;
    }

    @Override
    protected MailSettingMode getMode() {
        return MailSettingMode.SETTING_MAIN;
    }

    public void loadAccount() {
        // The returned account is read without a null check, so loadLastAccount must return one
        // here.
        Account account = AccountServiceProvider.getAccountService().loadLastAccount();

        // trimToNull turns a null or blank name into null, so "  " falls back to the no-name label
        // while " X " is shown as stored, spaces included.
        String s = StringUtils.trimToNull(account.getSelectedFromName()) != null ? account.getSelectedFromName()
                : getString(R.string.write_no_name_label);
        ((TextView) findViewById(R.id.mailSettingLoginNameTextView)).setText(s);
        ((TextView) findViewById(R.id.mailSettingLoginEmailTextView)).setText(TextUtils.emailDisplayConverter(account
                .getPrimaryEmail()));

        ImageView view = (ImageView) findViewById(R.id.mailSettingLoginImageView);
        // The profile image is requested by an event tagged with this page's mode rather than
        // loaded here.
        postEvent(new MailSettingEvent.LoadProfileImage(getMode()));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Computed once per click and passed as the second argument of each page-opening event.
        boolean isWideScreen = UIUtils.isWideScreen(getBoundActivity().getResources());
        if (viewId == R.id.mailSettingLoginLayout) {
            statsService.sendNclicks("set.profile");
            postEvent(new FragmentsEvent.OpenSettingFragmentEvent(MailSettingMode.SETTING_PROFILE, isWideScreen));
        } else if (viewId == R.id.mailSettingNormalLayout) {
            statsService.sendNclicks("set.general");
            postEvent(new FragmentsEvent.OpenSettingFragmentEvent(MailSettingMode.SETTING_NORMAL, isWideScreen));
        } else if (viewId == R.id.mailSettingNotificationLayout) {
            statsService.sendNclicks("set.notice");
            postEvent(new FragmentsEvent.OpenSettingFragmentEvent(MailSettingMode.SETTING_NOTIFICATION, isWideScreen));
        } else if (viewId == R.id.mailSettingHelpLayout) {
            statsService.sendNclicks("set.help");
            // Every app type except WORKS_APP opens the general help URL; Works gets its own.
            if (ContextProvider.getApplication().getConfiguration().getAppType() != Configuration.AppType.WORKS_APP) {
            	helpWebOpen(getString(R.string.mailUrlHelp));
            } else {
            	helpWebOpen(getString(R.string.worksMailUrlHelp));
            }
        } else if (viewId == R.id.mailSettingInfoLayout) {
            statsService.sendNclicks("set.programinfo");
            postEvent(new FragmentsEvent.OpenSettingFragmentEvent(MailSettingMode.SETTING_INFO, isWideScreen));
        }
    }

    @Override
    public void onProfileImageLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            ImageView profileView = (ImageView) findViewById(R.id.mailSettingLoginImageView);
            // A null bitmap keeps the current image; otherwise the bitmap is wrapped in a
            // circle-framed drawable with the fixed 100.0F argument.
            profileView.setImageDrawable(CircleFramedDrawable.createDrawable(getApplicationContext(), bitmap,
                    100.0F));
        }
    }
    
    // True when the installed version is at least the latest announced one
    private boolean isNewVersion() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName() + ".pref_key_notices",
        0);

        int newVersionCode = 0;
        if (pref != null) {
            newVersionCode = Integer.parseInt(pref.getString("version", "0"));
        }
        
        // A missing stored version defaults to "0", so any install counts as new; installed 30
        // against stored 31 gives false. This matches the info page's update check except that no
        // link is required.
        return PackageUtils.getCurrentVersionCode(getApplicationContext()) >= newVersionCode; 
    }
}
