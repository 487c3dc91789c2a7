/*
 * Wraps a Snackbar that may be null so callers can configure, show and query it without their own
 * null checks. Every setter forwards to the wrapped Snackbar only when one is present and returns
 * this, so calls can be chained; with nothing wrapped they do nothing. Queries return neutral
 * values instead: -1 for the duration, null for the view and false for isShown. Instances come
 * only from of or from the shared EMPTY constant, which wraps nothing.
 */
package com.nhn.pwe.android.mail.core.common.utils.snackbar;

import android.content.res.ColorStateList;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Snackbar를 감싸 null인 경우에도 안전하게 다룰 수 있도록 함.
 */
@SuppressWarnings("unused")
public class SnackbarAdapter {

    /**
     * Shared instance with no Snackbar, so every call on it is a no-op. It can be handed out
     * wherever creation failed.
     */
    public static final SnackbarAdapter EMPTY = new SnackbarAdapter();

    /**
     * Null for EMPTY and for adapters made by of(null); every method checks it before use.
     */
    @Nullable
    private Snackbar targetSnackbar;

    private SnackbarAdapter() {
        // Only allowed to be created by one of described static factory methods.
    }

    /**
     * Returns a new adapter on each call, even for null. In that case it behaves like EMPTY but is
     * a distinct object.
     */
    public static SnackbarAdapter of(@Nullable Snackbar snackbar) {
        SnackbarAdapter snackbarAdapter = new SnackbarAdapter();
        snackbarAdapter.targetSnackbar = snackbar;
        return snackbarAdapter;
    }

    @NonNull
    public SnackbarAdapter setAction(@StringRes int resId, View.OnClickListener listener) {
        if (targetSnackbar != null) {
            targetSnackbar.setAction(resId, listener);
        }
        return this;
    }

    @NonNull
    public SnackbarAdapter setAction(CharSequence text, View.OnClickListener listener) {
        if (targetSnackbar != null) {
            targetSnackbar.setAction(text, listener);
        }
        return this;
    }

    @NonNull
    public SnackbarAdapter setActionTextColor(ColorStateList colors) {
        if (targetSnackbar != null) {
            targetSnackbar.setActionTextColor(colors);
        }
        return this;
    }

    @NonNull
    public SnackbarAdapter setActionTextColor(@ColorInt int color) {
        if (targetSnackbar != null) {
            targetSnackbar.setActionTextColor(color);
        }
        return this;
    }

    @NonNull
    public SnackbarAdapter setText(@NonNull CharSequence message) {
        if (targetSnackbar != null) {
            targetSnackbar.setText(message);
        }
        return this;
    }

    @NonNull
    public SnackbarAdapter setText(@StringRes int resId) {
        if (targetSnackbar != null) {
            targetSnackbar.setText(resId);
        }
        return this;
    }

    @NonNull
    public SnackbarAdapter setDuration(int duration) {
        if (targetSnackbar != null) {
            targetSnackbar.setDuration(duration);
        }
        return this;
    }

    public int getDuration() {
        return targetSnackbar == null ? -1 : targetSnackbar.getDuration();
    }

    @Nullable
    public View getView() {
        // Callers that style the snackbar must check for null here, since an empty adapter has no
        // view.
        return targetSnackbar == null ? null : targetSnackbar.getView();
    }

    /**
     * Does nothing when empty, so a snackbar whose creation failed is silently never shown.
     */
    public void show() {
        if (targetSnackbar != null) {
            targetSnackbar.show();
        }
    }

    public void dismiss() {
        if (targetSnackbar != null) {
            targetSnackbar.dismiss();
        }
    }

    @NonNull
    public SnackbarAdapter setCallback(Snackbar.Callback callback) {
        if (targetSnackbar != null) {
            targetSnackbar.setCallback(callback);
        }
        return this;
    }

    public boolean isShown() {
        // Short-circuits to false when nothing is wrapped, so the Snackbar is never touched.
        return targetSnackbar != null && targetSnackbar.isShown();
    }
}
