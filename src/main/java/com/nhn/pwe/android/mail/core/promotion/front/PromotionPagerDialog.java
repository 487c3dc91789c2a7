/*
 * Shows the promotion walkthrough as a frameless, undimmed dialog that fills the window and starts
 * out non-cancelable. onCreateView wires a ViewPager with PromotionPagerAdapter, four indicator
 * dots and a quick-start button. The dialog itself acts as the pager's page listener, the
 * adapter's prev/next listener and the click listener. Prev and next clamp the page index into
 * range, and each selected page recolors the dots. Quick start fades the promotion out, then fades
 * the coach layout in and makes the dialog cancelable, and a tap on the coach layout dismisses it.
 */
package com.nhn.pwe.android.mail.core.promotion.front;

import android.animation.Animator;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.AnimationDoneListener;
import com.nhn.pwe.android.mail.core.common.utils.AccessibilityUtils;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

public class PromotionPagerDialog extends DialogFragment implements ViewPager.OnPageChangeListener,
        PromotionPagerAdapter.OnAdapterEventListener, View.OnClickListener {
    public static final String TAG = PromotionPagerDialog.class.getSimpleName();

    /**
     * Starts non-cancelable so that back presses and outside taps cannot close it;
     * hidePromotionAndShowCoachLayout lifts this once the coach layout appears.
     */
    public static PromotionPagerDialog newInstance() {
        PromotionPagerDialog fragment = new PromotionPagerDialog();
        fragment.setCancelable(false);
        return fragment;
    }

    private LinearLayout coachlayout;
    private LinearLayout promotionLayout;
    private Button promotionQuickStart;

    private ViewPager pager;
    private PromotionPagerAdapter promotionPagerAdapter;

    private ImageView pageDot1;
    private ImageView pageDot2;
    private ImageView pageDot3;
    private ImageView pageDot4;
    /**
     * Shared drawables: the gray instance is set on several dots at once and the green one on the
     * selected dot.
     */
    private Drawable dotgray;
    private Drawable dotgreen;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setStyle has to run before super.onCreateDialog so that the dialog is built with this
        // frameless style.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_DialogFragmnet);

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Copies the window's current attributes before overriding the animation and gravity, so
        // its other settings are kept.
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.windowAnimations = R.style.PromotionPopup;
        wlp.gravity = Gravity.FILL;
        window.setAttributes(wlp);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with the application context instead of the given inflater, so the view takes
        // its theme from that context.
        View view = View.inflate(ContextProvider.getApplication().getApplicationContext(),
                R.layout.promotionview_layout, null);

        promotionLayout = (LinearLayout)view.findViewById(R.id.promotion_layout);
        promotionQuickStart = (Button)view.findViewById(R.id.promotion_quick_start);
        promotionQuickStart.setOnClickListener(this);

        coachlayout = (LinearLayout)view.findViewById(R.id.coach_layout);
        coachlayout.setOnClickListener(this);

        pageDot1 = (ImageView)view.findViewById(R.id.slide_dot_1);
        pageDot2 = (ImageView)view.findViewById(R.id.slide_dot_2);
        pageDot3 = (ImageView)view.findViewById(R.id.slide_dot_3);
        pageDot4 = (ImageView)view.findViewById(R.id.slide_dot_4);
        dotgray = getResources().getDrawable(R.drawable.list_slide_dot_gray);
        dotgreen = getResources().getDrawable(R.drawable.list_slide_dot_green);
        // Marks the first dot before the adapter is attached, so page 0 shows green before any
        // page change is reported.
        chagePageDotState(0);

        pager = (ViewPager)view.findViewById(R.id.mailPromotionViewPager);
        pager.addOnPageChangeListener(this);
        promotionPagerAdapter = new PromotionPagerAdapter(ContextProvider.getContext());
        promotionPagerAdapter.setOnAdapterEventListener(this);
        pager.setAdapter(promotionPagerAdapter);

        return view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        chagePageDotState(position);
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    /**
     * Resets all four dots to gray, then turns only the matching dot green; an index outside 0 to
     * 3 leaves every dot gray.
     */
    private void chagePageDotState(int position) {
        pageDot1.setImageDrawable(dotgray);
        pageDot2.setImageDrawable(dotgray);
        pageDot3.setImageDrawable(dotgray);
        pageDot4.setImageDrawable(dotgray);

        if (position == 0) {
            pageDot1.setImageDrawable(dotgreen);
        } else if (position == 1) {
            pageDot2.setImageDrawable(dotgreen);
        } else if (position == 2) {
            pageDot3.setImageDrawable(dotgreen);
        } else if (position == 3) {
            pageDot4.setImageDrawable(dotgreen);
        }
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.coach_layout) {
            // dismissAllowingStateLoss avoids the exception a plain dismiss raises if the click
            // arrives after the host saved its state.
            dismissAllowingStateLoss();
        } else if (v.getId() == R.id.promotion_quick_start) {
            // Announces the coach description for accessibility users, then hides the button so it
            // cannot start the fade again.
            AccessibilityUtils.announce(promotionQuickStart,
                    getResources().getString((R.string.app_accessible_coach_desciption)));
            promotionQuickStart.setVisibility(View.GONE);
            hidePromotionAndShowCoachLayout();
        }
    }

    private void hidePromotionAndShowCoachLayout() {
        // Cancels any running fade and resets alpha, so the fade always starts from fully visible.
        promotionLayout.animate().cancel();
        promotionLayout.setAlpha(1f);
        promotionLayout.animate().alpha(0f).setDuration(400).setListener(new AnimationDoneListener() {
            @Override
            protected void onAnimationDone(Animator animation, boolean canceled) {
                // The canceled flag is not checked, so the switch to the coach layout happens
                // whichever way the listener reports the end.
                promotionLayout.setVisibility(View.GONE);
                coachlayout.setVisibility(View.VISIBLE);
                setCancelable(true);

                coachlayout.animate().cancel();
                coachlayout.setAlpha(0f);
                coachlayout.animate().alpha(1f).setDuration(300).setListener(null);
            }
        });
    }

    @Override
    public void onPrevClick() {
        // Example: on page 0 the index becomes -1 and is clamped to 0, so setCurrentItem stays on
        // the first page.
        int currentPageIndex = pager.getCurrentItem() - 1;
        if (currentPageIndex < 0) {
            currentPageIndex = 0;
        }
        pager.setCurrentItem(currentPageIndex);
    }

    @Override
    public void onNextClick() {
        // Example: on page 3 the index becomes 4, which is above PAGE_COUNT - 1 = 3, so it is held
        // at 3.
        int currentPageIndex = pager.getCurrentItem() + 1;
        if (currentPageIndex > PromotionPagerAdapter.PAGE_COUNT - 1) {
            currentPageIndex = PromotionPagerAdapter.PAGE_COUNT - 1;
        }
        pager.setCurrentItem(currentPageIndex);
    }
}
