/*
 * Extends ListView so that a quick horizontal drag on a row becomes a swipe, which the row draws
 * itself and which the listener may be told about. A down event records the touched SwipeableView
 * row and asks the listener which directions are allowed for its id. Move events choose a
 * direction once, then feed clamped offsets to the row's movePosX. Up or cancel starts a
 * ValueAnimator that keeps calling movePosX until the row is at rest or off-screen; it then resets
 * the row and notifies the listener if the row was committed at release. The per-gesture SwipeInfo
 * also decides whether each event reaches the normal ListView handling.
 */
package com.nhn.pwe.android.mail.core.common.front;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.nhn.pwe.android.mail.core.activity.AnimationDoneListener;
import com.nhn.pwe.android.mail.core.common.utils.UIUtils;

public class SwipeListView extends ListView {

    /**
     * A swipe is recognised only if, within 200 ms of the down event, the finger has moved at
     * least 50 px horizontally and less than 30 px vertically.
     */
    private static final int MAX_MOVEMENT_Y_FOR_TRIGGERING_SWIPE = 30;
    private static final int MIN_MOVEMENT_X_FOR_TRIGGERING_SWIPE = 50;
    private static final int SWIPE_TRIGGERING_THRESHOLD_TIME = 200;

    /**
     * The list drives the row through movePosX, reads isCommitPosition and
     * getEndActionOnCurrentPosition at release, and marks the row transient while the release
     * animation runs.
     */
    public interface SwipeableView {
        int getViewId();
        void movePosX(SwipeMode swipeMode, int posX);
        boolean isCommitPosition();
        SwipeEndAction getEndActionOnCurrentPosition();
        void setViewHasTransientState(boolean hasTransientState);
    }

    /**
     * The name gives the edge the swipe starts from, so MODE_FROM_LEFT means dragging rightwards.
     */
    enum SwipeMode {
        MODE_NONE,
        MODE_FROM_LEFT,
        MODE_FROM_RIGHT
    }

    enum SwipeEndAction {
        ACTION_BACK_TO_DEFAULT_POSITION,
        ACTION_GO_TO_END_POSITION,
    }

    /**
     * Never null, because the setter swaps null for EMPTY; EMPTY refuses both directions, so no
     * row swipes until a real listener is set.
     */
    private OnSwipeListViewListener listener = OnSwipeListViewListener.EMPTY;

    /**
     * Checked only when a direction is being chosen, in addition to the listener's per-item
     * answers; a swipe already under way is not affected.
     */
    private boolean blockFromLeftSwipeing = false;
    private boolean blockFromRightSwiping = false;
    /**
     * Null when the down event missed every SwipeableView row, in which case every event goes to
     * ListView unchanged.
     */
    private SwipeInfo lastSwipeInfo = null;

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeListView(Context context) {
        super(context);
    }

    public void blockSwiping() {
        blockFromLeftSwipeing = true;
        blockFromRightSwiping = true;
    }

    public void blockFromLeftSwipeing() {
        blockFromLeftSwipeing = true;
    }

    public void blockFromRightSwiping() {
        blockFromRightSwiping = true;
    }

    public void unblockSwiping() {
        blockFromLeftSwipeing = false;
        blockFromRightSwiping = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean returningValue = true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                listener.onSwipeViewDown();

                Pair<Integer, View> wrapper = getViewWithPositionByCoordinate(event.getX(), event.getY());
                if (wrapper != null && wrapper.second instanceof SwipeableView) {

                    lastSwipeInfo = new SwipeInfo();
                    lastSwipeInfo.swipeMode = SwipeMode.MODE_NONE;
                    lastSwipeInfo.downX = (int) event.getX();
                    lastSwipeInfo.downY = (int) event.getY();
                    lastSwipeInfo.swipeableViewPos = wrapper.first;
                    lastSwipeInfo.swipeableView = (SwipeableView) wrapper.second;

                    // The permissions are asked once per gesture, by item id, and are not queried
                    // again on later moves.
                    if(lastSwipeInfo.swipeableView != null) {
                        int id = lastSwipeInfo.swipeableView.getViewId();
                        lastSwipeInfo.canSwipingFromLeft = listener.canSwipingFromLeft(id);
                        lastSwipeInfo.canSwipingFromRight = listener.canSwipingFromRight(id);
                    }
                } else {
                    lastSwipeInfo = null;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE : {

                if(lastSwipeInfo != null) {

                    // A gesture that is too slow, too vertical or blocked stays MODE_NONE and
                    // keeps reaching ListView as an ordinary scroll or click. A blocked direction
                    // leaves the mode unset, so a later move in an allowed direction within the
                    // time limit can still start a swipe. For example, 60 px right and 10 px down
                    // 150 ms after the down event starts MODE_FROM_LEFT.
                    if(lastSwipeInfo.swipeMode == SwipeMode.MODE_NONE
                            && event.getEventTime() - event.getDownTime() <= SWIPE_TRIGGERING_THRESHOLD_TIME
                            && Math.abs(event.getX() - lastSwipeInfo.downX) >= MIN_MOVEMENT_X_FOR_TRIGGERING_SWIPE
                            && Math.abs(event.getY() - lastSwipeInfo.downY) < MAX_MOVEMENT_Y_FOR_TRIGGERING_SWIPE ) {

                        // 현재 스와이핑 중이 아닌 경우이므로 좌 스와이핑으로 됬는지 우스와이핑으로 됬는지 판별해야함.
                        SwipeMode swipeMode = event.getX() - lastSwipeInfo.downX > 0 ? SwipeMode.MODE_FROM_LEFT : SwipeMode.MODE_FROM_RIGHT;

                        if (swipeMode == SwipeMode.MODE_FROM_LEFT) {
                            if (blockFromLeftSwipeing || !lastSwipeInfo.canSwipingFromLeft) {
                                // DO NOTHING
                            } else {
                                lastSwipeInfo.swipeMode = swipeMode;
                                // Tells the end of this method to cancel ListView's own gesture,
                                // once.
                                lastSwipeInfo.modeChangedFlag = true;
                            }
                        } else if (swipeMode == SwipeMode.MODE_FROM_RIGHT) {
                            if (blockFromRightSwiping || !lastSwipeInfo.canSwipingFromRight) {
                                // DO NOTHING
                            } else {
                                lastSwipeInfo.swipeMode = swipeMode;
                                lastSwipeInfo.modeChangedFlag = true;
                            }
                        }
                    }

                    if (lastSwipeInfo.swipeableView != null) {
                        // Offsets are clamped toward rest; in MODE_FROM_LEFT, a finger 20 px left
                        // of the down point sends 0.
                        int movingX = (int) event.getX() - lastSwipeInfo.downX;
                        if (lastSwipeInfo.swipeMode == SwipeMode.MODE_FROM_LEFT) {
                            lastSwipeInfo.swipeableView.movePosX(lastSwipeInfo.swipeMode, movingX <= 0 ? 0 : movingX);
                        } else if (lastSwipeInfo.swipeMode == SwipeMode.MODE_FROM_RIGHT) {
                            lastSwipeInfo.swipeableView.movePosX(lastSwipeInfo.swipeMode, movingX >= 0 ? 0 : movingX);
                        }
                    }

                }
                break;
            }

            case MotionEvent.ACTION_UP :
            case MotionEvent.ACTION_CANCEL:{
                if(lastSwipeInfo != null) {
                    if(lastSwipeInfo.swipeableView == null) {
                        lastSwipeInfo.clear();
                    } else {

                        // A gesture that never became a swipe needs no animation, and ListView
                        // handles its up event below.
                        if (lastSwipeInfo.swipeMode == SwipeMode.MODE_FROM_LEFT || lastSwipeInfo.swipeMode == SwipeMode.MODE_FROM_RIGHT) {
                            int upX = (int) event.getX() - lastSwipeInfo.downX;
                            // Copied into final locals for the callbacks; a later down event
                            // replaces lastSwipeInfo with a new object, and the callbacks still
                            // act on this gesture's row. The commit state is fixed here, before
                            // the animation moves the row any further.
                            final SwipeInfo upSwipeInfo = lastSwipeInfo;
                            final boolean onCommitPosition = upSwipeInfo.swipeableView.isCommitPosition();
                            final boolean fromLeft = upSwipeInfo.swipeMode == SwipeMode.MODE_FROM_LEFT;
                            final int viewId = upSwipeInfo.swipeableView.getViewId();
                            ValueAnimator animator;

                            // For example, width 1080 and a committed right swipe released at -500
                            // animate from -500 to -1080; otherwise the row animates back to 0.
                            if (upSwipeInfo.swipeableView.getEndActionOnCurrentPosition() == SwipeEndAction.ACTION_GO_TO_END_POSITION) {
                                animator = ValueAnimator.ofInt(upX, lastSwipeInfo.swipeMode == SwipeMode.MODE_FROM_LEFT ? getWidth() : -getWidth());
                            } else {
                                animator = ValueAnimator.ofInt(upX, 0);
                            }
                            // Keeps ListView from recycling the row while the animator still moves
                            // it.
                            upSwipeInfo.swipeableView.setViewHasTransientState(true);
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    if (upSwipeInfo.swipeableView != null) {
                                        upSwipeInfo.swipeableView.movePosX(upSwipeInfo.swipeMode, (Integer) animation.getAnimatedValue());
                                    }
                                }
                            });
                            animator.addListener(new AnimationDoneListener() {
                                @Override
                                protected void onAnimationDone(Animator animation, boolean cancel) {
                                    // The cancel argument is ignored. The row is reset to rest,
                                    // and movePosX with MODE_NONE hides its icons; only then is
                                    // the listener notified. Clearing the SwipeInfo last returns
                                    // its mode to MODE_NONE.
                                    if (upSwipeInfo.swipeableView != null) {
                                        upSwipeInfo.swipeableView.movePosX(SwipeMode.MODE_NONE, 0);
                                        if(onCommitPosition) {
                                            if (fromLeft) {
                                                listener.onSwipedFromLeft(viewId);
                                            } else {
                                                listener.onSwipedFromRight(viewId);
                                            }
                                        }
                                        upSwipeInfo.swipeableView.setViewHasTransientState(false);
                                        upSwipeInfo.clear();
                                    }
                                }
                            });
                            animator.start();

                        }
                    }

                }
                break;
            }
        }


        // From here the swipe state decides how, or whether, the event reaches ListView.
        if(lastSwipeInfo == null) {
            returningValue = super.onTouchEvent(event);
        } else {
            // 스와이핑 중에는 외부에서 아무런 이벤트가 끼어들 수 없다.
            if(lastSwipeInfo.modeChangedFlag) {
                // 스와이핑으로 판별된 경우. 외부와 흐름을 차단해야한다.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Cleared so that the cancel is sent only once per gesture.
                lastSwipeInfo.modeChangedFlag = false;

                // ListView gets a pooled copy of this event set to ACTION_CANCEL, which ends any
                // press, scroll or click it had started; the copy is then recycled.
                MotionEvent cancelEvent = MotionEvent.obtain(event);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                returningValue = super.onTouchEvent(cancelEvent);
                cancelEvent.recycle();
            }
            else if(lastSwipeInfo.swipeMode == SwipeMode.MODE_NONE) {
                // 아직 스와이핑으로 판별되지 않은 경우.
                super.onTouchEvent(event);
            }
        }

        // While a SwipeInfo exists, true is returned so the list keeps the gesture. Events of an
        // active swipe after its cancel, including the up event and any event during the release
        // animation, never reach ListView.
        return returningValue;
    }

    /**
     * Returns the position and view of the first child whose hit rectangle contains the point, or
     * null. Positions start at the helper's value for the first visible position and rise by one
     * per child.
     */
    private Pair<Integer, View> getViewWithPositionByCoordinate(float x, float y) {
        int startPos = UIUtils.getListItemPosition(this, getFirstVisiblePosition());
        Rect tempRect = new Rect();
        Pair<Integer,View> returningPair = null;
        for(int i =0; i<getChildCount();i++,startPos++) {
            tempRect.setEmpty();
            View itemView = getChildAt(i);
            itemView.getHitRect(tempRect);
            if(tempRect.contains((int)x,(int)y)) {
                returningPair = new Pair<Integer, View>(startPos, itemView);
                break;
            }
        }
        return returningPair;
    }

    public void setOnSwipeListViewListener(OnSwipeListViewListener listener) {
        if(listener == null) {
            this.listener = OnSwipeListViewListener.EMPTY;
        } else {
            this.listener = listener;
        }
    }

    /**
     * One per gesture, created on the down event and cleared when the release animation ends.
     * Until the listener's answers are stored, both directions are allowed.
     */
    static class SwipeInfo {

        private SwipeMode swipeMode;
        private int downX;
        private int downY;
        private int swipeableViewPos;

        private boolean canSwipingFromLeft;
        private boolean canSwipingFromRight;
        /**
         * True only from the move that starts a swipe to the end of that same onTouchEvent call.
         */
        private boolean modeChangedFlag;
        private SwipeableView swipeableView;

        public SwipeInfo() {
            clear();
        }

        public void clear() {
            modeChangedFlag = false;
            swipeMode = SwipeMode.MODE_NONE;
            downX = 0;
            downY = 0;
            swipeableViewPos = -1;
            swipeableView = null;
            canSwipingFromLeft = true;
            canSwipingFromRight = true;
        }

    }

    public interface OnSwipeListViewListener {
        public void onSwipeViewDown();
        public boolean canSwipingFromLeft(int itemId);
        public boolean canSwipingFromRight(int itemId);
        public void onSwipedFromLeft(int itemId);
        public void onSwipedFromRight(int itemId);

        /**
         * Fallback that refuses both directions and ignores every callback.
         */
        static final OnSwipeListViewListener EMPTY = new OnSwipeListViewListener() {
            @Override
            public void onSwipeViewDown() {
                // DO NOTHING
            }

            @Override
            public boolean canSwipingFromLeft(int position) {
                return false;
            }

            @Override
            public boolean canSwipingFromRight(int position) {
                return false;
            }

            @Override
            public void onSwipedFromLeft(int position) {
                // DO NOTHING
            }

            @Override
            public void onSwipedFromRight(int position) {
                // DO NOTHING
            }
        };
    }
}
