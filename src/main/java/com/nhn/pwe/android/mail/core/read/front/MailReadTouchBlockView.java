/*
 * A layout that takes every touch away from its children and routes it to one listener. Each event
 * feeds gesture and scale detectors built from that listener and is also passed raw to
 * blockedTouchEvent.
 */
package com.nhn.pwe.android.mail.core.read.front;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.AbsoluteLayout;

public class MailReadTouchBlockView extends AbsoluteLayout {

	public interface TouchEventListener extends GestureDetector.OnGestureListener,
			ScaleGestureDetector.OnScaleGestureListener {
		boolean blockedTouchEvent(MotionEvent event);
	}

	private TouchEventListener listener;
	GestureDetector gestureDetector;
	ScaleGestureDetector scaleGestureDetector;

	public MailReadTouchBlockView(Context context) {
		this(context, null);
	}

	public MailReadTouchBlockView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MailReadTouchBlockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must be called before the first touch arrives, because onTouchEvent uses the detectors and
	 * listener created here.
	 */
	public void setTouchEventListener(TouchEventListener listener) {
		gestureDetector = new GestureDetector(getContext(), listener);
		scaleGestureDetector = new ScaleGestureDetector(getContext(), listener);
		this.listener = listener;
	}

	/**
	 * Returning true intercepts every event, so child views never receive touches.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		scaleGestureDetector.onTouchEvent(ev);
		listener.blockedTouchEvent(ev);
		return true;
	}
}
