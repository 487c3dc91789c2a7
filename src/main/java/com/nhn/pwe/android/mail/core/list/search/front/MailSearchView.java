/*
 * Wraps an inflated search bar that holds a keyword editor, a cancel icon, a checkable
 * detail-search toggle with an arrow image, and a normal-search container. It turns editor text
 * changes, the IME search action and clicks on the toggle and cancel icon into calls on one
 * OnSearchViewListener. That listener is never null, because EMPTY stands in when none is set.
 * While the host MailMainActivity reports action mode, touches and clicks are swallowed. Setting
 * the keyword from code mutes the listener, so only user edits report query changes.
 */
package com.nhn.pwe.android.mail.core.list.search.front;

import android.app.Service;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.MailMainActivity;
import com.nhn.pwe.android.mail.core.common.front.MailToast;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

import org.apache.commons.lang3.StringUtils;

public class MailSearchView implements TextWatcher, TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * Arrow state codes for changeDetailSeachArrowState; any value other than the first two is
     * handled like the result state.
     */
    public static int DETAIL_ARROW_GONE = 0;
    public static int DETAIL_ARROR_SEARCH_STATE = 1;
    public static int DETAIL_ARROW_RESULT_STATE = 2;

    private ViewGroup searchViewContainer;
    private EditText searchEditor;
    private ImageView searchCancel;
    private CheckedTextView detailSearch;
    private ImageView detailSearchArrow;
    private LinearLayout searchLayout;
    /**
     * Starts as the no-op EMPTY and is kept non-null by setOnSearchViewListener, so every callback
     * site calls it without a check.
     */
    private OnSearchViewListener listener = OnSearchViewListener.EMPTY;

    public MailSearchView(LayoutInflater inflater) {
        // Inflated with no parent, so the root comes back unattached and the caller must place it
        // using getSearchView.
        searchViewContainer = (ViewGroup) inflater.inflate(R.layout.mail_search_view_layout, null);
        searchEditor = (EditText) searchViewContainer.findViewById(R.id.searchEditor);
        searchCancel = (ImageView) searchViewContainer.findViewById(R.id.searchCancel);
        detailSearch = (CheckedTextView) searchViewContainer.findViewById(R.id.detailSearch);
        detailSearchArrow = (ImageView) searchViewContainer.findViewById(R.id.detailSearchArrow);
        searchLayout = (LinearLayout) searchViewContainer.findViewById(R.id.searchLayout);

        searchEditor.addTextChangedListener(this);
        searchEditor.setOnEditorActionListener(this);
        detailSearch.setOnClickListener(this);
        searchCancel.setOnClickListener(this);
        searchEditor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Drawer가 열려 있으면 터치를 소비하고 EditText로 전달하지 않는다.
                return isDrawerOpened() ? true : searchEditor.onTouchEvent(event);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires for every change to the editor text, including setText from code, unless
        // setSearchKeyword has swapped in EMPTY for that call.
        listener.onQueryStringChanged(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public View getSearchView() {
        return searchViewContainer;
    }

    public void requestFocusToSearchEditor() {
        searchEditor.requestFocus();
        InputMethodManager imm = (InputMethodManager) searchEditor.getContext().getSystemService(
                Service.INPUT_METHOD_SERVICE);
        // Focus is taken first so the editor is the input target; SHOW_IMPLICIT makes this a
        // non-explicit keyboard request.
        imm.showSoftInput(searchEditor, InputMethodManager.SHOW_IMPLICIT);
    }

    public void clearFocusFromSearchEditor() {
        searchEditor.clearFocus();
        InputMethodManager imm = (InputMethodManager) searchEditor.getContext().getSystemService(
                Service.INPUT_METHOD_SERVICE);
        // Hiding uses the editor's window token, so it closes whatever keyboard is bound to that
        // window.
        imm.hideSoftInputFromWindow(searchEditor.getWindowToken(), 0);
    }

    public void clearCheckListenerAndState(boolean isClear) {
        // Only unchecks the toggle; the arrow and the editor's enabled state are left as they are.
        detailSearch.setChecked(false);
    }

    public void setOnSearchViewListener(OnSearchViewListener listener) {
        if (listener != null) {
            this.listener = listener;
        } else {
            this.listener = OnSearchViewListener.EMPTY;
        }
    }

    /**
     * 리스너를 호출하지 않고 EditText에 키워드를 입력한다.
     */
    public void setSearchKeyword(String keyword) {
        // The current listener is saved and EMPTY is installed, so the onTextChanged triggered by
        // setText reports nothing; finally restores the listener even if setText throws.
        OnSearchViewListener tmpListener = listener;
        try {
            listener = OnSearchViewListener.EMPTY;
            searchEditor.setText(keyword);
            // Moves the cursor to the end of the new text, which is position 0 for an empty
            // keyword.
            searchEditor.setSelection(searchEditor.getText().length());
        } finally {
            listener =tmpListener;
        }
    }

    public String getSearchKeyword() {
        return searchEditor.getText().toString();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Text with no characters shows a toast instead of searching; a keyword of only spaces
            // is not empty and still triggers onActionSearch.
            if (StringUtils.isEmpty(searchEditor.getText())) {
                MailToast.showToast(ContextProvider.getContext(), R.string.search_alert_write_keryword,
                        Toast.LENGTH_SHORT);
            } else {
                listener.onActionSearch();
            }
        }
        // Returning false leaves the action unconsumed, so the IME's default handling for it still
        // runs.
        return false;
    }

    private boolean isDrawerOpened() {
        // True only when the view's context is a MailMainActivity whose isActionMode() is true;
        // any other context counts as not open.
        return searchViewContainer.getContext() instanceof MailMainActivity &&
                ((MailMainActivity) searchViewContainer.getContext()).isActionMode();
    }


    @Override
    public void onClick(View v) {
        if (isDrawerOpened())
            return;
        switch (v.getId()) {
            case R.id.detailSearch:
                // The new state is the inverse of the current check. It is set on the view before
                // the arrow and listener are updated, so the listener sees the toggled state.
                boolean isChecked = !detailSearch.isChecked();
                detailSearch.setChecked(isChecked);

                if (!isChecked) {
                    changeDetailSeachArrowState(DETAIL_ARROW_GONE);
                } else {
                    // Checked shows the arrow and disables the editor; unchecked hides the arrow,
                    // re-enables the editor and focuses it.
                    changeDetailSeachArrowState(DETAIL_ARROR_SEARCH_STATE);
                }
                listener.onDetailSearchButtonClicked(isChecked);
                break;
            case R.id.searchCancel:
                // The listener hears the cancel first; then the keyword is cleared without a
                // query-change callback, the icon is hidden and the keyboard is requested.
                listener.onCancelButtonClicked();
                clearSearchKeyword();
                break;
        }
    }

    public void clearSearchKeyword() {
        setSearchKeyword("");
        // Hiding the icon through showSeachCancelButton(false) also refocuses the editor and asks
        // for the keyboard.
        showSeachCancelButton(false);
    }

    public void showSeachCancelButton(boolean show) {
        searchCancel.setVisibility(show ? View.VISIBLE : View.GONE);
        // Only hiding moves focus to the editor; showing leaves focus where it is.
        if (!show) { 
            requestFocusToSearchEditor();
        }
    }

    public void changeDetailSeachArrowState(int state) {
        // GONE restores typing and focus, but unlike requestFocusToSearchEditor it does not ask
        // for the keyboard.
        if (state == DETAIL_ARROW_GONE) {
            searchEditor.setEnabled(true);
            searchEditor.requestFocus();
            detailSearchArrow.setVisibility(View.GONE);
        } else {
            detailSearchArrow.setVisibility(View.VISIBLE);

            // Example: state 1 disables typing and uses img_search_arrow_02, while state 2 fails
            // this test, keeps the editor enabled and uses img_search_arrow_01.
            if (state == DETAIL_ARROR_SEARCH_STATE) {
                searchEditor.setEnabled(false);
                detailSearchArrow.setImageDrawable(
                        ContextProvider.getContext().getResources().getDrawable(R.drawable.img_search_arrow_02));
            } else {
                searchEditor.setEnabled(true);
                detailSearchArrow.setImageDrawable(
                        ContextProvider.getContext().getResources().getDrawable(R.drawable.img_search_arrow_01));
            }
        }
    }

    /**
     * 일반검색 layout을 보여 주거나 가려준다.
     */
    public void showNormalSearchLayout(boolean show) {
        searchLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public interface OnSearchViewListener {
        /**
         * 검색 버튼을 누르는 동작.
         */
        public void onActionSearch();

        /**
         * 키워드가 입력되고 있음.
         */
        public void onQueryStringChanged(String queryString);

        /**
         * 검색 취소 버튼이 클릭 되었음.
         */
        public void onCancelButtonClicked();

        /**
         * 상세 검색 여부
         *
         * @param isChecked <code>true</code> /<code>false</code>
         */
        public void onDetailSearchButtonClicked(boolean isChecked);

        /**
         * No-op implementation used as the default listener and as the temporary mute in
         * setSearchKeyword.
         */
        public static final OnSearchViewListener EMPTY = new OnSearchViewListener() {

            @Override
            public void onQueryStringChanged(String queryString) {
            }

            @Override
            public void onDetailSearchButtonClicked(boolean isChecked) {
            }

            @Override
            public void onCancelButtonClicked() {
            }

            @Override
            public void onActionSearch() {
            }
        };
    }
}
