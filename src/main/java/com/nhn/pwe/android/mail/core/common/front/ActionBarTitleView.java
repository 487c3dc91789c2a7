/*
 * Custom view that draws a one-line action bar title, and optionally a dot bitmap followed by a
 * count. The title is truncated with "..." so the count still fits in the canvas width. setText,
 * setCount and the fake-action-mode methods change state and invalidate, and onDraw reads that
 * state on the next pass. It also supplies an accessibility description built from the title and
 * the raw count.
 */
package com.nhn.pwe.android.mail.core.common.front;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.nhn.pwe.android.mail.core.R;
import com.nhncorp.nelo2.android.util.StringUtils;

public class ActionBarTitleView extends View {

    private int defaultTitleColor;
    private int actionTitleColor;

    private TextPaint titleTextPaint;
    private TextPaint titleCountPaint;
    private Bitmap titleCountDot;

    /**
     * The default is replaced in init by a dimension resource.
     */
    private int paddingEachElement = 4;
    private String text = "";
    private int count = 0;
    /**
     * Measured once with the title paint so that truncation can reserve room for the ellipsis.
     */
    private int titleTextEllipsizeWidth;
    private static final String ELLIPSIZE = "...";

    /**
     * Counts above this are shown capped, e.g. 1500 becomes "999+".
     */
    private static final int MAX_COUNT = 999;
    private String countText = "";
    /**
     * Used instead of the view's measured height to center the text and the dot vertically.
     */
    private int actionbarHeight = 0;
    /**
     * When true, accessibility announces only the title, without the count.
     */
    private boolean notReadCount = false;

    public ActionBarTitleView(Context context) {
        super(context);
        init(context);
    }

    public ActionBarTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActionBarTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.actionbarHeight = getResources().getDimensionPixelSize(R.dimen.fragment_actionbar_height);
        this.defaultTitleColor = getResources().getColor(R.color.gray_33);
        this.actionTitleColor = getResources().getColor(R.color.white);

        this.titleTextPaint = new TextPaint();
        this.titleTextPaint.setAntiAlias(true);
        this.titleTextPaint.setColor(this.defaultTitleColor);
        this.titleTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.actionbar_title_text_size));
        this.titleTextPaint.setFakeBoldText(true);
        // Measured after the text size and bold flag are set, so the width matches what is drawn.
        this.titleTextEllipsizeWidth = (int) titleTextPaint.measureText(ActionBarTitleView.ELLIPSIZE);

        this.titleCountPaint = new TextPaint();
        this.titleCountPaint.setAntiAlias(true);
        this.titleCountPaint.setColor(getResources().getColor(R.color.actionBarUnreadCount));
        this.titleCountPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.actionbar_title_count_size));

        this.titleCountDot = BitmapFactory.decodeResource(getResources(), R.drawable.title_bar_txt_dot);
        this.paddingEachElement = getResources().getDimensionPixelSize(R.dimen.actionbar_title_padding);
    }


    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /**
     * The raw count is stored even when it is capped for display, so accessibility reads the real
     * number.
     */
    public void setCount(int count) {
        this.count = count;

        if (count == 0) {
            // An empty countText measures as zero width, which makes onDraw skip both the dot and
            // the count.
            countText = "";
            invalidate();
        } else {
            if (count > ActionBarTitleView.MAX_COUNT) {
                countText = Integer.toString(ActionBarTitleView.MAX_COUNT) + "+";
            } else {
                countText = Integer.toString(count);
            }

            invalidate();
        }
    }

    public int getCount() {
        return this.count;
    }

    public void startFakeActionMode() {
        // Only the title paint changes color; the count paint keeps its resource color.
        this.titleTextPaint.setColor(actionTitleColor);
        invalidate();
    }

    public void finishFakeActionMode() {
        this.titleTextPaint.setColor(defaultTitleColor);
        invalidate();
    }

    /**
     * The baseline is half the action bar height minus the average of descent and ascent, which
     * centers the glyphs. For example, height 48, ascent -14 and descent 4 give 24 + 5 = 29.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 위치 계산
        final int yPos = (int) ((this.actionbarHeight / 2) - ((this.titleTextPaint.descent() + this.titleTextPaint.ascent()) / 2));

        // count
        float countSize = this.titleCountPaint.measureText(countText);
        if (countSize > 0) {
            // Adds the dot width plus two paddings, one before the dot and one between the dot and
            // the count. A 20px count, 6px dot and 4px padding give 34.
            countSize += this.titleCountDot.getWidth() + this.paddingEachElement * 2;
        }

        final String titleText = this.text;
        int titleTextSize = (int) this.titleTextPaint.measureText(this.text);

        // The title gets whatever width the count block leaves. For example, a 300px canvas minus
        // 34 leaves 266.
        final int escapeLimit = (int) (canvas.getWidth() - countSize);
        String drawnTitleText = titleText;

        if (titleTextSize > escapeLimit) {
            // breakText counts how many characters fit in the limit minus the ellipsis width. With
            // a 12px ellipsis, that is whatever fits in 254px. The title width is then set to the
            // limit so the count starts right after it.
            int out = this.titleTextPaint.breakText(titleText.toCharArray(), 0, titleText.length(),
                    (escapeLimit - this.titleTextEllipsizeWidth), null);
            drawnTitleText = titleText.substring(0, out) + ActionBarTitleView.ELLIPSIZE;
            titleTextSize = escapeLimit;
        }
        canvas.drawText(drawnTitleText, 0, yPos, this.titleTextPaint);

        if (countSize > 0) {
            // save and restore keep the two translations from shifting later drawing.
            canvas.save();
            canvas.translate(this.paddingEachElement + titleTextSize, 0);

            // The dot is centered on the action bar height, not on the text baseline.
            canvas.drawBitmap(this.titleCountDot, 0, (this.actionbarHeight / 2) - (this.titleCountDot.getHeight() / 2), null);
            canvas.translate(this.titleCountDot.getWidth() + this.paddingEachElement, 0);
            canvas.drawText(this.countText, 0, yPos, this.titleCountPaint);
            canvas.restore();
        }
    }

    public void setNotReadCountMode(boolean isNotReadCount) {
        this.notReadCount = isNotReadCount;
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        String contextDescription = "";

        if (StringUtils.isEmpty(text)) {
            // With no title, no description is set on the event.
            return;
        }

        if (notReadCount) {
            contextDescription = text;
        } else {
            // The string resource is formatted with the title and the uncapped count.
            contextDescription = getResources().getString(R.string.app_accessible_mail_list_title,
                    this.text,
                    this.count
            );
        }

        event.setContentDescription(contextDescription);
    }

}
