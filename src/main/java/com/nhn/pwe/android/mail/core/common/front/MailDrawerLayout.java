package com.nhn.pwe.android.mail.core.common.front;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * DrawerLayout that can yield touch events: while yielding it neither intercepts nor consumes
 * touches, so the content below (a web view, a pager) gets every gesture.
 */
public class MailDrawerLayout extends DrawerLayout {

    private boolean yieldTouchEvent = false;

    public MailDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setYieldTouchEvent(boolean yieldTouchEvent) {
        this.yieldTouchEvent = yieldTouchEvent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !yieldTouchEvent && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !yieldTouchEvent && super.onTouchEvent(ev);
    }
}
