/*
 * Shows the tablet promotion layout as a frameless dialog that covers the whole window and uses
 * the PromotionPopup window animation. It has no paging and no page dots; the start button is its
 * only wired control, and tapping it dismisses the dialog.
 */
package com.nhn.pwe.android.mail.core.promotion.front;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

public class TabletPromotionDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This must come before super.onCreateDialog so that the new dialog is built with the
        // full-screen style.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_FullScreenDialogFragmnet);

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();

        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.windowAnimations = R.style.PromotionPopup;
        wlp.gravity = Gravity.FILL;
        // Width and height are set to MATCH_PARENT on top of FILL gravity, so the window size does
        // not depend on the style's defaults.
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(wlp);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(ContextProvider.getApplication().getApplicationContext(),
                R.layout.promotionview_tablet_layout, null);
        view.findViewById(R.id.tablet_promotion_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the dialog close even if the host has already saved its state.
                dismissAllowingStateLoss();
            }
        });
        return view;
    }
}
