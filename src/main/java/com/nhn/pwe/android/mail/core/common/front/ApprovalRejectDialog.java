/*
 * Shows a centred dialog that asks for a reason for rejecting an approval. newInstance creates a
 * retained fragment, and show adds it only if no fragment already uses the tag. When the view is
 * created, the text field takes focus, which asks for the keyboard after a short delay. OK reports
 * which 0 and Cancel reports 1 to the listener given through setOnClickListener, which must be set
 * before any button is pressed. Either button then hides the keyboard and dismisses. The typed
 * reason is stored only on OK and read back through getRejectReason.
 */
package com.nhn.pwe.android.mail.core.common.front;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

/**
 * 결재 반려 사유 입력 다이얼로그
 */
public class ApprovalRejectDialog extends DialogFragment implements
        View.OnClickListener {

    public final static String TAG = ApprovalRejectDialog.class.getSimpleName();
    private DialogInterface.OnClickListener onItemClickListener;
    
    private EditText rejectReasonText;

    private Context context;

    /**
     * Stays null until OK is pressed.
     */
    private String rejectReason;

    /**
     * Kept from onCreateDialog and passed to the listener as the DialogInterface argument.
     */
    private Dialog dialog;

    public static ApprovalRejectDialog newInstance(Context context) {
        ApprovalRejectDialog approvalRejectDialog = new ApprovalRejectDialog();
        approvalRejectDialog.setContxt(context);
        // Retaining the instance keeps the listener and entered state across configuration
        // changes.
        approvalRejectDialog.setRetainInstance(true);
        return approvalRejectDialog;
    }
    
    private void setContxt(Context context) {
        this.context = context;
    }

    /**
     * Returns the hosting activity, which a retained instance gets anew after a configuration
     * change.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }    

    @Override
    public void show(FragmentManager manager, String tag) {

        // Skips showing when a fragment with this tag is already added, so a repeated call doesn't
        // stack a second dialog.
        if (manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set before super.onCreateDialog so that the dialog is built with this theme.
        setStyle(STYLE_NO_FRAME, R.style.Theme_DialogFragmnet);
        dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();

        // Copies the window's current attributes and changes only the animation and gravity.
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.windowAnimations = android.R.style.Animation_Dialog;
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        // Hides the host activity's keyboard by default; this dialog shows its own keyboard
        // through the delayed call.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);        
        View view = inflater.inflate(R.layout.approval_reject_reason_dialog_layout, container);
        View okButton = view.findViewById(R.id.read_approval_reject_ok);
        View cancelButton = view.findViewById(R.id.read_approval_reject_cancel);
        rejectReasonText = (EditText) view.findViewById(R.id.mail_read_approval_reject_reason_text);
        
        rejectReasonText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    delayedShowSoftKeyboard();
                }
            }
        });
        
        // Requested after the focus listener is attached, so gaining focus here triggers the
        // delayed keyboard.
        rejectReasonText.requestFocus();

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        return view;
    }
    
    public void setOnClickListener(DialogInterface.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Waits 200 ms on the UI thread before asking for the keyboard.
     */
    private void delayedShowSoftKeyboard() {
        UIUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) ContextProvider.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // The field may not exist yet when the delayed task runs, so the check prevents
                // passing null to showSoftInput.
                if (rejectReasonText != null) {
                    imm.showSoftInput(rejectReasonText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 200);
    }

    @Override
    public void onClick(View view) {
        
        // Any click other than OK, which here means Cancel, reports which 1.
        if (view.getId() == R.id.read_approval_reject_ok) {
            // Stored before the listener runs, so the listener can read it through
            // getRejectReason.
            rejectReason = rejectReasonText.getText().toString();            
            onItemClickListener.onClick(dialog, 0);            
        } else {
            onItemClickListener.onClick(dialog, 1);
        }
        // Hides the keyboard with the text field's window token and then dismisses, whichever
        // button was pressed.
        UIUtils.hideKeyboard(rejectReasonText.getWindowToken());
        dismiss();
    }

    public String getRejectReason() {
        return rejectReason;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
