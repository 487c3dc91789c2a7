/*
 * Builds a fixed-size square bitmap once, in the constructor, and paints it on every draw. The
 * bitmap holds a filled circle, colored from a resource array when an id text is given. The source
 * bitmap is center-cropped to a square and composited onto that circle only. When display text is
 * given, its first character is laid out in white, and draw centers it over the bitmap. One
 * factory takes a caller's image; the other passes a blank bitmap, so only the colored circle and
 * the letter show.
 */
package com.nhn.pwe.android.mail.core.common.front;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.nhn.pwe.android.mail.core.R;

import org.apache.commons.lang3.StringUtils;

public class CircleFramedDrawable extends Drawable {

	private final Paint paint;

	private final Bitmap bitmap;

	/**
	 * Side length in pixels of the cached bitmap. It is also reported as the intrinsic width and
	 * height and is used to center the letter.
	 */
	private final int size;

	private TextPaint textPaint = null;

	/**
	 * Stays null unless display text was non-empty. Draw uses the null check to decide whether to
	 * paint a letter.
	 */
	StaticLayout textLayout;

	private CircleFramedDrawable(Context context, Bitmap bitmap, int size,
	                             String displayText, String idText, int textSize) {
		this.size = size;
		this.bitmap = Bitmap.createBitmap(size, size, Config.ARGB_8888);
		Canvas canvas = new Canvas(this.bitmap);

		// 전달 받은 bitmap 이미지가 사이드 보다 크게 다는 가정 하에
		// 최대 변길이 만큼 자른다.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Crops the largest centered square from the source. For a 200x100 image, softSide is 100
		// and the rect is (50, 0, 150, 100).
		int softSide = Math.min(width, height);
		Rect sourceRect = new Rect((width - softSide) / 2,
				(height - softSide) / 2, (width - softSide) / 2 + softSide, (height - softSide) / 2 + softSide);

		// 원이 놓여질 영역
		RectF destRect = new RectF(0, 0, size, size);

		// 원을 가지고 있는 패스
		Path circle = new Path();
		circle.addArc(destRect, 0, 360);

		// Clears the new bitmap to fully transparent pixels, so the corners outside the circle
		// stay see-through.
		canvas.drawColor(Color.BLACK, Mode.CLEAR);
		paint = new Paint();
		paint.setDither(true);
		paint.setAntiAlias(true);

		if (idText != null) {
			int[] colorArray = context.getResources().getIntArray(R.array.profile_background_colors);
			// Picks a color from the array by the id text's hash, so the same id always gets the
			// same color. For example, with 5 colors and a hash of -12, abs gives 12, and 12 % 5 =
			// 2 selects the third color. Without an id text, the paint keeps Paint's default
			// opaque black.
			paint.setColor(colorArray[Math.abs(idText.hashCode()) % colorArray.length]);
		}

		paint.setFilterBitmap(true);
		paint.setStyle(Paint.Style.FILL);

		// The circle must be drawn before the bitmap, because the SRC_ATOP step below only paints
		// where pixels already exist.
		canvas.drawPath(circle, paint);

		if (!StringUtils.isEmpty(displayText)) {
			textPaint = new TextPaint();
			textPaint.setDither(true);
			textPaint.setAntiAlias(true);
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(textSize);

			String firstText = String.valueOf(displayText.charAt(0));
			// The layout is exactly as wide as the one character, so centering it in draw only
			// needs the layout's own width and height.
			float textWidth = Layout.getDesiredWidth(firstText, textPaint);

			textLayout = new StaticLayout(firstText, textPaint,
					(int) textWidth, Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
		}

		// SRC_ATOP keeps the image only where the circle is opaque, which clips it to a round
		// shape. The xfermode is cleared afterward because the same paint is reused in draw.
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_ATOP));
		// 비트맵 이미지를 그린다.
		canvas.drawBitmap(bitmap, sourceRect, destRect, paint);
		paint.setXfermode(null);
	}

	public static CircleFramedDrawable createDrawable(
			Context context, Bitmap bitmap, float size) {
		// No text and no id, so the textSize argument of -1 is never read.
		return getInstance(context, bitmap, size, null, null, -1);
	}

	public static CircleFramedDrawable createDrawable(Context context,
			float size, String displayText, String idText, int textSize) {
		// A blank bitmap of the requested size serves as the image, so the result is just the
		// colored circle plus the letter.
		Bitmap bitmap = Bitmap.createBitmap((int)size, (int)size, Config.ARGB_8888);
		return getInstance(context, bitmap, size, displayText, idText, textSize);
	}

	private static CircleFramedDrawable getInstance(Context context, Bitmap bitmap, float size, String displayText, String idText, int textSize) {
		CircleFramedDrawable instance = new CircleFramedDrawable(context, bitmap, (int)size, displayText, idText, textSize);
		return instance;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(bitmap, 0, 0, paint);

		if (textLayout != null) {
			canvas.save();
			// Centers the letter using integer division. For size 100 and a 20x30 layout, the
			// canvas moves by (40, 35). save and restore keep this shift from leaking into later
			// drawing on the caller's canvas.
			canvas.translate((size - textLayout.getWidth()) / 2, (size - textLayout.getHeight()) / 2);
			textLayout.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		// Translucent, because the corners outside the circle are transparent.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public int getIntrinsicWidth() {
		return size;
	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}
}
