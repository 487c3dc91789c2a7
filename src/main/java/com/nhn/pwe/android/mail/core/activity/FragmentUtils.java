/*
 * Helpers that turn FragmentType tags into live fragments through a FragmentManager and test list
 * membership, so callers can act on groups of screens at once.
 */
package com.nhn.pwe.android.mail.core.activity;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class FragmentUtils {

    /**
     * Keeps the order of types and skips any tag with no fragment, so the result may be shorter
     * than types or empty, and it never holds null.
     */
    public static List<Fragment> findFragments(FragmentManager fragmentManager, List<FragmentType> types) {
        List<Fragment> foundFragmentList = new ArrayList<>();
        for (FragmentType type : types) {
            Fragment fragment = fragmentManager.findFragmentByTag(type.getTag());
            if (fragment != null) {
                foundFragmentList.add(fragment);
            }
        }
        return foundFragmentList;
    }

    /**
     * Types are tried in the given order, so earlier ones win. Returns null when none is found or
     * no types are given.
     */
    @Nullable
    public static Fragment findFirstNotNullFragment(FragmentManager fragmentManager, FragmentType... types) {
        Fragment fragment;
        for (FragmentType type : types) {
            fragment = fragmentManager.findFragmentByTag(type.getTag());
            if (fragment != null) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Compares with equals. A null element in fragmentList would throw, but lists built by
     * findFragments never contain one.
     */
    public static boolean containsFragment(List<Fragment> fragmentList, Fragment targetFragment) {
        for (Fragment fragment : fragmentList) {
            if (fragment.equals(targetFragment)) {
                return true;
            }
        }
        return false;
    }
}
