/*
 * Callback through which RichEditText reports the style at the cursor or just chosen.
 */
package com.nhn.pwe.android.mail.core.common.richeditor;

public interface RichEditTextListener {
    public void stylePropertyChanged(RichEditText text, TextStyle style);
}
