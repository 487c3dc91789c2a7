package com.nhn.pwe.android.mail.core.read.front;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * FrameLayout that shows every touch event passing through it to a listener before its children
 * get it. The listener only watches; dispatch goes on as usual.
 */
public class TouchableFrameLayout extends FrameLayout {

    public interface OnTouchableEventListener {
        void onTouchEvent(MotionEvent event);
    }

    /**
     * Listener that ignores every event.
     */
    public static final OnTouchableEventListener EMPTY = new OnTouchableEventListener() {
        @Override
        public void onTouchEvent(MotionEvent event) {
        }
    };

    private OnTouchableEventListener onTouchableEventListener = EMPTY;

    public TouchableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchableEventListener(OnTouchableEventListener onTouchableEventListener) {
        this.onTouchableEventListener = onTouchableEventListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        onTouchableEventListener.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
