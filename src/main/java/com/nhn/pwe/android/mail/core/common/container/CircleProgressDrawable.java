package com.nhn.pwe.android.mail.core.common.container;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Progress ring: an arc from twelve o'clock, clockwise, whose sweep follows the drawable level as
 * a percentage (level 50 draws half the circle). ImageView.setImageLevel sets the level.
 */
public class CircleProgressDrawable extends Drawable {

    private static final int MAX_PROGRESS = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public CircleProgressDrawable(int color, int strokeWidth) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The ring is inset by half the stroke so the whole stroke stays inside the bounds.
        float inset = paint.getStrokeWidth() / 2;
        float size = Math.min(bounds.width(), bounds.height());
        float left = bounds.left + (bounds.width() - size) / 2;
        float top = bounds.top + (bounds.height() - size) / 2;
        arcBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);

        int progress = Math.min(getLevel(), MAX_PROGRESS);
        canvas.drawArc(arcBounds, -90, 360f * progress / MAX_PROGRESS, false, paint);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
