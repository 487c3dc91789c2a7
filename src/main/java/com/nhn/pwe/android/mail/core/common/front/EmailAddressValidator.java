package com.nhn.pwe.android.mail.core.common.front;

import android.widget.AutoCompleteTextView;

import com.nhn.pwe.android.mail.core.common.model.Address;

import java.util.regex.Pattern;

/**
 * Checks a whole text against Address.EMAIL_PATTERN. A null text is not valid.
 */
public class EmailAddressValidator implements AutoCompleteTextView.Validator {

    private static final Pattern EMAIL_PATTERN = Pattern.compile(Address.EMAIL_PATTERN);

    @Override
    public boolean isValid(CharSequence text) {
        return text != null && EMAIL_PATTERN.matcher(text).matches();
    }

    /**
     * Only surrounding whitespace can be fixed; the rest of the text is kept as typed.
     */
    @Override
    public CharSequence fixText(CharSequence invalidText) {
        return invalidText.toString().trim();
    }
}
