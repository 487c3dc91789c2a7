/*
 * Edits the account's mail signature: onViewCreated turns the stored HTML into styled text in an
 * EditText, focuses it and asks for the soft keyboard. Because the container is its own text
 * watcher, each edit updates the character counter, and save is enabled only within the limit.
 * onSave converts the text back to HTML and writes it onto the account object directly.
 */
package com.nhn.pwe.android.mail.core.setting.front;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.richeditor.Html;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.login.CommonServiceProvider;
import com.nhn.pwe.android.mail.core.common.service.stats.StatsService;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

/**
 * 기본 설정 - 서명 설정 화면에 대한 컨테이너.
 * 
 * @see MailSettingMode#SETTING_NORMAL_SIGN
 */
public class MailSettingNormalSignContainer extends MailSettingBaseContainer implements
        TextWatcher {
    /**
     * Limit on visible characters; longer text is not cut, only the save button is disabled.
     */
    private static final int MAX_SIGN_TEXT_COUNT = 200;

    private StatsService statsService = CommonServiceProvider.getStatsService();

    @Override
    protected View onCreateContainerView(LayoutInflater inflater, ViewGroup contentViewContainer) {
        return inflater.inflate(R.layout.mail_setting_normal_sign_layout, contentViewContainer);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        EditText editText = (EditText) findViewById(R.id.mailSettingNormalSignEditText);
        // The watcher is attached before setText, so the loaded signature immediately drives the
        // counter and the save state.
        editText.addTextChangedListener(this);

        String sign = AccountServiceProvider.getAccountService().getAccount().getSignString();
        Spanned signSpanned = Html.fromHtml(sign);
        editText.setText(signSpanned);
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) ContextProvider.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT after requestFocus asks for the keyboard without forcing it open.
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

        ((TextView) findViewById(R.id.mailSettingNormalSignMaxCountTextView))
                .setText("/" + MAX_SIGN_TEXT_COUNT);
    }

    @Override
    protected int getTitleStringResourceId() {
        return R.string.settings_signature_config;
    }

    @Override
    protected MailSettingMode getMode() {
        return MailSettingMode.SETTING_NORMAL_SIGN;
    }

    @Override
    protected boolean isSaveButtonVisible() {
        return true;
    }

    @Override
    protected boolean onSave() {
        statsService.sendNclicks("set_gnr*s.save");

        EditText editText = (EditText) findViewById(R.id.mailSettingNormalSignEditText);
        // Stores HTML, the reverse of the fromHtml conversion used when loading.
        String signText = Html.toHtml(editText.getText());

        AccountServiceProvider.getAccountService().getAccount().setSignString(signText);

        // Returns true without calling super, after the string is set on the account.
        return true;
    }

    @Override
    public void onLoadedSign(String sign) {
        EditText editText = (EditText) findViewById(R.id.mailSettingNormalSignEditText);

        Spanned signSpanned = Html.fromHtml(sign);

        // setText fires onTextChanged, so the counter and save state follow the newly loaded
        // signature.
        editText.setText(signSpanned);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        TextView textView = (TextView) findViewById(R.id.mailSettingNormalSignCountTextView);
        // Counts the styled text, not its HTML; e.g. 201 characters shows 201 and disables save,
        // while 200 keeps it enabled.
        int currentCount = s.length();
        textView.setText(String.valueOf(currentCount));
        setSaveEnabled(currentCount <= MAX_SIGN_TEXT_COUNT);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
