/*
 * Builds a custom action bar from a layout holding a back button and a move button, and forwards
 * their clicks to a registered OnActionBarListener. The caller places the inflated view from
 * getActionBarView and shows or hides the move button with enableMoveButton and disableMoveButton.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.folder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.nhn.pwe.android.mail.core.R;

public class FolderPickerActionBarAction {
    private LayoutInflater inflater;

    private View containerView;

    private ViewGroup actionBarView;

    private ImageButton backToPrevButton;

    private ImageButton moveButton;

    private OnActionBarListener listener;

    public FolderPickerActionBarAction(View containerView, LayoutInflater inflater) {
        this.containerView = containerView;
        this.inflater = inflater;

        initView();
    }

    /**
     * Inflated with a null parent, so the layout is not attached anywhere; the caller adds
     * getActionBarView to its own bar. The click handlers read listener only when clicked, so a
     * listener set after construction still receives the clicks.
     */
    private void initView() {
        actionBarView = (ViewGroup) inflater.inflate(R.layout.folder_picker_actionbar_action_layout, null);
        backToPrevButton = (ImageButton) actionBarView.findViewById(R.id.folderPickerTitlePrevButton);
        moveButton = (ImageButton) actionBarView.findViewById(R.id.folderPickerMoveButton);

        backToPrevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onBackToPreviousFragment();
            }
        });

        moveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onMoveButtonClicked();
            }
        });
    }

    public ViewGroup getActionBarView() {
        return actionBarView;
    }

    public interface OnActionBarListener {
        /**
         * No-op listener that setOnActionBarListener stores when given null, so a null argument
         * still leaves an object for the click handlers to call.
         */
        OnActionBarListener EMPTY = new OnActionBarListener() {
            @Override
            public void onMoveButtonClicked() {

            }

            @Override
            public void onBackToPreviousFragment() {

            }
        };

        void onMoveButtonClicked();

        void onBackToPreviousFragment();
    }

    public void setOnActionBarListener(OnActionBarListener listener) {
        if (listener != null)
            this.listener = listener;
        else
            this.listener = OnActionBarListener.EMPTY;
    }

    public void enableMoveButton() {
        moveButton.setEnabled(true);
        moveButton.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the rest of the bar does not shift
     * when it is hidden.
     */
    public void disableMoveButton() {
        moveButton.setEnabled(false);
        moveButton.setVisibility(View.INVISIBLE);
    }
}
