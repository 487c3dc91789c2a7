/*
 * Supplies a grid with sticker thumbnails from the sticker set chosen by the current category
 * index. Counts, items and views all query the sticker manager with that same index, so changing
 * it through setCategory invalidates the grid and each cell is rebuilt from the new set. Images
 * load asynchronously through the shared Picasso instance into recycled square ImageViews.
 */
package com.nhn.pwe.android.mail.core.write.front;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nhn.pwe.android.common.stickermodule.PWEStickerManager;
import com.nhn.pwe.android.common.stickermodule.PWEStickerManagerProvider;
import com.nhn.pwe.android.common.stickermodule.Sticker;
import com.nhn.pwe.android.common.stickermodule.StickerImageStorage;
import com.nhn.pwe.android.common.stickermodule.StickerSet;
import com.nhn.pwe.android.mail.core.R;
import com.squareup.picasso.Picasso;

public class StickerAdapter extends BaseAdapter {

	/**
	 * Tag put on each sticker load request, so Picasso requests from this grid can be paused or
	 * cancelled together by tag.
	 */
	public static final String STICKER_IMAGE = "stickerImage";

	Context context = null;
	GridView gridView = null;

	StickerImageStorage stickerImageStorage;

	PWEStickerManager stickerManager = null;
	int currentCategory = 0;

	/**
	 * Holds the sticker_image_width dimension converted to pixels, used as both the width and the
	 * height of each cell.
	 */
	int displayWidth;

	Picasso stickerPicasso;

	public StickerAdapter(Context c, PWEStickerManager stickerManager) {
		this.context = c;

		this.stickerManager = stickerManager;
		this.stickerImageStorage = PWEStickerManagerProvider
				.getStickerImageStorage();

		Display display = ((WindowManager) c
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		displayWidth = (int) (context.getResources()
				.getDimension(R.dimen.sticker_image_width));

		stickerPicasso = PWEStickerManagerProvider.getStickerPicasso();
	}

	/**
	 * Invalidation, rather than a plain change notice, makes the grid drop its current views,
	 * since positions now refer to another set.
	 */
	public synchronized void setCategory(int category) {
		this.currentCategory = category;
		notifyDataSetInvalidated();
	}

	public int getCategory() {
		return this.currentCategory;
	}

	public void setGridView(GridView grd) {
		gridView = grd;
	}

	@Override
	public int getCount() {
		StickerSet set = stickerManager.getStickerSet(currentCategory);
		// A category with no set yields an empty grid instead of failing.
		return (set != null) ? set.getStickerCount() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the local image path of the sticker at this position, looked up by its id, not
		// the Sticker itself.
		String stickerId = stickerManager.getStickerIdByStickerSetSeq(
				currentCategory, position);
		return stickerImageStorage.getStickerImagePath(stickerId);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// A new cell is configured only once; recycled views keep their size, padding and selector
		// background, and only the image is replaced below.
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(displayWidth,
					displayWidth));
			imageView.setAdjustViewBounds(false);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setPadding(8, 8, 8, 8);
			imageView
					.setBackgroundResource(R.drawable.selector_sticker_item_background);
		} else {
			imageView = (ImageView) convertView;
		}

		Sticker sticker = stickerManager.getStickerByStickerSetSeq(
				currentCategory, position);
		// Loading into a recycled view replaces the request pending for it, and the placeholder
		// shows until the remote image arrives; noFade avoids an animation on every rebind.
		stickerPicasso.load(sticker.getImageurl()).noFade()
				.tag(STICKER_IMAGE).placeholder(R.drawable.icon_non_image)
				.into(imageView);

		return imageView;
	}
}
