/*
 * Runs the passcode screen as a support-library DialogFragment that fills the display with no
 * frame and delegates the real work to a PasscodeContainer. Factory methods store a mode id under
 * "bundleKeyModeId" in the arguments, and the container receives them in onActivityCreated. The
 * lifecycle calls, the back key and outside cancels are passed straight to the container. It
 * answers through the listener callbacks: enable, change and disable post a
 * PasscodeDataChangedEvent and then dismiss, a check or cancel just dismisses, and a canceled
 * check opens the home screen.
 */
package com.nhn.pwe.android.mail.core.passcode;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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

public class PasscodeFragmentV4 extends DialogFragment implements PasscodeContainer.OnPasscodeContainerListener {

    public static final String TAG_CHECK = "MailPasscodeFragmentCheckTag";
    public static final String TAG_MANAGE = "MailPasscodeFragmentManageTag";

    /**
     * Created in onCreate; the key listener and all lifecycle forwards depend on it, so none of
     * them may run before onCreate.
     */
    private PasscodeContainer passcodeContainer;

    /**
     * Sets no arguments, so the container receives a null bundle in onActivityCreated and decides
     * the mode itself.
     */
    public static PasscodeFragmentV4 createFragment() {
        return new PasscodeFragmentV4();
    }

    /**
     * Arguments are kept by the framework across recreation, which keeps the chosen mode after,
     * for example, a rotation.
     */
    public static PasscodeFragmentV4 createEnableFragment() {

        Bundle args = new Bundle();
        args.putInt("bundleKeyModeId", PasscodeContainer.PasscodeMode.MODE_SET.getId());
        PasscodeFragmentV4 passcodeFragment = new PasscodeFragmentV4();
        passcodeFragment.setArguments(args);
        return passcodeFragment;
    }

    public static PasscodeFragmentV4 createDisableFragment() {

        Bundle args = new Bundle();
        args.putInt("bundleKeyModeId", PasscodeContainer.PasscodeMode.MODE_CHECK_TO_UNSET.getId());
        PasscodeFragmentV4 passcodeFragment = new PasscodeFragmentV4();
        passcodeFragment.setArguments(args);
        return passcodeFragment;
    }

    public static PasscodeFragmentV4 createChangeFragment() {

        Bundle args = new Bundle();
        args.putInt("bundleKeyModeId", PasscodeContainer.PasscodeMode.MODE_CHECK_TO_CHANGE.getId());
        PasscodeFragmentV4 passcodeFragment = new PasscodeFragmentV4();
        passcodeFragment.setArguments(args);
        return passcodeFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Has to come before super.onCreateDialog, because the dialog is built from the theme set
        // here.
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
        // MATCH_PARENT width and height with fill gravity stretch the window over the entire
        // screen.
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
                // Returning true for both the down and the up event stops the dialog's default
                // back handling from canceling it, while onBackPressed fires only once, on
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

        // The arguments carry the mode id set by the factory methods; with createFragment they are
        // null.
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

        // Called for cancels that come from outside the container; the container hears of it
        // before the default handling runs.
        passcodeContainer.onCancelFromOuter();

        super.onCancel(dialog);
    }

    @Override
    public void onPasscodeEnabled() {
        // Stored passcode data changed, so the event is posted before the dialog goes away; check
        // and cancel results skip the event.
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
     * The dialog stays open here; only the launcher is started, in a new task as required when
     * starting it this way.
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
        // Closing is allowed even after the activity saved its state, where a normal dismiss would
        // throw.
        dismissAllowingStateLoss();
    }

}
