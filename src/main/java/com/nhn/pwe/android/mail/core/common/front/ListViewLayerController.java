/*
 * Switches a fragment between three sibling views found by id: the content, an empty-list message
 * and a network-error message. Exactly one of them is visible at a time. The visible one is chosen
 * from the adapter's row count, whether more loading is pending, and the result code of the last
 * load.
 */
package com.nhn.pwe.android.mail.core.common.front;

import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.constants.MailResultCode;
import com.nhn.pwe.android.mail.core.common.utils.NLog;

public class ListViewLayerController {

	private static enum ActiveLayer {
		LAYER_CONTENT, LAYER_EMPTY_CONTENT, LAYER_NETWORK_ERROR
	}

	/**
	 * Returning true swallows every touch, so taps on the empty or error overlay never reach views
	 * underneath.
	 */
	static class TouchEventConsumer implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	}

	private ActiveLayer activeLayer = ActiveLayer.LAYER_CONTENT;

	private View fragmentContainer;
	private View contentLayer;
	private View emptyContentLayer;
	private View networkErrorLayer;

	public ListViewLayerController(View fragmentContainer) {
		super();
		this.fragmentContainer = fragmentContainer;
		contentLayer = fragmentContainer.findViewById(R.id.contentLayer);
		emptyContentLayer = fragmentContainer.findViewById(R.id.emptyContentLayer);
		networkErrorLayer = fragmentContainer.findViewById(R.id.networkErrorLayer);

		// All three views are required. A missing one fails right away here instead of causing a
		// null dereference later in setActiveLayer.
		if (contentLayer == null || emptyContentLayer == null || networkErrorLayer == null) {
			throw new IllegalArgumentException("ListViewLayerController " +
				"needs 3 layer. Content, Empty content and Network error.");
		}

		emptyContentLayer.setOnTouchListener(new TouchEventConsumer());
		networkErrorLayer.setOnTouchListener(new TouchEventConsumer());

		setActiveLayer(ActiveLayer.LAYER_CONTENT);
	}

	public ActiveLayer getActiveLayer() {
		return activeLayer;
	}

	private void setActiveLayer(ActiveLayer activeLayer) {
		this.activeLayer = activeLayer;

		// Hidden layers use GONE rather than INVISIBLE, so they take no layout space.
		contentLayer.setVisibility(this.activeLayer == ActiveLayer.LAYER_CONTENT ?
			View.VISIBLE : View.GONE);
		emptyContentLayer.setVisibility(this.activeLayer == ActiveLayer.LAYER_EMPTY_CONTENT ?
			View.VISIBLE : View.GONE);
		networkErrorLayer.setVisibility(this.activeLayer == ActiveLayer.LAYER_NETWORK_ERROR ?
			View.VISIBLE : View.GONE);
	}

	public void showContentLayer() {
		setActiveLayer(ActiveLayer.LAYER_CONTENT);
	}

	public void onDataChanged(MailResultCode mailResultCode, BaseAdapter baseAdapter, boolean hasMoreTransactions) {
		NLog.d("LifeCycle", "ListViewLayerController : onDataChanged : " +
			"mailResultCode : " + mailResultCode + " dataCount : " + baseAdapter.getCount() + " hasMoreTransaction : " + hasMoreTransactions);
		// Any rows at all show the content. With zero rows and more transactions pending, the
		// current layer is left unchanged. Only zero rows with nothing pending chooses between the
		// error layer (network failure) and the empty layer.
		if (baseAdapter.getCount() > 0) {
			setActiveLayer(ActiveLayer.LAYER_CONTENT);
		} else {
			if (!hasMoreTransactions) {
				if (mailResultCode.isNetworkFail()) {
					setActiveLayer(ActiveLayer.LAYER_NETWORK_ERROR);
				} else {
					setActiveLayer(ActiveLayer.LAYER_EMPTY_CONTENT);
				}
			}
		}
	}
}
