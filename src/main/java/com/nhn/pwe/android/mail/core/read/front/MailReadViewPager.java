/*
 * A ViewPager whose page-swipe interception can be switched off. While the yield flag is set,
 * onInterceptTouchEvent returns false, so touches go to the child page instead of being taken for
 * a swipe.
 */
package com.nhn.pwe.android.mail.core.read.front;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 메일 읽기 ViewPager
 * 터치를 막을 수 있도록 함.
 */
public class MailReadViewPager extends ViewPager {
    /**
     * Starts false, so the pager acts like a plain ViewPager until setYieldTouchEvent(true) is
     * called.
     */
    private boolean yieldTouchEvent = false;

    public MailReadViewPager(Context context) {
        super(context);
    }

    public MailReadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (yieldTouchEvent) {
            // 터치를 막을때에는 false
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 터치이벤트를 막을것인지 아닌지.
     */
    public void setYieldTouchEvent(boolean shouldDoYiled) {
        this.yieldTouchEvent = shouldDoYiled;
    }
}
