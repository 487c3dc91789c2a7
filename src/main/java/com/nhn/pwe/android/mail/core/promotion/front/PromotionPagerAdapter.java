/*
 * Supplies the four pages of a promotion walkthrough to a ViewPager. Each page is inflated from
 * one layout and filled by position with its own title, description, image and visible buttons.
 * Prev and next taps are not acted on here; they are forwarded to a single listener that the
 * owning screen uses to move the pager. Nothing is saved, so a page is rebuilt from its position
 * whenever the pager asks for it.
 */
package com.nhn.pwe.android.mail.core.promotion.front;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.pwe.android.mail.core.Configuration;
import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;

public class PromotionPagerAdapter extends PagerAdapter {
    /**
     * Sets getCount and is the bound the owner uses to clamp navigation; positions 0 to 3 each
     * have a branch in instantiateItem, so changing this needs a matching branch.
     */
    public static final int PAGE_COUNT = 4;

    public interface OnAdapterEventListener {
        void onPrevClick();
        void onNextClick();
    }

    private Context context;
    private LayoutInflater inflater;
    /**
     * May be null; each click handler checks it first, so taps made before a listener is set do
     * nothing.
     */
    private OnAdapterEventListener listener;

    public PromotionPagerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough
        // to match them.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent and attached below with addView, so the layout's root is not
        // attached twice.
        View view = inflater.inflate(R.layout.promotion_page_layout, null);
        final TextView titleTextView = (TextView)view.findViewById(R.id.promotion_title);
        final TextView descriptionTextView = (TextView)view.findViewById(R.id.promotion_description);
        final ImageView promotionImageView = (ImageView)view.findViewById(R.id.promotion_image);

        final Button prevButton = (Button)view.findViewById(R.id.promotion_prev_button);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPrevClick();
                }
            }
        });

        final Button nextButton = (Button)view.findViewById(R.id.promotion_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNextClick();
                }
            }
        });

        // The first page hides prev and the last page hides next, so the buttons cannot step past
        // either end, while middle pages show both. A position outside 0 to 3 keeps the layout's
        // own text, image and visibility.
        if (position == 0) {
            titleTextView.setText(context.getResources().getString(R.string.promotion_senderlist_title));
            descriptionTextView.setText(context.getResources().getString(R.string.promotion_senderlist_description));
            prevButton.setVisibility(View.GONE);
            promotionImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.list_phoneshape_1));
            nextButton.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            titleTextView.setText(context.getResources().getString(R.string.promotion_quickfilter_title));
            descriptionTextView.setText(context.getResources().getString(R.string.promotion_quickfilter_description));
            prevButton.setVisibility(View.VISIBLE);
            promotionImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.list_phoneshape_2));
            nextButton.setVisibility(View.VISIBLE);
        } else if (position == 2) {
            titleTextView.setText(context.getResources().getString(R.string.promotion_conversation_title));
            descriptionTextView.setText(context.getResources().getString(R.string.promotion_conversation_description));
            prevButton.setVisibility(View.VISIBLE);
            promotionImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.list_phoneshape_3));
            nextButton.setVisibility(View.VISIBLE);
        } else if (position == 3) {
            titleTextView.setText(context.getResources().getString(R.string.promotion_vip_title));
            descriptionTextView.setText(context.getResources().getString(R.string.promotion_vip_description));
            prevButton.setVisibility(View.VISIBLE);
            // Only the last page's image depends on the app type; the WORKS_APP configuration gets
            // its own drawable.
            if (ContextProvider.getApplication().getConfiguration().getAppType() == Configuration.AppType.WORKS_APP) {
                promotionImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.list_phoneshape_4_works));
            } else {
                promotionImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.list_phoneshape_4));
            }
            nextButton.setVisibility(View.GONE);
        }
        ((ViewPager)container).addView(view, 0);
        return view;
    }

    /**
     * Removes the view that instantiateItem returned, since that view doubles as the page key.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView((View)object);
    }
    /**
     * Returning null, along with the empty restoreState, keeps nothing across recreation; pages
     * depend only on their position.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * No work is batched between startUpdate and finishUpdate, because pages are added and removed
     * directly in instantiateItem and destroyItem.
     */
    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public void finishUpdate(ViewGroup container) {
    }

    /**
     * Replaces any earlier listener; passing null stops clicks from being forwarded.
     */
    public void setOnAdapterEventListener(OnAdapterEventListener listener) {
        this.listener = listener;
    }
}
