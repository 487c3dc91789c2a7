/*
 * Receives one possibly null result, e.g. from UIUtils.runAsync.
 */
package com.nhn.pwe.android.mail.core.common.utils;

import android.support.annotation.Nullable;

public interface ResultHandler<T> {
    void handleResult(@Nullable T obj);
}
