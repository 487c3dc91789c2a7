/*
 * Shows the passcode screen as a full-screen, frameless dialog and hands each lifecycle step, the
 * back key and outside cancels to a PasscodeContainer that does the actual work. Static factories
 * choose the container's mode by putting a mode id under "bundleKeyModeId" in the fragment
 * arguments, which reach the container in onActivityCreated. The container reports its outcome
 * through the listener methods. Set, change and disable post a PasscodeDataChangedEvent on the UI
 * event dispatcher and then dismiss. A plain check or cancel only dismisses, and a canceled check
 * sends the user to the home screen.
 */
package com.nhn.pwe.android.mail.core.passcode;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.FragmentsEvent;
import com.nhn.pwe.android.mail.core.common.base.UIEventDispatcher;

public class PasscodeFragment extends DialogFragment implements PasscodeContainer.OnPasscodeContainerListener {

    public static final String TAG_CHECK = "MailPasscodeFragmentCheckTag";
    public static final String TAG_MANAGE = "MailPasscodeFragmentManageTag";

    /**
     * Built in onCreate and used by every later callback, including the back-key listener, so it
     * is null only before onCreate runs.
     */
    private PasscodeContainer passcodeContainer;

    /**
     * No arguments are set, so onActivityCreated passes the container a null bundle and leaves the
     * mode to the container.
     */
    public static PasscodeFragment createFragment() {
        return new PasscodeFragment();
    }

    /**
     * The mode id goes into the arguments rather than a field so it survives the framework
     * recreating the fragment.
     */
    public static PasscodeFragment createEnableFragment() {

        Bundle args = new Bundle();
        args.putInt("bundleKeyModeId", PasscodeContainer.PasscodeMode.MODE_SET.getId());
        PasscodeFragment passcodeFragment = new PasscodeFragment();
        passcodeFragment.setArguments(args);
        return passcodeFragment;
    }

    public static PasscodeFragment createDisableFragment() {

        Bundle args = new Bundle();
        args.putInt("bundleKeyModeId", PasscodeContainer.PasscodeMode.MODE_CHECK_TO_UNSET.getId());
        PasscodeFragment passcodeFragment = new PasscodeFragment();
        passcodeFragment.setArguments(args);
        return passcodeFragment;
    }

    public static PasscodeFragment createChangeFragment() {

        Bundle args = new Bundle();
        args.putInt("bundleKeyModeId", PasscodeContainer.PasscodeMode.MODE_CHECK_TO_CHANGE.getId());
        PasscodeFragment passcodeFragment = new PasscodeFragment();
        passcodeFragment.setArguments(args);
        return passcodeFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Must run before super.onCreateDialog, which builds the dialog from the theme chosen
        // here; set any later, the frameless full-screen theme would not apply to this dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_FullScreenDialogFragmnet);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();

        // DIM 사용 불리언 지우기
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // 새로운 레이아웃파라미터 생성
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        // 기존의 layoutparams 를 새로운 레이아웃파라미터로 카피한다.
        wlp.copyFrom(window.getAttributes());
        // 다이얼로그에 애니메이션 적용
        wlp.windowAnimations = R.style.PromotionPopup;
        // Fill gravity together with MATCH_PARENT on both axes makes the passcode window cover the
        // whole display.
        wlp.gravity = Gravity.FILL_HORIZONTAL | Gravity.FILL_VERTICAL;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;

        // 레이아웃 적용
        window.setAttributes(wlp);

        // 팝업의 back key press 이벤트 핸들
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                // The back key is consumed on both down and up, so the dialog's own back handling
                // never cancels it; the container's onBackPressed runs once per press, on key
                // release.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        passcodeContainer.onBackPressed();
                    }
                    result = true;
                }
                return result;
            }
        });

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        passcodeContainer = new PasscodeContainer(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return passcodeContainer.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        passcodeContainer.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Mode ids placed by the factories reach the container here, together with any saved
        // state.
        passcodeContainer.onActivityCreated(savedInstanceState, getArguments());
    }

    @Override
    public void onResume() {
        super.onResume();

        passcodeContainer.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        passcodeContainer.onPause();
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        // Runs when the dialog is canceled by something other than the container; the container is
        // notified first, before the default cancel handling.
        passcodeContainer.onCancelFromOuter();

        super.onCancel(dialog);
    }

    @Override
    public void onPasscodeEnabled() {
        // Only enable, change and disable announce a data change, and they do it before the dialog
        // closes; a check leaves the stored passcode as it was.
        postPasscodeDataChangedEvent();
        finishPasscode();
    }

    @Override
    public void onPasscodeChanged() {
        postPasscodeDataChangedEvent();
        finishPasscode();
    }

    @Override
    public void onPasscodeDisabled() {
        postPasscodeDataChangedEvent();
        finishPasscode();
    }

    @Override
    public void onPasscodeChecked() {
        finishPasscode();
    }

    @Override
    public void onPasscodeCanceled() {
        finishPasscode();
    }

    /**
     * Unlike the other outcomes this does not dismiss the dialog; it only starts the launcher, and
     * FLAG_ACTIVITY_NEW_TASK is needed to start it in its own task.
     */
    @Override
    public void onPasscodeCheckCanceled() {

        // 홈화면으로 이동한다.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    private void postPasscodeDataChangedEvent() {
        UIEventDispatcher.getInstance().post(new FragmentsEvent.PasscodeDataChangedEvent());
    }

    private void finishPasscode() {
        // Allowing state loss lets the dialog close even after the activity has saved its state,
        // where a plain dismiss would throw.
        dismissAllowingStateLoss();
    }

}
