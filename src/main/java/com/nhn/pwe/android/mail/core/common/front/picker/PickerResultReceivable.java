/*
 * Receives a picker's result type, request code and result intent.
 */
package com.nhn.pwe.android.mail.core.common.front.picker;

import android.content.Intent;

public interface PickerResultReceivable {
    void onCommonPickerResult(int resultType, int requestCode, Intent resultIntent);
}
