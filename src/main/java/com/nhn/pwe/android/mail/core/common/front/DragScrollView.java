/*
 * Watches drag-and-drop events passing through a scroll view. It records whether a drag is in
 * progress and reports start and end, with the drag's local state, to an optional listener. During
 * a drag, it asks its auto-scroller to move up or down while the pointer is within a fixed band at
 * the top or bottom edge, and to stop elsewhere. Every event is still handed to the normal
 * ScrollView dispatch.
 */
package com.nhn.pwe.android.mail.core.common.front;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.widget.ScrollView;

public class DragScrollView extends ScrollView {

	/**
	 * Height in pixels of each edge band. For a 500 px tall view, y <= 30 scrolls up and y >= 470
	 * scrolls down.
	 */
	private static final int AUTO_SCROLL_HIT_AREA = 30;

	private boolean dragging = false;

	private AutoScroller autoScroller = new AutoScroller(this);

	private OnDragScrollViewListener listener;

	public DragScrollView(Context context) {
		super(context);
	}

	public DragScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchDragEvent(DragEvent event) {
		int action = event.getAction();
		if (action == DragEvent.ACTION_DRAG_STARTED) {
			this.dragging = true;

			if (listener != null) {
				listener.onDragStart(event.getLocalState());
			}
		} else if (action == DragEvent.ACTION_DRAG_ENDED) {
			this.dragging = false;
			// Scrolling is stopped when the drag ends, so it cannot keep running after the pointer
			// has been released.
			autoScroller.stopToMove();

			if (listener != null) {
				listener.onDragEnd(event.getLocalState(), event.getResult());
			}
		} else if (action == DragEvent.ACTION_DRAG_LOCATION) {
			int eventYPos = (int) event.getY();
			int scrollViewHeight = getHeight();

			if (eventYPos <= AUTO_SCROLL_HIT_AREA) {
				autoScroller.moveToTop();
			} else if (eventYPos >= scrollViewHeight - AUTO_SCROLL_HIT_AREA) {
				autoScroller.moveToBottom();
			} else {
				autoScroller.stopToMove();
			}

		}

		// Always delegating lets child views still receive and accept the drop.
		return super.dispatchDragEvent(event);
	}

	public boolean isDragging() {
		return dragging;
	}



	public void setOnDragScrollViewListener(OnDragScrollViewListener listener) {
		this.listener = listener;
	}

	public interface OnDragScrollViewListener {
		void onDragStart(Object object);

		void onDragEnd(Object object, boolean result);
	}


}
