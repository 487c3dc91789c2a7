/*
 * Dialog fragment offering two ways to open a file path: installing the office app described by
 * AppInfoProvider, or handing the path to other apps through a UI event. Creation goes through
 * newInstance, which stores a context and the path. The path is saved to the instance state and
 * restored in onCreate only if nothing set it first. onCreateDialog gives the window a frameless
 * style, the standard dialog animation and centred gravity. onCreateView fills the install title
 * with the office app name before ButterKnife binds both click handlers, and each handler
 * dismisses the dialog after acting.
 */
package com.nhn.pwe.android.mail.core.download;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;
import com.nhn.pwe.android.mail.core.common.model.AppInfo;
import com.nhn.pwe.android.mail.core.provider.AppInfoProvider;

public class OfficeSelectDialog extends DialogFragment {

    public static final String TAG = OfficeSelectDialog.class.getSimpleName();

    /**
     * Path passed on by openOtherApp. It survives recreation through KEY_FILE_PATH.
     */
    private String filePath;

    /**
     * getContext returns this field when set, else the host activity; it is set only through
     * newInstance.
     */
    private Context context;

    /**
     * The context is kept only in memory and is not saved with the instance state, so after the
     * system recreates the fragment, getContext falls back to the host activity.
     */
    public static OfficeSelectDialog newInstance(Context context, String filePath) {
        OfficeSelectDialog fragment = new OfficeSelectDialog();
        fragment.setContxt(context);
        fragment.setFilePath(filePath);
        return fragment;
    }

    private void setContxt(Context context) {
        this.context = context;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    private static final String KEY_FILE_PATH = "filePath";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check keeps a path already given through setFilePath from being overwritten by
        // the saved one.
        if (savedInstanceState != null && filePath == null) {
            filePath = savedInstanceState.getString(KEY_FILE_PATH);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_FILE_PATH, filePath);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setStyle must run before super.onCreateDialog, which reads the chosen theme when it
        // builds the dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_DialogFragmnet);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // Copying the current attributes first keeps the window's other settings; only the
        // animation and the gravity are overridden.
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();

        wlp.copyFrom(window.getAttributes());
        wlp.windowAnimations = android.R.style.Animation_Dialog;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root element's layout parameters are not applied here.
        View view = inflater.inflate(R.layout.office_select_dialog_layout, null);
        TextView installTitleView = (TextView) view.findViewById(R.id.officeSelectInstallOfficeTextView);

        AppInfo info = AppInfoProvider.getInstance().getOfficeInfo();
        installTitleView.setText(getString(R.string.banner_alert_title, info.getAppName()));
        // Runs after the title is filled in. inject attaches the two click listeners through
        // OfficeSelectDialog$$ViewInjector.
        ButterKnife.inject(this, view);

        return view;
    }

    @OnClick(R.id.officeSelectInstallOfficeLayout)
    public void installOffice() {
        AppInfo info = AppInfoProvider.getInstance().getOfficeInfo();
        Intent intent;
        intent = new Intent(Intent.ACTION_VIEW);
        // ACTION_VIEW on the install URL lets the system choose a handler. NEW_TASK allows
        // starting from a context that is not an activity, which getContext may return.
        intent.setData(Uri.parse(info.getInstallUrl()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        dismiss();
    }

    @OnClick(R.id.officeSelectOtherOpenLayout)
    public void openOtherApp() {
        // The event carries the file path and true; acting on it is left to whatever receives
        // events from the dispatcher.
        UIEventDispatcher.getInstance().post(new FragmentsEvent.OpenContentEvent(filePath, true));
        dismiss();
    }

    @Override
    public Context getContext() {
        return context != null ? context : getActivity();
    }
}
