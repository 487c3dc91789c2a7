/*
 * Contract for returning to the previous fragment, or back to a given root fragment.
 */
package com.nhn.pwe.android.mail.core.activity;

import android.support.v4.app.Fragment;

public interface FragmentStackControllable {
    void backToPreviousFragment();
    void backToPreviousAllFragment(Fragment rootFragment);
}
