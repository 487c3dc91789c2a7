/*
 * Feeds fragments to a ViewPager and keys everything by the tag getTag gives: live fragments and
 * saved states are kept in maps by tag. ViewPager calls startUpdate, then instantiateItem,
 * destroyItem and setPrimaryItem, then finishUpdate. The adds and removes of one pass share a
 * FragmentTransaction, which finishUpdate commits and runs at once. A removed page leaves its
 * state under its tag, and a later page with that tag starts from it. saveState and restoreState
 * carry both maps in one Bundle.
 */
package com.nhn.pwe.android.mail.core.common.front;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Like FragmentStatePagerAdapter, but each page is added under the tag getTag gives for its
 * position, and page state is kept by that tag instead of by position. A page keeps its state and
 * can be found with findFragmentByTag even after the pages before it are removed.
 */
public abstract class TaggedFragmentStatePagerAdapter extends PagerAdapter {

    /**
     * The prefixes keep the two maps apart in one Bundle; for example, tag "42" is stored as
     * "state#42" and "fragment#42".
     */
    private static final String KEY_STATE_PREFIX = "state#";
    private static final String KEY_FRAGMENT_PREFIX = "fragment#";

    private final FragmentManager fragmentManager;
    /**
     * Opened on the first add or remove and reset by finishUpdate, so one update pass uses one
     * transaction.
     */
    private FragmentTransaction currentTransaction = null;

    /**
     * State of pages removed while added, kept across removals until restoreState replaces it.
     */
    private final Map<String, Fragment.SavedState> savedStates = new HashMap<>();
    /**
     * The fragments the pager holds now, one for each tag.
     */
    private final Map<String, Fragment> fragments = new HashMap<>();
    private Fragment currentPrimaryItem = null;

    public TaggedFragmentStatePagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Called only when no fragment holds the position's tag; it must return a new fragment.
     */
    public abstract Fragment getItem(int position);

    /**
     * The tag of the page at the position. It must stay the same for the same page.
     */
    public abstract String getTag(int position);

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = getTag(position);
        Fragment fragment = fragments.get(tag);
        // A page already present is reused without a transaction; two positions with the same tag
        // would share one fragment.
        if (fragment != null) {
            return fragment;
        }

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        fragment = getItem(position);
        Fragment.SavedState savedState = savedStates.get(tag);
        if (savedState != null) {
            // Must be set before the fragment is added, or it has no effect.
            fragment.setInitialSavedState(savedState);
        }
        // Stays hidden until setPrimaryItem selects it, so off-screen pages add no menu items.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.put(tag, fragment);
        // Adding under the tag is what lets destroyItem and findFragmentByTag find the page later.
        currentTransaction.add(container.getId(), fragment, tag);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // The fragment's own tag is used, because after a data change the position may no longer
        // name this page.
        String tag = fragment.getTag();

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // Only an added fragment has state to save; for one whose add never committed, any earlier
        // saved state is kept.
        if (fragment.isAdded()) {
            savedStates.put(tag, fragmentManager.saveFragmentInstanceState(fragment));
        }
        // Removed only if the entry is still this fragment, so a newer fragment under the same tag
        // keeps its entry.
        if (fragments.get(tag) == fragment) {
            fragments.remove(tag);
        }
        currentTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Repeated calls for the same page do nothing.
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // commitAllowingStateLoss lets this run after the activity has saved its state.
            // executePendingTransactions applies the changes now, so page views exist before
            // ViewPager calls isViewFromObject.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // ViewPager uses this to match its child views to pages.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = new Bundle();
        for (Map.Entry<String, Fragment.SavedState> entry : savedStates.entrySet()) {
            state.putParcelable(KEY_STATE_PREFIX + entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, Fragment> entry : fragments.entrySet()) {
            Fragment fragment = entry.getValue();
            // FragmentManager.putFragment throws for a fragment that is not added, so those
            // fragments are skipped.
            if (fragment.isAdded()) {
                fragmentManager.putFragment(state, KEY_FRAGMENT_PREFIX + entry.getKey(), fragment);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state == null) {
            return;
        }
        Bundle bundle = (Bundle) state;
        // Without the loader, the Fragment.SavedState values could not be unparceled.
        bundle.setClassLoader(loader);
        savedStates.clear();
        fragments.clear();
        // Keys without either prefix are ignored.
        for (String key : bundle.keySet()) {
            if (key.startsWith(KEY_STATE_PREFIX)) {
                Fragment.SavedState savedState = bundle.getParcelable(key);
                savedStates.put(key.substring(KEY_STATE_PREFIX.length()), savedState);
            } else if (key.startsWith(KEY_FRAGMENT_PREFIX)) {
                // Returns the fragment the FragmentManager restored itself; null if it no longer
                // exists, in which case the tag is dropped.
                Fragment fragment = fragmentManager.getFragment(bundle, key);
                if (fragment != null) {
                    fragment.setMenuVisibility(false);
                    fragments.put(key.substring(KEY_FRAGMENT_PREFIX.length()), fragment);
                }
            }
        }
    }
}
