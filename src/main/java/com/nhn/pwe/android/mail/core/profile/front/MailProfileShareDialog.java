/*
 * Shows a centered, frameless dialog that previews a contact's name, phone and mail address and
 * offers four ways to share them as text: two external apps described by AppInfoProvider, SMS, and
 * a new mail written in this app. newInstance stores the sender name and Address in the fragment
 * arguments, and onCreate reads them back. onCreateView fills the layout and builds a single
 * message with getShareMessageString, which every button then sends. Each button records a click
 * statistic through StatsService, launches its target and dismisses the dialog; an external app
 * that is not installed gets an install prompt instead.
 */
package com.nhn.pwe.android.mail.core.profile.front;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nhn.pwe.android.common.util.PWEPackageUtil;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.model.AppInfo;
import com.nhn.pwe.android.mail.core.common.service.login.CommonServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.stats.StatsService;
import com.nhn.pwe.android.mail.core.profile.model.ContactProfile;
import com.nhn.pwe.android.mail.core.provider.AppInfoProvider;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class MailProfileShareDialog extends DialogFragment {

    public static final String TAG = MailProfileShareDialog.class.getSimpleName();
    /**
     * Argument keys; values kept in the arguments Bundle are restored by the framework when the
     * fragment is recreated, unlike plain fields.
     */
    private static final String KEY_SENDERNAME = "key_sender_name";
    private static final String KEY_ADDRESS = "key_address";
    /**
     * Pieces of each message line, which takes the form "• label : value" followed by a newline.
     */
    private static final String SQUARE = "• ";
    private static final String SEMI_COLON = " : ";
    private static final String LINE_SEP = "\n";

    private String senderName;
    private Address address;
    private StatsService statsService;

    public static MailProfileShareDialog newInstance(Context context,
                                                     String senderName, Address address,
                                                     StatsService statsService) {
        MailProfileShareDialog dialog = new MailProfileShareDialog();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SENDERNAME, senderName);
        // putParcelable accepts the Address, so the Address type must be Parcelable to travel in
        // the arguments.
        bundle.putParcelable(KEY_ADDRESS, address);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        senderName = bundle.getString(KEY_SENDERNAME);
        address = bundle.getParcelable(KEY_ADDRESS);
        // The service is looked up here, not taken from newInstance, so it is also available after
        // the fragment is recreated.
        statsService = CommonServiceProvider.getStatsService();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Must come before super.onCreateDialog, which builds the dialog with the theme that
        // setStyle selects.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_DialogFragmnet);

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps the window's other settings and overrides
        // only the animation and gravity.
        wlp.copyFrom(window.getAttributes());
        wlp.windowAnimations = android.R.style.Animation_Dialog;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);

        return dialog;
    }

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View sendLayout = inflate(R.layout.mail_profile_send_dialog_layout, null);

        // A blank name falls back to the no-name label. getShareMessageString applies the same
        // rule, so the preview and the shared text agree.
        String name;
        if (StringUtils.isNotEmpty(address.getName())) {
            name = address.getName();
        } else {
            name = getString(R.string.write_no_name_label);
        }

        // Only a ContactProfile carries phone numbers. For a plain Address the phone row is left
        // as the layout defines it. Mobile wins over phone; when phone is used, the row title is
        // relabeled with the tel string; when both are empty the row is hidden.
        if (address instanceof ContactProfile) {
            ContactProfile contactProfile = (ContactProfile) address;
            if (StringUtils.isNotEmpty(contactProfile.getMobile())) {
                setText(R.id.mailProfileSharePhone, R.id.mailProfileSharePhoneLayout, contactProfile.getMobile(), sendLayout);
            } else if(StringUtils.isNotEmpty(contactProfile.getPhone())) {
                setText(R.id.mailProfileSharePhone, R.id.mailProfileSharePhoneLayout, contactProfile.getPhone(), sendLayout);
                setText(R.id.mailProfileSharePhoneTitleTextView, R.id.mailProfileSharePhoneLayout, getString(R.string.profile_profile_tel), sendLayout);
            } else {
                sendLayout.findViewById(R.id.mailProfileSharePhoneLayout).setVisibility(View.GONE);
            }
        }

        // setText hides a row whose value is empty; for example, an empty mail address hides the
        // mail row.
        setText(R.id.mailProfileShareName, R.id.mailProfileShareNameLayout, name, sendLayout);
        setText(R.id.mailProfileShareMail, R.id.mailProfileShareMailLayout, address.getAddress(), sendLayout);

        // Built once here and captured by all four click listeners.
        final String bodyMessage = getShareMessageString();

        setShareButton(AppInfoProvider.getInstance().getBandInfo(), sendLayout.findViewById(R.id.mailProfileSendBottomBandButton), bodyMessage);
        setShareButton(AppInfoProvider.getInstance().getLineInfo(), sendLayout.findViewById(R.id.mailProfileSendBottomLineButton), bodyMessage);

        setShareSMSButton(sendLayout.findViewById(R.id.mailProfileSendBottomMessageButton), bodyMessage);
        setMailButton(sendLayout.findViewById(R.id.mailProfileSendBottomMailButton), bodyMessage);
        int mailSharedContentDescriptionId;

        // The content description of the mail button depends on the configured app type; any type
        // that is neither of the first two gets the third text.
        if (ContextProvider.getConfiguration().getAppType().isNaver()) {
            mailSharedContentDescriptionId = R.string.profile_share_naver_mail_access;
        } else if (ContextProvider.getConfiguration().getAppType().isNCS()) {
            mailSharedContentDescriptionId = R.string.profile_share_ncs_mail_access;
        } else {
            mailSharedContentDescriptionId = R.string.profile_share_works_mail_access;
        }

        sendLayout.findViewById(R.id.mailProfileSendBottomMailButton).setContentDescription(getString(mailSharedContentDescriptionId));

        return sendLayout;
    }

    /**
     * Builds the plain-text share message. For example, with sender S and a ContactProfile named A
     * with an empty mobile and phone P, the lines are: the sender sentence, "• name : A", "• tel :
     * P", "• mail : address", and for one app type the install-link line, followed by a closing
     * empty line.
     */
    private String getShareMessageString() {
        StringBuffer stringBuffer = new StringBuffer();
        String senderNameString = getString(R.string.profile_send_contact_toast_android, senderName);
        stringBuffer.append(senderNameString).append(LINE_SEP);

        String name;
        if (StringUtils.isNotEmpty(address.getName())) {
            name = address.getName();
        } else {
            name = getString(R.string.write_no_name_label);
        }
        stringBuffer.append(SQUARE).append(getContext().getText(R.string.profile_profile_name)).append(SEMI_COLON).append(name).append(LINE_SEP);

        if (address instanceof ContactProfile) {
            ContactProfile contactProfile = (ContactProfile) address;
            if (StringUtils.isNotEmpty(contactProfile.getMobile())) {
                stringBuffer.append(SQUARE).append(getContext().getText(R.string.profile_profile_mobile)).append(SEMI_COLON).append(contactProfile.getMobile()).append(LINE_SEP);
            } else if(StringUtils.isNotEmpty(contactProfile.getPhone())) {
                stringBuffer.append(SQUARE).append(getContext().getText(R.string.profile_profile_tel)).append(SEMI_COLON).append(contactProfile.getPhone()).append(LINE_SEP);
            }
        }
        stringBuffer.append(SQUARE).append(getContext().getText(R.string.profile_profile_mail)).append(SEMI_COLON).append(address.getAddress()).append(LINE_SEP);
        // The install-link line is added only for this app type.
        if(ContextProvider.getConfiguration().getAppType().isNaver()) {
            stringBuffer.append(SQUARE).append(getContext().getText(R.string.write_share_install_mailapp)).append(SEMI_COLON).append(getString(R.string.naver_mailapp_install_short_url)).append(LINE_SEP);
        }
        stringBuffer.append(LINE_SEP);
        return stringBuffer.toString();
    }

    /**
     * Shows the row's layout and sets the text only when the text is non-empty. Null or "" hides
     * the whole row, including its title.
     */
    private void setText(int textViewResId, int layoutId, String text, View parentView) {
        TextView view = (TextView) parentView.findViewById(textViewResId);

        if (StringUtils.isNotEmpty(text)) {
            parentView.findViewById(layoutId).setVisibility(View.VISIBLE);
            view.setText(text);
        } else {
            parentView.findViewById(layoutId).setVisibility(View.GONE);
        }
    }

    /**
     * Returns the hosting activity. The click handlers below depend on it, so they assume the
     * fragment is still attached.
     */
    public Context getContext() {
        return getActivity();
    }

    protected View inflate(int layoutResId, ViewGroup root) {
        return View.inflate(getContext(), layoutResId, root);
    }

    private void setShareSMSButton(View view, final String message) {
        ImageButton button = (ImageButton) view;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the click statistic before the SMS screen is launched.
                statsService.sendNclicks("rdm_prf*s.msg");
                launchSMS(message);
                dismiss();
            }
        });
    }

    private void setMailButton(View view, final String message) {
        ImageButton button = (ImageButton) view;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statsService.sendNclicks("rdm_prf*s.nmail");
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/html");

                // Escapes first and then turns newlines into <br>, so the line breaks survive as
                // text/html without the inserted tags being escaped. For example, "A & B\n"
                // becomes "A &amp; B<br>".
                String escapedMessage = StringEscapeUtils.escapeHtml4(message).replaceAll("\n", "<br>");

                intent.putExtra(Intent.EXTRA_TEXT, escapedMessage);
                // Posted through UIEventDispatcher, so this app's own write screen opens with the
                // intent rather than a system chooser.
                UIEventDispatcher.getInstance().post(new FragmentsEvent.OpenWriteFragmentFromIntentEvent(null, intent));
                dismiss();
            }
        });
    }

    private void setShareButton(final AppInfo appInfo, View view, final String message) {
        // Checked once, when the button is set up. Installing the app while the dialog is open
        // does not change the captured value.
        final boolean isInstalled = PWEPackageUtil.isInstalled(getContext(), appInfo.getPackageName());

        ImageButton button = (ImageButton) view;
        button.setImageDrawable(appInfo.getIcon());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The statistic is chosen by comparing the app's name with localized strings. A
                // name that matches none of the three sends no statistic.
                if (getString(R.string.profile_share_band_popup).equals(appInfo.getAppName())) {
                    statsService.sendNclicks("rdm_prf*s.band");

                } else if (getString(R.string.profile_share_line_popup).equals(appInfo.getAppName())) {
                    statsService.sendNclicks("rdm_prf*s.line");

                } else if (getString(R.string.profile_share_kakaotalk_popup).equals(appInfo.getAppName())) {
                    statsService.sendNclicks("rdm_prf*s.kakao");
                }

                if (isInstalled) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                    // Restricts the share to that one app. If it cannot handle the intent, the
                    // exception is swallowed and the user sees nothing.
                    shareIntent.setPackage(appInfo.getPackageName());
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        getContext().startActivity(shareIntent);
                    } catch (ActivityNotFoundException e) {
                    }

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                    String appName = appInfo.getAppName();
                    builder.setTitle(getContext().getString(R.string.banner_alert_title, appName));

                    // The alternate prompt message is used only when the name matches the first
                    // popup string.
                    if (getString(R.string.profile_share_band_popup).equals(appInfo.getAppName())) {
                        builder.setMessage(getContext().getString(R.string.banner_alert_message2, appName));
                    } else {
                        builder.setMessage(getContext().getString(R.string.banner_alert_message, appName));
                    }

                    builder.setPositiveButton(R.string.banner_alert_install, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            // Opens the app's install URL. The intent is started from
                            // ContextProvider's context with FLAG_ACTIVITY_NEW_TASK, which allows
                            // the start from a non-activity context.
                            marketIntent.setData(Uri.parse(appInfo.getInstallUrl()));
                            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                ContextProvider.getContext().startActivity(marketIntent);
                            } catch (ActivityNotFoundException e) {
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.banner_alert_later, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
                // Runs on both branches. The install alert was built on the activity's context, so
                // it stays on screen after this dialog closes.
                dismiss();
            }
        });
    }

    private void launchSMS(String message) {
        // "smsto:" with no recipient lets the user choose who to send to; the body is attached
        // only when it is non-empty.
        Uri uri = Uri.parse("smsto:");
        Intent shareIntent = new Intent(Intent.ACTION_SENDTO, uri);
        if (StringUtils.isNotEmpty(message)) {
            shareIntent.putExtra("sms_body", message);
        }
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
