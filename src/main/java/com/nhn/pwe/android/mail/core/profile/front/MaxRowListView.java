/*
 * A ListView that limits its height to a number of rows, measured from the first laid-out child.
 * maxVisibleRow may be fractional; for example, 2.5 leaves half a row showing. It defaults to 0,
 * and with that value any list with children measures to zero height, so it must be set before
 * layout.
 */
package com.nhn.pwe.android.mail.core.profile.front;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class MaxRowListView extends ListView {

    private float maxVisibleRow;

    public MaxRowListView(Context context) {
        super(context);
    }

    public MaxRowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxRowListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public float getMaxVisibleRow() {
        return maxVisibleRow;
    }

    public void setMaxVisibleRow(final float maxVisibleRow) {
        this.maxVisibleRow = maxVisibleRow;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure (widthMeasureSpec, heightMeasureSpec);

        // getChildCount counts the row views currently laid out, not the adapter's items. The cap
        // applies only when more rows than maxVisibleRow exist; otherwise the list is measured
        // normally again.
        if (getChildCount()>0 && getChildCount()>maxVisibleRow){

            //width
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);

            //height
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            View oneRow = getChildAt(0);

            // The first row is measured again with an unspecified height so that its natural
            // height is used.
            int widthSpec = getChildMeasureSpec(widthMeasureSpec, 0, oneRow.getLayoutParams().width);

            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            oneRow.measure(widthSpec, heightSpec);

            int oneRowHeight = getChildAt(0).getMeasuredHeight();

            // For example, rows of 48px and maxVisibleRow 2.5 give 120px, unless the parent allows
            // less.
            heightSize = Math.min(heightSize, (int) (oneRowHeight * maxVisibleRow));

            setMeasuredDimension(widthSize, heightSize);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
