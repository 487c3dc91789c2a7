/*
 * Builds styled snackbars from string resources for a given container view. Each factory resolves
 * the message through the application context and creates the Snackbar with a long or short
 * length. It then styles it: centred horizontally, with white message text and a blue action
 * colour. A NullPointerException while creating the Snackbar is logged and turned into the empty
 * adapter, so callers always get a non-null adapter whose calls do nothing harmful.
 */
package com.nhn.pwe.android.mail.core.common.utils.snackbar;

import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.nhn.pwe.log.PWELog;

/**
 * 스낵바 서비스 제공.
 */
@SuppressWarnings("all")
public class SnackbarShop {

    private static final String TAG = SnackbarShop.class.getSimpleName();

    private SnackbarShop() {
    }

    public static SnackbarAdapter makeLongSnack(View container, @StringRes int message) {
        SnackbarAdapter result = createSnackBar(container, ContextProvider.getContext().getString(message), Snackbar.LENGTH_LONG);
        customize(result);
        return result;
    }

    public static SnackbarAdapter makeShortSnack(View container, @StringRes int message) {
        SnackbarAdapter result = createSnackBar(container, ContextProvider.getContext().getString(message), Snackbar.LENGTH_SHORT);
        customize(result);

        return result;
    }

    @Nullable
    private static SnackbarAdapter createSnackBar(View container, CharSequence message, int lengthType) {
        SnackbarAdapter adapter;
        try {
            adapter = SnackbarAdapter.of(Snackbar.make(container, message, lengthType));
        } catch (NullPointerException e) {
            PWELog.warn(TAG, "Can not make snackBar. Parent view might have been destroyed.");
            adapter = SnackbarAdapter.EMPTY;
        }
        return adapter;
    }

    /**
     * Styling is skipped entirely for the empty adapter because its view is null. The message
     * colour is set directly on the Snackbar's own text view, looked up by its id.
     */
    private static void customize(SnackbarAdapter result) {
        Resources resources = ContextProvider.getContext().getResources();

        View view = result.getView();
        if (view != null) {
            positionCenter(result);

            TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
            textView.setTextColor(resources.getColor(R.color.white));
            result.setActionTextColor(resources.getColor(R.color.blue_157efb));
        }
    }

    /**
     * Only FrameLayout parameters are changed; other layout parameter types are left as they are.
     * OR-ing in CENTER_HORIZONTAL keeps any gravity bits already set, for example the vertical
     * placement.
     */
    private static void positionCenter(SnackbarAdapter result) {
        if (result.getView() != null) {
            ViewGroup.LayoutParams layoutParams = result.getView().getLayoutParams();

            if (layoutParams instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) layoutParams;
                fllp.gravity |= Gravity.CENTER_HORIZONTAL;
            }
        }
    }
}
