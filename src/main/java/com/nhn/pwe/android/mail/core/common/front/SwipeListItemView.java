/*
 * Renders one swipeable list row: a content child slides sideways over a coloured background, and
 * a status icon container follows the exposed gap. The owning list calls movePosX with the swipe
 * direction and offset on each move and each animation frame. movePosX moves the content, flips
 * the commit flag when the offset crosses a width-based threshold, and updates the icon; onDraw
 * paints a background whose colour depends on which side the content has moved toward. onLayout
 * must run before movePosX or onDraw, because it looks up the required children and computes the
 * thresholds and background rectangles. At release the list reads isCommitPosition and
 * getEndActionOnCurrentPosition to choose where to animate and whether to report the swipe.
 */
package com.nhn.pwe.android.mail.core.common.front;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.front.SwipeListView.SwipeMode;
import com.nhn.pwe.android.mail.core.common.front.SwipeListView.SwipeableView;
import com.nhn.pwe.android.mail.core.common.utils.Utils;

/**
 * The layout must contain children with the ids swipeStatusContainer, swipeStatusTopView,
 * swipeStatusBottomView and swipeContentView. readItem stays false and conversationItemMode stays
 * null until setSwipeInfo is called; while it is null, no arrow rectangle or padding applies.
 */
public class SwipeListItemView extends RelativeLayout implements SwipeableView {

    /**
     * Picks the shadow insets that frame the background and place the icon. MODE_LEFT_ARROW uses
     * the left-head rectangle and shifts the icon right by its left edge. MODE_RIGHT_ARROW uses
     * the right-head rectangle and shifts the icon left by the right padding plus its right inset.
     * MODE_NONE keeps the plain card rectangle.
     */
    public static enum ConversationItemMode {
        MODE_NONE,
        MODE_LEFT_ARROW,
        MODE_RIGHT_ARROW
    }
    /**
     * Fractions of the row width past which a swipe counts as committed; for a 1000 px row the
     * thresholds are 300 px from the left and 370 px from the right.
     */
    private static float LEFT_ACTION_CANCEL_WIDTH_RATIO = 0.30f;
    private static float RIGHT_ACTION_CANCEL_WIDTH_RATIO = 0.37f;

    private int viewId;
    private boolean readItem;
    private ConversationItemMode conversationItemMode;
    /**
     * Resting x of the content view, equal to the left padding; onDraw compares the content's
     * current x against it.
     */
    private int contentViewDefaultX;
    /**
     * Area that onDraw fills; onLayout sets it from the card insets only while no swipe is active,
     * and movePosX replaces it with a head rectangle when a swipe starts in an arrow mode.
     */
    private Rect contentViewRect = new Rect();
    private Rect contentViewLeftHeadRect = new Rect();
    private Rect contentViewRightHeadRect = new Rect();

    /**
     * Static, so every instance shares these insets. Each constructor overwrites
     * cardViewShadowRect, the attribute constructors overwrite both head rectangles, and the
     * one-argument constructor only creates empty ones when none exist yet.
     */
    private static Rect cardViewShadowRect;
    private static Rect leftHeadCardViewShadowRect;
    private static Rect rightHeadCardViewShadowRect;

    /**
     * Pixel thresholds recomputed on every layout; both are 0 until the first layout.
     */
    private int leftActionCancelWidth = 0;
    private int rightActionCancelWidth = 0;

    private View contentView;
    private View swipeStatusContainer;
    private ImageView swipeStatusTopView;
    private ImageView swipeStatusBottomView;
    private final int readImageResId = R.drawable.list_btn_read_enb;
    private final int unreadImageResId = R.drawable.list_btn_unread_enb;
    private final int trashCoverResId = R.drawable.list_btn_del_cover;
    private final int trashBoxResId = R.drawable.list_btn_del_box;

    private Paint fromLeftBgPaint;
    private Paint fromRightBgPaint;

    private SwipeMode swipeMode = SwipeMode.MODE_NONE;
    /**
     * True while the offset is past the commit threshold. It changes only when the offset crosses
     * the threshold, so the icon swap or rotation runs once per crossing. It is not cleared on
     * return to MODE_NONE; the first below-threshold move of the next swipe clears it.
     */
    private boolean onCommitPosition = false;

    /**
     * Without attributes, the head rectangles keep whatever an earlier instance set, or stay empty
     * for the first instance.
     */
    public SwipeListItemView(Context context) {
        super(context);
        init(context);
        if (leftHeadCardViewShadowRect == null) {
            leftHeadCardViewShadowRect = new Rect();
        }
        if (rightHeadCardViewShadowRect == null) {
            rightHeadCardViewShadowRect = new Rect();
        }
    }

    public SwipeListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        getConverationItemAttributeRect(context, attrs);
    }

    public SwipeListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        getConverationItemAttributeRect(context, attrs);
    }

    private void getConverationItemAttributeRect(Context context, AttributeSet attrs) {
        // Indexes 0 to 3 are read as the left-head insets (left, top, right, bottom) and 4 to 7 as
        // the right-head insets, each defaulting to 0 px; the indexes follow the attribute order
        // of the styleable.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwipeListItemView, 0, 0);

        leftHeadCardViewShadowRect = new Rect( typedArray.getDimensionPixelSize(0, 0),
                                               typedArray.getDimensionPixelSize(1, 0),
                                               typedArray.getDimensionPixelSize(2, 0),
                                               typedArray.getDimensionPixelSize(3, 0));

        rightHeadCardViewShadowRect = new Rect( typedArray.getDimensionPixelSize(4, 0),
                                                typedArray.getDimensionPixelSize(5, 0),
                                                typedArray.getDimensionPixelSize(6, 0),
                                                typedArray.getDimensionPixelSize(7, 0));
        // The TypedArray goes back to the framework pool here and must not be read afterwards.
        typedArray.recycle();
    }

    private void init(Context context) {
        // ViewGroups skip onDraw by default; clearing this flag lets onDraw paint the swipe
        // background.
        setWillNotDraw(false);
        fromLeftBgPaint = new Paint();
        fromLeftBgPaint.setColor(context.getResources().getColor(R.color.swipeReadBackColor));
        fromRightBgPaint = new Paint();
        fromRightBgPaint.setColor(context.getResources().getColor(R.color.actionDeleteLayoutApply));

        // Reassigns the shared static rectangle on every construction, so all rows use the insets
        // read by the most recently constructed one.
        cardViewShadowRect = new Rect(context.getResources().getDimensionPixelSize(R.dimen.card_view_shadow_left),
                context.getResources().getDimensionPixelSize(R.dimen.card_view_shadow_top),
                context.getResources().getDimensionPixelSize(R.dimen.card_view_shadow_right),
                context.getResources().getDimensionPixelSize(R.dimen.card_view_shadow_bottom));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Children are looked up on each layout, which makes them available before the first
        // movePosX or onDraw call.
        swipeStatusContainer = findViewById(R.id.swipeStatusContainer);
        swipeStatusTopView = (ImageView) findViewById(R.id.swipeStatusTopView);
        swipeStatusBottomView = (ImageView) findViewById(R.id.swipeStatusBottomView);
        contentView = findViewById(R.id.swipeContentView);

        // A missing required child stops layout with an exception, rather than a null pointer
        // later in movePosX or onDraw.
        if (Utils.hasNull(swipeStatusContainer, swipeStatusTopView, swipeStatusBottomView, contentView)) {
            throw new IllegalArgumentException("SwipeListItemView must has following views : " +
                    "R.id.swipeStatusContainer, R.id.swipeStatusTopView, R.id.swipeStatusBottomView, R.id.swipeContentView");
        }
        // Recomputed on each layout so the thresholds follow width changes; the cast truncates, so
        // 0.37 × 1001 = 370.37 becomes 370.
        leftActionCancelWidth = (int) (getWidth()*LEFT_ACTION_CANCEL_WIDTH_RATIO);
        rightActionCancelWidth = (int) (getWidth()*RIGHT_ACTION_CANCEL_WIDTH_RATIO);
        contentViewDefaultX = getPaddingLeft();

        final int width = getWidth();
        final int height = getHeight();

        // During a swipe this rectangle may hold a head rectangle chosen by movePosX; skipping the
        // reset keeps a mid-swipe relayout from replacing it.
        if(swipeMode == SwipeMode.MODE_NONE){
            contentViewRect.set(getPaddingLeft() + cardViewShadowRect.left, getPaddingTop() + cardViewShadowRect.top,
                    width - getPaddingRight() - cardViewShadowRect.right, height - getPaddingBottom() - cardViewShadowRect.bottom);
        }
        // Both head rectangles are rebuilt from padding plus the shared insets, ready for movePosX
        // to copy when a swipe starts.
        contentViewLeftHeadRect.set(getPaddingLeft() + leftHeadCardViewShadowRect.left, getPaddingTop() + leftHeadCardViewShadowRect.top,
                width - getPaddingRight() - leftHeadCardViewShadowRect.right, height - getPaddingBottom() - leftHeadCardViewShadowRect.bottom);
        contentViewRightHeadRect.set(getPaddingLeft() + rightHeadCardViewShadowRect.left, getPaddingTop() + rightHeadCardViewShadowRect.top,
                width - getPaddingRight() - rightHeadCardViewShadowRect.right, height - getPaddingBottom() - rightHeadCardViewShadowRect.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // onDraw runs before the children are drawn, so the colour shows only where the content
        // has moved away. Content right of rest means a swipe from the left, and left of rest
        // means a swipe from the right; at rest nothing is painted.
        if (contentView.getX() > contentViewDefaultX) {
            canvas.drawRect(contentViewRect, fromLeftBgPaint);
        } else if (contentView.getX() < contentViewDefaultX) {
            canvas.drawRect(contentViewRect, fromRightBgPaint);
        }
    }

    @Override
    public void movePosX(SwipeMode swipeMode, int posX) {
        // posX is the offset from rest: positive when swiping from the left, negative from the
        // right, and 0 to reset.
        int contentViewX = getPaddingLeft() + posX;
        int leftImagePadding = 0;
        int rightImagePadding = 0;
        // This setup runs only when the mode changes, which happens at the start of a swipe and on
        // return to MODE_NONE. The rotation reset clears any tilt left by the trash-lid animation.
        if (this.swipeMode != swipeMode) {
            swipeStatusTopView.setRotation(0);
            if(conversationItemMode == ConversationItemMode.MODE_LEFT_ARROW){
                contentViewRect.set(contentViewLeftHeadRect);
                leftImagePadding = contentViewRect.left;
            }else if(conversationItemMode == ConversationItemMode.MODE_RIGHT_ARROW){
                contentViewRect.set(contentViewRightHeadRect);
            }
            if (swipeMode == SwipeMode.MODE_FROM_LEFT) {
                swipeStatusContainer.setX(getPaddingLeft() + leftImagePadding);
                swipeStatusTopView.setVisibility(View.VISIBLE);
                swipeStatusBottomView.setVisibility(View.GONE);
                swipeStatusTopView.setImageResource(readItem ? readImageResId : unreadImageResId);
            } else if (swipeMode == SwipeMode.MODE_FROM_RIGHT) {
                // Right-aligns the container inside the right padding.
                swipeStatusContainer.setX(getWidth() - swipeStatusContainer.getWidth() - getPaddingRight());
                swipeStatusTopView.setVisibility(View.VISIBLE);
                swipeStatusBottomView.setVisibility(View.VISIBLE);
                swipeStatusTopView.setImageResource(trashCoverResId);
                swipeStatusBottomView.setImageResource(trashBoxResId);
            } else { //SwipeMode.MODE_NONE
                swipeStatusTopView.setVisibility(View.GONE);
                swipeStatusBottomView.setVisibility(View.GONE);
            }
        }
        // For a right swipe posX is negative, so distance is where the content's right edge now
        // sits; for example, width 1000 and posX -400 give 600.
        int distance = getWidth() + posX;
        // Recomputed on every call because the block above runs only on a mode change.
        if(conversationItemMode == ConversationItemMode.MODE_LEFT_ARROW){
            leftImagePadding = contentViewRect.left;
        }else if(conversationItemMode == ConversationItemMode.MODE_RIGHT_ARROW){
            rightImagePadding = getPaddingRight() + rightHeadCardViewShadowRect.right;
        }

        // Stored after the comparison above so that the next call can detect a change of mode.
        this.swipeMode = swipeMode;
        if (swipeMode == SwipeMode.MODE_FROM_LEFT) {
            // Negative offsets are ignored, so the content never goes left of rest during a left
            // swipe.
            if(posX >= 0){
                contentView.setX(contentViewX);
            }
            // Below the threshold the icon shows the item's current read state, and past it the
            // state it will switch to. With a 300 px threshold, posX 301 sets the flag and swaps
            // the icon; moving back to 300 clears the flag.
            if (posX <= leftActionCancelWidth && onCommitPosition) {
                onCommitPosition = false;
                swipeStatusTopView.setImageResource(readItem ? readImageResId : unreadImageResId);

            } else if (posX > leftActionCancelWidth && !onCommitPosition) {
                onCommitPosition = true;
                swipeStatusTopView.setImageResource(readItem ? unreadImageResId : readImageResId);
            }

            // The icon stays pinned at the left until the offset passes the container width. After
            // that it is centred in the exposed gap: with content x 400 and a 100 px container, x
            // = 200 - 50 = 150, plus any arrow padding.
            if (posX <= getPaddingLeft() + swipeStatusContainer.getWidth()) {
                swipeStatusContainer.setX(getPaddingLeft() + leftImagePadding);
            } else {
                swipeStatusContainer.setX(contentView.getX() / 2 - swipeStatusContainer.getWidth() / 2 + leftImagePadding);
            }
        }
        else if (swipeMode == SwipeMode.MODE_FROM_RIGHT) {
            // Positive offsets are ignored, so the content never goes right of rest during a right
            // swipe.
            if (posX <= 0) {
                contentView.setX(contentViewX);
            }
            // With width 1000 and threshold 370, posX -370 gives distance 630 ≤ 630 and commits.
            // The lid then tilts -38 degrees about its bottom-left corner, and it swings back if
            // the offset returns below the threshold.
            if (distance > getWidth() - rightActionCancelWidth && onCommitPosition) {
                onCommitPosition = false;
                swipeStatusTopView.setPivotX(0);
                swipeStatusTopView.setPivotY(swipeStatusTopView.getHeight());
                swipeStatusTopView.animate().rotation(0).setInterpolator(new AccelerateInterpolator());
            } else if (distance <= getWidth() - rightActionCancelWidth && !onCommitPosition) {
                onCommitPosition = true;
                swipeStatusTopView.setPivotX(0);
                swipeStatusTopView.setPivotY(swipeStatusTopView.getHeight());
                swipeStatusTopView.animate().rotation(-38).setInterpolator(new DecelerateInterpolator());
            }

            // While the content's right edge still covers the container's slot, the container
            // stays pinned at the right. After that it is centred between that edge and the right
            // padding: with width 1000, no padding, content right at 600 and a 100 px container, x
            // = 200 + 600 - 50 = 750.
            if (getPaddingLeft() + posX + contentView.getWidth() >= getWidth() - getPaddingRight() - swipeStatusContainer.getWidth()) {
                swipeStatusContainer.setX(getWidth() - getPaddingRight() - swipeStatusContainer.getWidth() - rightImagePadding);
            } else {
                int contentRight = (int) contentView.getX() + contentView.getWidth();
                swipeStatusContainer.setX((getWidth()  - getPaddingRight() - contentRight) / 2 + contentRight
                        - swipeStatusContainer.getWidth() / 2 - rightImagePadding);
            }
        } else {
            // With the list's final call of 0, the content returns to its resting x.
            contentView.setX(contentViewX);
        }
        // Redraw so that onDraw repaints the background for the new content position.
        invalidate();
    }

    public boolean isCommitPosition() {
        return onCommitPosition;
    }

    /**
     * Only a committed right swipe slides off-screen. A left swipe, committed or not, animates
     * back to rest, and the list reports a committed left swipe once that animation ends.
     */
    @Override
    public SwipeListView.SwipeEndAction getEndActionOnCurrentPosition() {
        if(swipeMode == SwipeMode.MODE_FROM_RIGHT && onCommitPosition) {
            return SwipeListView.SwipeEndAction.ACTION_GO_TO_END_POSITION;
        } else {
            return SwipeListView.SwipeEndAction.ACTION_BACK_TO_DEFAULT_POSITION;
        }
    }

    public int getViewId() {
        return viewId;
    }

    /**
     * readItem picks which read or unread icon the left swipe shows before and after the commit
     * threshold.
     */
    public void setSwipeInfo(int viewId, boolean read, ConversationItemMode conversationItemMode){
        this.viewId = viewId;
        this.readItem = read;
        this.conversationItemMode = conversationItemMode;
    }

    @Override
    public void setViewHasTransientState(boolean hasTransientState) {
        // Transient state keeps ListView from recycling this row while the release animation still
        // moves it.
        ViewCompat.setHasTransientState(this, hasTransientState);
    }
}
