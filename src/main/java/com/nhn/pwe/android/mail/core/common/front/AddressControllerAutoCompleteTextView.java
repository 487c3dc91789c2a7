/*
 * AutoCompleteTextView that hands the typed text to a listener instead of filtering an adapter. It
 * clears its text when an item is chosen and reports gaining focus to a layout listener.
 */
package com.nhn.pwe.android.mail.core.common.front;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

public class AddressControllerAutoCompleteTextView extends AutoCompleteTextView {

    private OnTextChangedListener listener;
    private AddressControllerLayout.OnChildEventListener onChildEventListener;
    private View.OnDragListener onDragListener;

    public interface OnTextChangedListener {
        void onTextChanged(String text);
    }

    public AddressControllerAutoCompleteTextView(Context context) {
        super(context, null);
    }

    public AddressControllerAutoCompleteTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public AddressControllerAutoCompleteTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        // Only this constructor sets IME_ACTION_NEXT; the other two call the superclass directly.
        super(context, attrs, defStyle);
        //리턴키의 기능을 다음으로 변경
        setImeOptions(EditorInfo.IME_ACTION_NEXT);
    }

    public void setOnTextChangedListener(final OnTextChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Reports only focus gain, and only when a listener has been set.
        if (focused && (onChildEventListener != null)) {
            onChildEventListener.onAutoCompleteTextViewFocused(this);
        }
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // No adapter filtering runs here. The text listener must be set before typing starts,
        // because it is called without a null check.
        listener.onTextChanged(text.toString());
    }

    /**
     * Returning "" makes choosing an item replace the typed text with an empty string.
     */
    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        // super()의 역할은 선택된 항목에 대해서 setText()로 문자열을 연결시켜줌
        // 이 메소드를 빈스트링으로 재정의함으로서 빈칸으로 클리어시킴
        return "";
    }

    public void setOnChildEventListener(AddressControllerLayout.OnChildEventListener onChildEventListener) {
        this.onChildEventListener = onChildEventListener;
    }
}
