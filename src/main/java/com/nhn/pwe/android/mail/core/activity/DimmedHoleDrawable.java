/*
 * Drawable that fills its bounds with a dim colour and cuts a transparent circle out of it, placed
 * by gravity and margins. The mask bitmap is rebuilt on each bounds change, and draw only copies
 * that bitmap onto the canvas.
 */
package com.nhn.pwe.android.mail.core.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

public class DimmedHoleDrawable extends Drawable {
	private Bitmap bitmap;
	private int backgoundColor;
	private Paint paint;
	private int cx;
	private int cy;
	private int radius;
	private int gravity;
	private int topMargin;
	private int leftMargin;
	private int bottomMargin;
	private int rightMargin;

	public DimmedHoleDrawable(int backgroundColor, int gravity, int radius,
			int topMargin, int leftMargin, int bottomMargin, int rightMargin) {
		this.gravity = gravity;
		this.backgoundColor = backgroundColor;
		this.radius = radius;
		this.topMargin = topMargin;
		this.leftMargin = leftMargin;
		this.bottomMargin = bottomMargin;
		this.rightMargin = rightMargin;
		this.paint = new Paint();
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// ARGB_4444 keeps an alpha channel, which the transparent hole needs.
		bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(),
				Bitmap.Config.ARGB_4444);
		Canvas maskCanvas = new Canvas(bitmap);
		maskCanvas.drawColor(backgoundColor);

		// Only LEFT and RIGHT set the centre; with any other horizontal gravity cx keeps its
		// previous value, and cy works the same way with TOP and BOTTOM. Example: bounds right
		// 1080, radius 60 and right margin 20 give cx 1000.
		switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
		case Gravity.LEFT:
			cx = radius + leftMargin;
			break;
		case Gravity.RIGHT:
			cx = bounds.right - radius - rightMargin;
			break;
		}

		switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
		case Gravity.TOP:
			cy = radius + topMargin;
			break;
		case Gravity.BOTTOM:
			cy = bounds.bottom - radius - bottomMargin;
			break;
		}

		Paint xferPaint = new Paint();
		// DST_IN keeps the dim layer scaled by this paint's alpha, which is zero inside the
		// circle, so the circle becomes fully transparent while the rest stays dim.
		xferPaint.setAlpha(0);
		xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		xferPaint.setAntiAlias(true);

		maskCanvas.drawCircle(cx, cy, radius, xferPaint);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(bitmap, 0f, 0f, paint);
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		return 0;
	}

}
