// Stand-in for the maker's PWEAlertDialog: a dialog showing a turning progress icon and a message.
package com.nhn.pwe.android.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PWEAlertDialog extends Dialog {

    public interface Listener {
        void onBackPressed(PWEAlertDialog dialog);
    }

    private Listener backPressedListener;

    public PWEAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Shows iconResId turning with animResId beside the message, under the title when there is
     * one. Back closes the dialog only when cancelable.
     */
    public void setProgressMode(String title, String message, int iconResId, int animResId, boolean cancelable) {
        Context context = getContext();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            layout.addView(titleView);
        }

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        ImageView iconView = new ImageView(context);
        iconView.setImageResource(iconResId);
        iconView.startAnimation(AnimationUtils.loadAnimation(context, animResId));
        row.addView(iconView);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setPadding(padding, 0, 0, 0);
        row.addView(messageView);
        layout.addView(row);

        setContentView(layout);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }

    public void setBackPressedListener(Listener backPressedListener) {
        this.backPressedListener = backPressedListener;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (backPressedListener != null) {
            backPressedListener.onBackPressed(this);
        }
    }
}
