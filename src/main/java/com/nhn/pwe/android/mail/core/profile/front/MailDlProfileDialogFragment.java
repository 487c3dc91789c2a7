/*
 * Creates the dialog that hosts MailDlProfileContainer. newInstance packs the address, the
 * DlProfile list and the write-openable flag into the fragment arguments, so they survive the
 * fragment being recreated. onCreateContainer unpacks them into a new container, and
 * onCreateDialog sets a frameless style, centered gravity and the standard dialog animation.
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
import com.nhn.pwe.android.mail.core.profile.model.DlProfile;

import java.util.ArrayList;
import java.util.List;

public class MailDlProfileDialogFragment extends BaseDialogFragment {


    public static final String TAG = MailDlProfileDialogFragment.class.getSimpleName();

    private static String KEY_ADDRESS = "key_address";
    private static String KEY_DL_LIST = "key_dl_list";
    private static String KEY_WRITE_OPENABLE = "key_write_openable";

    public static MailDlProfileDialogFragment newInstance(Address address, List<DlProfile> dlProfiles, boolean writeOpenable) {

        MailDlProfileDialogFragment fragment = new MailDlProfileDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_ADDRESS, address);
        // The raw cast requires dlProfiles to be an ArrayList at runtime; any other List type
        // throws ClassCastException.
        bundle.putParcelableArrayList(KEY_DL_LIST, (ArrayList) dlProfiles);
        bundle.putBoolean(KEY_WRITE_OPENABLE, writeOpenable);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savebedInstanceState) {
        // The style must be set before super.onCreateDialog, which builds the dialog with it.
        setStyle(STYLE_NO_FRAME, R.style.Theme_DialogFragmnet);
        Dialog dialog = super.onCreateDialog(savebedInstanceState);

        Window window = dialog.getWindow();
        // Starting from a copy of the window's current attributes keeps its other settings, so
        // only the animation and gravity change.
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.windowAnimations = android.R.style.Animation_Dialog;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);

        return dialog;
    }

    @Override
    protected BaseDialogContainer onCreateContainer(Bundle savedInstanceState) {

        MailDlProfileContainer container = new MailDlProfileContainer(getActivity());

        // Reads the same keys newInstance wrote, because the container needs all three values
        // before its view is created.
        ArrayList<DlProfile> dlProfiles = getArguments().getParcelableArrayList(KEY_DL_LIST);
        container.setDlProfileList(dlProfiles);
        container.setAddress((Address) getArguments().getParcelable(KEY_ADDRESS));
        container.setWriteOpenable(getArguments().getBoolean(KEY_WRITE_OPENABLE));

        return container;
    }

    @Override
    protected BasePresenter onCreatePresenter(Bundle savedInstanceState) {
        // No presenter logic is attached to this dialog.
        return BasePresenter.EMPTY;
    }
}
