/*
 * Shows one contact's profile in a dialog and turns taps into dialling, composing mail, toggling
 * VIP, adding to device contacts or sharing. The address and the writeOpenable flag are set before
 * the view exists; onViewCreated renders them through refeshContact, and onLoadedContactInfo
 * renders again when fuller contact data arrives. VIP changes are optimistic: clickVip flips the
 * toggle and posts an event, then onSetImportantContactSuccessed or onSetImportantContactFailed
 * keeps or reverts the flip. The first successful VIP set on an account without VIP notifications
 * offers, once per install, to switch the notification type, remembered in shared preferences.
 */
package com.nhn.pwe.android.mail.core.profile.front;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Contacts;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.OnClick;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.common.base.BaseDialogContainer;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.front.MailToast;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.common.model.NotificationSetting;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.login.CommonServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.stats.StatsService;
import com.nhn.pwe.android.mail.core.common.utils.NetworkUtils;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.common.utils.WordHighlighter;
import com.nhn.pwe.android.mail.core.profile.model.ContactProfile;
import com.nhn.pwe.android.mail.core.profile.model.DlProfile;
import com.nhn.pwe.android.mail.core.profile.model.MailProfileEvent;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.android.mail.core.setting.model.NotificationType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MailProfileContainer extends BaseDialogContainer implements
    MailProfileContainerInterface {
  /**
   * Receives a click code for each handled tap.
   */
  private StatsService statsService = CommonServiceProvider.getStatsService();

  /**
   * When false, the email row is disabled, the mobile arrow is hidden and clickEmail returns at
   * once; the default is true.
   */
  private boolean writeOpenable = true;

  /**
   * Starts as the value given to setAddress. refeshContact replaces it with loaded data, and
   * onSetImportantContactSuccessed replaces it with a ContactProfile copy, so click handlers
   * always read the latest version.
   */
  private Address address;

  /**
   * The activity supplied by the hosting fragment; shareContact casts it to FragmentActivity, so
   * sharing needs a FragmentActivity here.
   */
  private Context context;

  public MailProfileContainer(Context context) {
    this.context = context;
  }

  /**
   * Preference flag that is set to true once the notification-type dialog has been shown, so it
   * never appears again.
   */
  private static final String NOTIFICAION_TYPE_CHANGE_KEY = "profileVipChangeNotiType";

  @Override
  protected View onCreateContainerView(LayoutInflater inflater, ViewGroup contentViewContainer) {
    return inflater.inflate(R.layout.mail_profile_dialog_layout, contentViewContainer);
  }

  @Override
  public void onViewCreated() {
    super.onViewCreated();
    // With a null address nothing is drawn until onLoadedContactInfo supplies one.
    refeshContact(address);
  }

  /**
   * A null argument leaves both the field and the views unchanged. setCheckVipButton runs before
   * the toggle is read further down, so the VIP layout description always reflects the new state.
   */
  private void refeshContact(Address address) {
    if (address != null) {
      this.address = address;
      TextView profileName = (TextView) findViewById(R.id.mailProfileTopNameTextView);
      profileName.setText(address.getNameOrAddress());
      profileName.setContentDescription(address.getNameOrAddress());
      // Executive contacts get the highlight colour; all others get the regular grey, which also
      // resets a colour left by an earlier render.
      if (address.isExecutive()) {
        profileName.setTextColor(getResources().getColor(R.color.searchStringHighlightColor));
      } else {
        profileName.setTextColor(getResources().getColor(R.color.gray_33));
      }

      setText(R.id.mailProfileTopEmailTextView, address.getAddress());

      setCheckVipButton(address.isVip());

      // Detail rows are filled only for ContactProfile; a plain Address leaves them in their
      // layout state.
      if (address instanceof ContactProfile) {
        ContactProfile contact = (ContactProfile) address;
        // One app type shows groups joined by ", ", e.g. ["Team","Family"] gives "Team, Family"; a
        // null or empty list leaves that row untouched. Other app types show department, position,
        // company, and a public-addressbook label when the address type is COMMON_CONTACT.
        if (ContextProvider.getConfiguration().getAppType().isNaver()) {
          if (contact.getGroupNameList() != null && contact.getGroupNameList().size() > 0) {
            String groupStr = StringUtils.join(contact.getGroupNameList(), ", ");
            setText(R.id.mailProfileTopGroupTextView, groupStr);
          }
        } else {
          setText(R.id.mailProfileTopDepartmentTextView, contact.getDepartment());
          setText(R.id.mailProfileTopPositionTextView, contact.getDisplayPosition());
          setText(R.id.mailProfileTopCompanyTextView, contact.getCompany());
          if (contact.getAddressType() == Address.COMMON_CONTACT) {
            setText(R.id.mailProfileTopCommonAddressTextView, context.getResources().getString(
                R.string.public_addressbook));
          }
        }

        // Each number row is hidden when its value is empty, so only the numbers that exist are
        // tappable.
        setText(R.id.mailProfileTopMobileLayoutView, R.id.mailProfileTopMobileTextView, contact
            .getMobile());
        setText(R.id.mailProfileTopPhoneLayoutView, R.id.mailProfileTopPhoneTextView, contact
            .getPhone());

        // With both numbers present the phone icon becomes INVISIBLE, not GONE, so it still takes
        // up its space.
        if (StringUtils.isNotEmpty(contact.getMobile()) && StringUtils.isNotEmpty(contact.getPhone())) {
          findViewById(R.id.mailProfileTopPhoneIconView).setVisibility(View.INVISIBLE);
        }
      }
      // clickEmail also checks the flag, so the email action stays blocked whatever state the row
      // is in.
      if (!writeOpenable) {
        ((ImageView) findViewById(R.id.mailProfileTopMobileArrowImageView))
            .setVisibility(View.INVISIBLE);
        View emailView = findViewById(R.id.mailProfileTopEmailLayoutView);
        if (emailView != null) {
          emailView.setEnabled(false);
          emailView.setSelected(false);
        }
      }

      View vipLayout = findViewById(R.id.mailProfileBottomVipContactLayout);

      // 네트워크가 불가능한 환경에서는 disable 이미지로 바꿈
      if (NetworkUtils.isNetworkUnavailable()) {
        vipLayout.setEnabled(false);
        vipLayout.setAlpha(0.4f);
      } else {
        vipLayout.setEnabled(true);
        vipLayout.setAlpha(1.0f);
      }

      ToggleButton vipButtonView = (ToggleButton) findViewById(R.id.mailProfileBottomVipContactButton);
      // Reads the toggle just set by setCheckVipButton: checked gives the "unset VIP" description,
      // unchecked the "set VIP" one.
      if (vipButtonView.isChecked()) {
        vipLayout.setContentDescription(getString(R.string.contact_unset_vip_title));
      } else {
        vipLayout.setContentDescription(getString(R.string.contact_set_vip_title));
      }
    }

  }

  /**
   * Keeps the toggle, its label and the layout's description in sync. The text names the action a
   * tap would take, so a VIP contact shows the unset title.
   */
  private void setCheckVipButton(boolean isVipAddress) {
    ToggleButton view = (ToggleButton) findViewById(R.id.mailProfileBottomVipContactButton);
    CheckedTextView vipContactText = (CheckedTextView) findViewById(R.id.mailProfileBottomVipContactText);
    view.setChecked(isVipAddress);
    vipContactText.setChecked(isVipAddress);

    String contentDescription;
    if (isVipAddress) {
      contentDescription = getString(R.string.contact_unset_vip_title);
    } else {
      contentDescription = getString(R.string.contact_set_vip_title);
    }

    vipContactText.setText(contentDescription);


    View vipLayout = findViewById(R.id.mailProfileBottomVipContactLayout);
    vipLayout.setContentDescription(contentDescription);
  }

  /**
   * Passes the same id as layout and text view, so the text view itself is hidden when the text is
   * empty.
   */
  private void setText(int textViewResId, String text) {
    // 텍스트 뷰를 감싸는 레이아웃과 텍스트 뷰가 같다.
    setText(textViewResId, textViewResId, text);
  }

  /**
   * 
   * @param layoutId
   *          = R.id.mailProfileTopMobileLayoutView
   * @param textViewResId
   *          = R.id.mailProfileTopMobileTextView
   */
  private void setText(int layoutId, int textViewResId, String text) {
    setText(layoutId, textViewResId, text, getContainerView());
  }

  /**
   * Empty or null text hides the layout and leaves the old text in place; otherwise the layout is
   * shown with trimmed text, e.g. " Sales " becomes "Sales".
   */
  private void setText(int layoutId, int textViewResId, String text, View parentView) {
    TextView view = (TextView) parentView.findViewById(textViewResId);
    if (StringUtils.isNotEmpty(text)) {
      findViewById(layoutId).setVisibility(View.VISIBLE);
      view.setText(text.trim());
    } else {
      findViewById(layoutId).setVisibility(View.GONE);
    }
  }

  /**
   * Only stores the value; it must be called before the view is created to be rendered by
   * onViewCreated.
   */
  public void setAddress(Address address) {
    this.address = address;
  }

  public void setWriteOpenable(boolean writeOpenable) {
    this.writeOpenable = writeOpenable;
  }

  @Override
  public void onLoadedContactInfo(Address contact) {
    refeshContact(contact);
  }

  @Override
  public void onLoadedDlInfo(List<DlProfile> dlProfileList) {
    // empty
  }

  private void alertVipAlarmSetting() {
    AlertDialog.Builder builder =
        new AlertDialog.Builder(context).setTitle(String.format(context
            .getString(R.string.settings_confirm_change_noti_config_popup)));

    List<CharSequence> items = new ArrayList<>();
    items.add(context.getString(R.string.settings_confirm_change_noti_config_popup));
    items.add(context.getString(R.string.settings_confirm_change_noti_config_popup));
    builder.setItems((CharSequence[]) items.toArray(), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

      }
    });
  }

  @OnClick(R.id.mailProfileTopMobileLayoutView)
  public void clickMobile() {
    statsService.sendNclicks("rdm_prf.phone");

    dialNumber(((ContactProfile) address).getMobile());
  }

  @OnClick(R.id.mailProfileTopPhoneLayoutView)
  public void clickPhone() {
    statsService.sendNclicks("rdm_prf.phone");

    dialNumber(((ContactProfile) address).getPhone());
  }

  @OnClick(R.id.mailProfileBottomVipContactLayout)
  public void clickVip() {
    statsService.sendNclicks("rdm_prf.vip");

    ToggleButton vipButtonView = (ToggleButton) findViewById(R.id.mailProfileBottomVipContactButton);
    boolean isVip;
    if (!vipButtonView.isChecked()) {
      isVip = true;
    } else {
      isVip = false;
    }
    setCheckVipButton(isVip);

    postEvent(new MailProfileEvent.SetImportContactEvent(address, isVip));
  }

  @OnClick(R.id.mailProfileTopEmailLayoutView)
  public void clickEmail() {
    if (!writeOpenable) {
      return;
    }
    statsService.sendNclicks("rdm_prf.mail");

    TextView nameTextView = (TextView) findViewById(R.id.mailProfileTopNameTextView);
    String name = nameTextView.getText().toString();
    String email = address.getAddress();

    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setPackage(ContextProvider.getContext().getPackageName());
    intent.putExtra("com.nhn.android.mail.intent.extra.address", address);

    postEvent(new FragmentsEvent.OpenWriteFragmentFromIntentEvent(getBoundFragment(), intent));
    dismiss();
  }

  @OnClick(R.id.mailProfileBottomContactAddLayout)
  public void addContact() {
    dismiss();

    statsService.sendNclicks("rdm_prf.save");

    Intent intent = new Intent(Intent.ACTION_INSERT);

    intent.setType("vnd.android.cursor.dir/raw_contact");

    putExtraIntent(intent, Contacts.Intents.Insert.NAME, address.getNameOrAddress());
    putExtraIntent(intent, Contacts.Intents.Insert.EMAIL, address.getAddress());
    if (address instanceof ContactProfile) {
      ContactProfile contact = (ContactProfile) address;
      if (contact.getMobile() != null) {
        putExtraIntent(intent, Contacts.Intents.Insert.PHONE, contact.getMobile(),
            Contacts.Intents.Insert.PHONE_TYPE, Contacts.PhonesColumns.TYPE_MOBILE);
        putExtraIntent(intent, Contacts.Intents.Insert.SECONDARY_PHONE, contact.getPhone(),
            Contacts.Intents.Insert.SECONDARY_PHONE_TYPE, Contacts.PhonesColumns.TYPE_HOME);
      } else {
        putExtraIntent(intent, Contacts.Intents.Insert.PHONE, contact.getPhone(),
            Contacts.Intents.Insert.PHONE_TYPE, Contacts.PhonesColumns.TYPE_HOME);
      }

      putExtraIntent(intent, Contacts.Intents.Insert.COMPANY, contact.getCompany());
      putExtraIntent(intent, Contacts.Intents.Insert.JOB_TITLE, contact.getDisplayPosition());
    }

    openActivity(intent);
  }

  @OnClick(R.id.mailProfileBottomContactShareLayout)
  public void shareContact() {
    statsService.sendNclicks("rdm_prf.share");
    String senderName = AccountServiceProvider.getAccountService().loadLastAccount().getSelectedFromName();
    DialogFragment fragment =
        MailProfileShareDialog.newInstance(getBoundActivity(), senderName, address,
            CommonServiceProvider.getStatsService());
    UIUtils.show(fragment, ((FragmentActivity) context).getSupportFragmentManager(),
        MailProfileShareDialog.TAG);
    UIUtils.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        dismiss();
      }
    }, 100);
  }


  /**
   * Adds a plain string extra with no type companion.
   */
  private void putExtraIntent(Intent intent, String name, String value) {
    putExtraIntent(intent, name, value, null, -1);
  }

  /**
   * Nothing is added for an empty value, e.g. a "" company adds no company extra. The type extra
   * is added only with a non-empty value and a non-empty type name.
   */
  private void putExtraIntent(Intent intent, String name, String value, String type, int type_value) {
    if (StringUtils.isNotEmpty(value)) {
      intent.putExtra(name, value);
      if (StringUtils.isNotEmpty(type)) {
        intent.putExtra(type, type_value);
      }
    }
  }

  /**
   * ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
   */
  private void dialNumber(String number) {
    Intent intent = new Intent(Intent.ACTION_DIAL);
    intent.setData(Uri.parse("tel:" + number));
    
    openActivity(intent);
  }


  @Override
  public void onSetImportantContactSuccessed(long contactNo) {
    ToggleButton vipBtn = (ToggleButton) findViewById(R.id.mailProfileBottomVipContactButton);

    if (contactNo < 0) {
      setCheckVipButton(!vipBtn.isChecked());
    }

    ContactProfile contactProfile = new ContactProfile(address);
    contactProfile.setVip(vipBtn.isChecked());
    address = contactProfile;

    // toast message
    boolean newVipStatus = vipBtn.isChecked();

    Spanned toastMessage;
    String appName = ContextProvider.getApplication().getConfiguration().getSimpleName();

    int message = 0;
    // The toast text is chosen by the configured app type flag. The add or remove phrase is
    // highlighted in the search highlight colour or the delete colour.
    if (newVipStatus) {
      if (ContextProvider.getApplication().getConfiguration().getAppType().isNaver()) {
        message = R.string.profile_registered_naver_vip_toast;
      } else if (ContextProvider.getApplication().getConfiguration().getAppType().isNCS()) {
        message = R.string.profile_registered_ncs_vip_toast;
      } else if (ContextProvider.getApplication().getConfiguration().getAppType().isWorks()) {
        message = R.string.profile_registered_works_vip_toast;
      }
      toastMessage =
          WordHighlighter.create(message).highlight(R.string.contact_add_vip,
              R.color.searchStringHighlightColor).getResult();
    } else {
      if (ContextProvider.getApplication().getConfiguration().getAppType().isNaver()) {
        message = R.string.profile_removed_naver_vip_toast;
      } else if (ContextProvider.getApplication().getConfiguration().getAppType().isNCS()) {
        message = R.string.profile_remvoed_ncs_vip_toast;
      } else if (ContextProvider.getApplication().getConfiguration().getAppType().isWorks()) {
        message = R.string.profile_removed_works_vip_toast;
      }
      toastMessage =
          WordHighlighter.create(message).highlight(R.string.contact_remove_vip,
              R.color.actionDeleteLayoutApply).getResult();
    }

    MailToast.showToast(ContextProvider.getContext(), toastMessage, Toast.LENGTH_SHORT);

    // The flag is saved right after the dialog is shown, not after a choice, so closing it without
    // choosing still stops later prompts.
    if (vipBtn.isChecked()) {
      NotificationSetting notiSetting =
          AccountServiceProvider.getAccountService().getAccount().getNotificationSetting();
      if (notiSetting.getNotificationType() != NotificationType.TYPE_VIP) {
        SharedPreferences preferences =
            getApplicationContext().getSharedPreferences(
                getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        boolean isExistNotiTypeChangeKey = preferences.getBoolean(NOTIFICAION_TYPE_CHANGE_KEY, false);
        if (!isExistNotiTypeChangeKey) {
          showNewNotificaionTypeDialog();
          SharedPreferences.Editor editor = preferences.edit();
          editor.putBoolean(NOTIFICAION_TYPE_CHANGE_KEY, true);
          editor.commit();
        }
      }
    }


  }

  @Override
  public void onSetImportantContactFailed() {
    ToggleButton vipButtonView = (ToggleButton) findViewById(R.id.mailProfileBottomVipContactButton);
    setCheckVipButton(!vipButtonView.isChecked());
  }



  @Override
  public void onSetNotificationTypeRemoteFailed(NotificationType notificationType) {
    MailToast.showToast(getActivityContext(),
        R.string.settings_fail_to_change_notification, Toast.LENGTH_SHORT);

    NotificationSetting notiSetting =
        AccountServiceProvider.getAccountService().getAccount().getNotificationSetting();
    notiSetting.setNotificaionType(notificationType.reverseType());
    AccountServiceProvider.getAccountService().saveAccount();
  }



  /**
   * Item 0 selects folder notifications and any other item selects VIP. The account is saved
   * locally first, then an event with the type and folder SN is posted on the UI dispatcher.
   */
  private void showNewNotificaionTypeDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getBoundActivity());
    builder.setTitle(R.string.settings_confirm_change_noti_config_popup);
    builder.setItems(R.array.mailProfileChangeNotificaionTypeItems,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            NotificationSetting notiSetting =
                AccountServiceProvider.getAccountService().getAccount().getNotificationSetting();
            NotificationType type =
                which == 0 ? NotificationType.TYPE_FOLDER : NotificationType.TYPE_VIP;
            notiSetting.setNotificaionType(type);

            // local save
            AccountServiceProvider.getAccountService().saveAccount();
            // UI
            UIEventDispatcher.getInstance().post(
                new MailProfileEvent.SetNotificaionType(type, notiSetting.getNotiFolderSN()));
          }
        });

    AlertDialog dialog = builder.create();
    dialog.show();
  }



}
