/*
 * Turns list scroll-state changes into edge events. It remembers the previous state, reports
 * onScrolling when the list leaves idle and onScrollIdle when it returns, and on that return also
 * reports reaching the top or bottom. While the attachment filter is set, thumbnail loading under
 * one Picasso tag is paused during flings and resumed otherwise.
 */
package com.nhn.pwe.android.mail.core.common.front;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.nhn.pwe.android.mail.core.activity.ListFilter;
import com.nhn.pwe.android.mail.core.common.attach.thumbnail.ThumbnailServiceProvider;
import com.squareup.picasso.Picasso;

public class ScrollStateTracker implements OnScrollListener {
	
	/**
	 * Previous state, compared with each new one and updated at the end of onScrollStateChanged.
	 */
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

	private OnScrollStateTrackerListener listener = OnScrollStateTrackerListener.EMPTY;

	private ListFilter currentListFilter;

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		if (currentListFilter != null && currentListFilter == ListFilter.FILTER_ATTACHMENT) {
			Picasso smPicasso = ThumbnailServiceProvider.getThumbnailPicasso();
			// Loading continues when idle or while a finger drags, and pauses only during flings.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
					|| scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				smPicasso.resumeTag("ATTACH_LIST_IMAGE");
			} else {
				smPicasso.pauseTag("ATTACH_LIST_IMAGE");
			}
		}
		
		if (this.scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
				// IDLE -> SCROLLING[Flow, Drag]
				listener.onScrolling();
			}
		} else {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				// SCROLLING[Flow, Drag] -> IDLE
				listener.onScrollIdle();
			}
		}
		
		// Edge checks run only on the transition into idle. Top is checked first, so a list whose
		// items all fit on screen reports only top. With 20 items and last visible position 19,
		// bottom is reported.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& this.scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
			
			if (view.getFirstVisiblePosition() == 0) {
				// Top Reached
				listener.onReachedTop();
			} else if (view.getLastVisiblePosition() + 1 == view.getCount()) {
				// Bottom Reached
				listener.onReachedBottom();
			}
		}
		
		
		this.scrollState = scrollState;
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	public void setOnScrollStateTrackerListener(OnScrollStateTrackerListener listener) {
		this.listener = listener;
	}
	
	public void setCurrentListFilter(ListFilter currentListFilter) {
		this.currentListFilter = currentListFilter;
	}
	
	/**
	 * Every callback defaults to a no-op, so subclasses override only what they need.
	 */
	public static class OnScrollStateTrackerListener {
		
		public static final OnScrollStateTrackerListener EMPTY =
				new OnScrollStateTrackerListener();
		
		public void onScrollIdle() {
		}
		
		public void onScrolling() {
		}
		
		public void onReachedTop() {
		}
		
		public void onReachedBottom() {
		}
	}
}
