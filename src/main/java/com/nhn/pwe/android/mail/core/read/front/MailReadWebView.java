/*
 * A WebView that scrolls a separate header view together with its HTML body, so the header slides
 * off the top before the page itself scrolls. Touches arrive through blockedTouchEvent. A down
 * inside the header's current bounds, and the rest of that gesture, goes to the header; anything
 * else goes to onTouchEvent, which shifts coordinates below the header before WebView handles
 * them. onScroll turns gesture distances into offsets built on lastScrollX and lastScrollY and
 * clamps them. setContentScroll then moves the header, pads the body container and scrolls the
 * WebView. The isScroll flag is set only by onScroll and cleared by every other gesture callback.
 * While a drag is driving the layout, the flag makes onScrollChanged skip its own repositioning
 * and makes onTouchEvent cancel single-pointer touches. setHeaderView and setContainerView must be
 * called before any touch or scroll arrives, because those paths use both views without null
 * checks.
 */
package com.nhn.pwe.android.mail.core.read.front;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.nhn.pwe.android.mail.core.activity.MailMainActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 메일을 읽을때 사용되는 웹뷰..
 */
public class MailReadWebView extends WebView implements MailReadTouchBlockView.TouchEventListener  {
    /**
     * Angle tolerance in degrees: a gesture within 30° of an axis is locked to that axis in
     * onScroll and onFling.
     */
    private static final int SCROLL_DEGRESS_SLOP = 30;
    
    // 맨 위 영역.
    private View headerView;
    // 에러메시지 뷰 아랫쪽 영역
    private View errorView;
    // 본문 영역.
    private FrameLayout containerView;
    
    private float downX;
    private float downY;

    /**
     * Offsets are kept as zero or negative values. lastScrollY is the header's top edge, from 0
     * down to the clamped minimum, and lastScrollX is minus the WebView's horizontal scroll.
     */
    int lastScrollY = 0;
    int lastScrollX = 0;
	/**
	 * True only between onScroll and the next non-scroll gesture callback.
	 */
	boolean isScroll = false;
	/**
	 * Set by an ACTION_DOWN inside the header and cleared on UP or CANCEL. While it is set,
	 * blockedTouchEvent sends every event to the header, even events that move outside it.
	 */
	boolean isTitleTouch = false;

    // 스크립트 로딩 상태
	enum ScriptMode {
		MODE_NORMAL,
		MODE_PREPARING,
		MODE_PREPARED
	}

	// 스크립트 상태를 말해준다.
	private ScriptMode scriptMode = ScriptMode.MODE_NORMAL;
	
    public MailReadWebView(Context context) {
        this(context, null);
    }

    public MailReadWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MailReadWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setContainerView(FrameLayout containerView) {
        this.containerView = containerView;
    }

    public void setErrorView(View errorView) {
        this.errorView = errorView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean blockedTouchEvent(MotionEvent ev) {
    	boolean rv = true;

		if (isTitleTouch == false) {
			// ev.getY() is in this view's coordinates. The header's bottom edge is its Y, which is
			// zero or negative, plus its height, so only the part of the header still on screen
			// counts.
			if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getY() < (headerView.getY() + headerView.getMeasuredHeight())) {
				/*
				 * 메일 제목 영역을 터치했을때
				 */
				
				isTitleTouch = true;
				// Converts the event into header-local coordinates before dispatching;
				// offsetLocation changes ev itself.
				ev.offsetLocation(0, -headerView.getY());
				rv = headerView.dispatchTouchEvent(ev);
				
			} else {
				/*
				 * 그외 내용 영역에 대한 터치 업데이트.
				 * ex) 메일 본문 스크롤 같은.
				 */
				rv = onTouchEvent(ev);
			}
		} else {
			/*
			 * 메일 제목 영역 터치가 진행중.
			 */
			
			if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
				isTitleTouch = false;
			}
			
			ev.offsetLocation(0, -headerView.getY());
			rv = headerView.dispatchTouchEvent(ev);
		}
	
		return rv;
	}

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = true;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			if (!hasFocus()) {
				requestFocus();
			}

			if (!isActivated()) {
				setActivated(true);
			}
			break;
		}

		// Moves the touch point up by the header's visible bottom edge. For a 200px header at
		// Y=-50, the event moves up by 150, so WebView sees coordinates relative to the body's
		// top.
		ev.offsetLocation(0, -(headerView.getMeasuredHeight() + headerView.getY()));

		/*
		 * WebView로의 ACTION_DOWN 이벤트 전송 시점.
		 */
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// API 15 (ICE_CREAM_SANDWICH_MR1) 이하에서는 진행 중인 스크롤 애니메이션을 중단
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				// On API 15 and below, a scroll animation still running would keep moving the page
				// under a new touch. It is stopped through the reflective call.
				invokeAbortAnimation();
			}
		}

        if (getVisibility() == GONE) {
            // Body를 보여주지 않도록 설정되었을때.
            if (errorView.getVisibility() == VISIBLE) {
                // When the body is hidden, the already-shifted event goes to the error view, and
                // only while that view is shown.
                errorView.dispatchTouchEvent(ev);
            }
        } else {
            if (isScroll && ev.getPointerCount() < 2) {
                // During a header-driven drag, WebView's own single-finger scrolling is cancelled
                // so the two don't fight. Events with two or more pointers pass through unchanged,
                // so pinch zoom still works.
                ev.setAction(MotionEvent.ACTION_CANCEL);
            }

            result = super.onTouchEvent(ev);
        }
		
		return result;
	}

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Rebuilds this class's offsets from WebView's own scroll position. For example, t=300
        // with the header at Y=-200 gives newScrollY=-500.
        int newScrollX = -l;
        int newScrollY = -t + (int) headerView.getY();

        if (-newScrollX >= computeHorizontalScrollRange() - getMeasuredWidth()) {
            newScrollX = -(computeHorizontalScrollRange() - getMeasuredWidth());
        }

        // Lowest allowed vertical offset is the content range minus the view height plus the
        // header height. With a range of 3000, a height of 1000 and a header of 200, the clamp is
        // -2200.
        if (newScrollY <= -(computeVerticalScrollRange() - getMeasuredHeight() + headerView.getMeasuredHeight())) {
            newScrollY = -(computeVerticalScrollRange() - getMeasuredHeight() + headerView.getMeasuredHeight());
        }

        if (!isScroll) {
            // Skipped during an onScroll drag, because onScroll has already called
            // setContentScroll. Otherwise, flings and WebView-driven scrolls move the header here.
            setContentScroll(newScrollX, newScrollY, false);
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        isScroll = true;

        if (getVisibility() != GONE) {
            int newScrollX;
            int newScrollY;

            // 각도 계산
            double degree = Math.abs(Math.atan2(distanceX, distanceY) * 180.0 / Math.PI);
            // Below 30° or above 150° counts as vertical; the horizontal offset is frozen at its
            // last value.
            if ((degree < SCROLL_DEGRESS_SLOP) || (180.0 - degree < SCROLL_DEGRESS_SLOP)) {
                // Vertical scroll only
                newScrollX = lastScrollX;
                // Capped at 0, so the header can never be pulled below its resting position.
                newScrollY = Math.min(0, (int) (lastScrollY - distanceY));
            } else if (Math.abs(90.0 - degree) < SCROLL_DEGRESS_SLOP) {
                // Horizontal scroll only
                newScrollX = Math.min(0, (int) (lastScrollX - distanceX));
                newScrollY = lastScrollY;
            } else {
                // All Scroll
                newScrollX = Math.min(0, (int) (lastScrollX - distanceX));
                newScrollY = Math.min(0, (int) (lastScrollY - distanceY));
            }

            // 최대치...
            if (-newScrollX >= computeHorizontalScrollRange() - getMeasuredWidth()) {
                newScrollX = -(computeHorizontalScrollRange() - getMeasuredWidth());
            }
            if (newScrollY <= -(computeVerticalScrollRange() - getMeasuredHeight() + headerView.getMeasuredHeight())) {
                newScrollY = -(computeVerticalScrollRange() - getMeasuredHeight() + headerView.getMeasuredHeight());
            }

            // Passes true as the last argument; setContentScroll does not use this argument.
            setContentScroll(newScrollX, newScrollY, true);
        }

        return true;
    }

    /**
     * Re-applies the current vertical offset, for example after the header's size changes.
     */
    public void computeLayout() {
    	computeLayout(lastScrollY);
    }

    public void computeLayout(final int newScrollY) {
        if (headerView != null) {
            headerView.setY(newScrollY);
            // The padding update is posted to run later rather than applied at once. It uses
            // lastScrollY, not the newScrollY argument.
            post(new Runnable() {
                @Override
                public void run() {
                    containerView.setPadding(0, Math.max(0, lastScrollY + headerView.getMeasuredHeight()), 0, 0);
                    invalidate();
                }
            });
        }
    }

    private void setContentScroll(final int newScrollX, final int newScrollY, boolean isScrollChanged) {
        // While part of the header is visible, only the header moves, and the body is padded by
        // the header's visible height. Example: a 200px header with newScrollY=-50 sits at Y=-50
        // with padding 150. The WebView scrolls only horizontally, and only during a drag.
        if (newScrollY > -headerView.getMeasuredHeight()) {
            headerView.setY(Math.min(newScrollY, 0));
            // 헤더뷰가 보이는 높이만큼 본문 영역 위쪽에 패딩을 준다
            containerView.setPadding(0, Math.max(0, headerView.getMeasuredHeight() + newScrollY), 0, 0);
            if (isScroll) {
                scrollTo(-newScrollX, 0);
            }
        } else {
            // 헤더뷰가 완전히 가려지면 웹뷰 자체를 스크롤
            headerView.setY(-headerView.getMeasuredHeight());
            containerView.setPadding(0, Math.max(0, headerView.getMeasuredHeight() + newScrollY), 0, 0);
            scrollTo(-newScrollX, -(headerView.getMeasuredHeight() + newScrollY));
        }

        // Stored after moving, so the next onScroll adds its distance to these values.
        lastScrollX = newScrollX;
        lastScrollY = newScrollY;
        invalidate();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Clears isScroll so that onScrollChanged makes the header follow the fling as WebView
        // scrolls.
        isScroll = false;

        double degree = Math.abs(Math.atan2(velocityX, velocityY) * 180.0 / Math.PI);
        // Uses the same 30° bands as onScroll to zero the minor axis. A diagonal fling keeps both
        // velocities.
        if ((degree < SCROLL_DEGRESS_SLOP) || (180.0 - degree < SCROLL_DEGRESS_SLOP)) {
            // Vertical scroll only
            velocityX = 0.0f;
        } else if (Math.abs(90.0 - degree) < SCROLL_DEGRESS_SLOP) {
            // Horizontal scroll only
            velocityY = 0.0f;
        }

        // Velocities are negated because flingScroll takes the scroll direction, which is opposite
        // to the finger's motion.
        flingScroll((int) -velocityX, (int) -velocityY);

        // Returns false, so the fling is not reported as consumed.
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        isScroll = false;

	    downX = e.getX();
	    downY = e.getY();

	    return false; 
    }

    @Override
    public void onLongPress(MotionEvent e) {
        isScroll = false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        isScroll = false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        isScroll = false;
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        isScroll = false;
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        isScroll = false;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        isScroll = false;
    }

    /**
     * Looks up a declared method, including non-public ones, on the superclass of the runtime
     * class, and makes it accessible. Throws NoSuchMethodException when that class does not
     * declare it.
     */
    private Method invokeMethd(String action, Class<?>... parameterTypes) throws NoSuchMethodException {
        Method method = getClass().getSuperclass().getDeclaredMethod(action, parameterTypes);
        method.setAccessible(true);
        return method;
    }

    /**
     * Any reflection failure is swallowed, so on platforms without abortAnimation this call does
     * nothing.
     */
    private void invokeAbortAnimation() {
        try {
            Method method = invokeMethd("abortAnimation");
            method.invoke(this);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
        }

    }

	@Override
	public ActionMode startActionMode(ActionMode.Callback callback) {
		// Routes action-mode creation through the hosting activity together with this view's id.
		// The context must be a MailMainActivity, or the cast throws ClassCastException.
		return ((MailMainActivity) getContext()).startActionMode(getId(), callback);
	}

	/**
	 * This class only stores the script mode; it never changes it by itself.
	 */
	public ScriptMode getScriptMode() {
		return scriptMode;
	}

	public void setScriptMode(ScriptMode scriptMode) {
		this.scriptMode = scriptMode;
	}

}
