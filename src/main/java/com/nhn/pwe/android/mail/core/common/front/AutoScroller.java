/*
 * Scrolls a ScrollView up or down in steps while a move is active, using delayed handler messages
 * with what 0. A move call records the direction and schedules the first step 100 ms later. After
 * that, each handled message scrolls 30 px and schedules the next step 40 ms later, which is about
 * 750 px per second. stopToMove only sets the idle state, so the next pending message does
 * nothing, schedules no follow-up, and the loop ends.
 */
package com.nhn.pwe.android.mail.core.common.front;

import android.os.Handler;
import android.os.Message;
import android.widget.ScrollView;

public class AutoScroller extends Handler {
    private static final int SCROLL_DISTANCE_FACTOR = 30;
    private static final int SCROLL_INTERVAL = 40;

    private ScrollerState scrollerState = ScrollerState.STATE_IDLE;
    private ScrollView targetScrollView;

    private enum ScrollerState {
        STATE_IDLE,
        STATE_MOVE_TO_TOP,
        STATE_MOVE_TO_BOTTOM,
    }

    public AutoScroller(ScrollView targetScrollView) {
        this.targetScrollView = targetScrollView;
    }

    public void moveToTop() {
        // A repeated call in the same direction is ignored, so the 100 ms start delay does not
        // restart on every call; switching direction clears the pending message and starts again.
        if (scrollerState != ScrollerState.STATE_MOVE_TO_TOP) {
            scrollerState = ScrollerState.STATE_MOVE_TO_TOP;
            removeMessages(0);
            sendEmptyMessageDelayed(0, 100);
        }
    }

    public void moveToBottom() {
        if (scrollerState != ScrollerState.STATE_MOVE_TO_BOTTOM) {
            scrollerState = ScrollerState.STATE_MOVE_TO_BOTTOM;
            removeMessages(0);
            sendEmptyMessageDelayed(0, 100);
        }
    }

    public void stopToMove() {
        if (scrollerState != ScrollerState.STATE_IDLE) {
            scrollerState = ScrollerState.STATE_IDLE;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (scrollerState) {
            case STATE_MOVE_TO_TOP:
                targetScrollView.scrollBy(0, -SCROLL_DISTANCE_FACTOR);
                sendEmptyMessageDelayed(0, SCROLL_INTERVAL);
                break;

            case STATE_MOVE_TO_BOTTOM:
                targetScrollView.scrollBy(0, SCROLL_DISTANCE_FACTOR);
                sendEmptyMessageDelayed(0, SCROLL_INTERVAL);
                break;

            default:
                break;
        }
    }
}
