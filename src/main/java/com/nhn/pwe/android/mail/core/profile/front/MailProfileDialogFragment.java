/*
 * Hosts the profile view as a centred dialog with no frame. newInstance stores the Address and the
 * writeOpenable flag as arguments, so they survive when the fragment is recreated.
 * onCreateContainer reads them back into a new MailProfileContainer, and onCreatePresenter
 * supplies a MailProfilePresenter built from the contact, mail-list and mail-setting services.
 */
package com.nhn.pwe.android.mail.core.profile.front;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.base.BaseDialogContainer;
import com.nhn.pwe.android.mail.core.common.base.BaseDialogFragment;
import com.nhn.pwe.android.mail.core.common.base.BasePresenter;
import com.nhn.pwe.android.mail.core.common.model.Address;
import com.nhn.pwe.android.mail.core.provider.store.MailServiceProvider;

public class MailProfileDialogFragment extends BaseDialogFragment {
  public static final String TAG = MailProfileDialogFragment.class.getSimpleName();

  private static final String KEY_PROFILE_ADDRESS = "key_profile_address";
  private static final String KEY_PROFILE_WRITEOPENABLE = "key_profile_writeOpenable";

  /**
   * 프로파일 조회 다이얼로그를 사용하려면 반드시 이 메서드로 프래그먼트를 생성해야 한다.
   */
  public static MailProfileDialogFragment newInstance(Address address, boolean writeOpenable) {
    MailProfileDialogFragment fragment = new MailProfileDialogFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable(KEY_PROFILE_ADDRESS, address);
    bundle.putBoolean(KEY_PROFILE_WRITEOPENABLE, writeOpenable);
    fragment.setArguments(bundle);

    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    // setStyle must come before super.onCreateDialog for the frameless theme to apply to the
    // dialog built there. The window attributes are copied, given the standard dialog animation
    // and centre gravity, then set back.
    int styleResId = R.style.Theme_DialogFragmnet;
    setStyle(STYLE_NO_FRAME, styleResId);

    Dialog dialog = super.onCreateDialog(savedInstanceState);
    Window window = dialog.getWindow();
    WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
    wlp.copyFrom(window.getAttributes());
    wlp.windowAnimations = android.R.style.Animation_Dialog;
    wlp.gravity = Gravity.CENTER;
    window.setAttributes(wlp);

    return dialog;
  }

  @Override
  protected BaseDialogContainer onCreateContainer(Bundle savedInstanceState) {
    // The activity is passed as context, and shareContact later casts it to FragmentActivity. The
    // arguments are read here on the assumption that newInstance created this fragment.
    MailProfileContainer container = new MailProfileContainer(getActivity());
    container.setAddress((Address) getArguments().getParcelable(KEY_PROFILE_ADDRESS));
    container.setWriteOpenable(getArguments().getBoolean(KEY_PROFILE_WRITEOPENABLE));
    return container;
  }

  @Override
  protected BasePresenter onCreatePresenter(Bundle savedInstanceState) {
    return new MailProfilePresenter(MailServiceProvider.getContactApiService(),
        MailServiceProvider.getMailListService(), MailServiceProvider.getMailSettingService());
  }

}
