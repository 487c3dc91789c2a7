/*
 * Base fragment for content shown in a DrawerLayout drawer, which is opened and closed only
 * through its own methods. setup must supply the drawer and the view placed in it before
 * onViewCreated. onViewCreated then sets the scrim colour and locks the drawer closed, so swipes
 * cannot open it. showMenu, showContent and isMenuShowing all act on those two views, and only
 * showMenu notifies the registered DrawerListener.
 */
package com.nhn.pwe.android.mail.core.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.base.BaseContainer;
import com.nhn.pwe.android.mail.core.common.base.BaseFragment;
import com.nhn.pwe.android.mail.core.common.base.BasePresenter;

public abstract class BaseDrawerFragment<C extends BaseContainer, P extends BasePresenter> extends BaseFragment {
    private boolean slidingEnabled;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private View fragmentContainerView;
    private DrawerLayout drawerLayout;
    private boolean menuShowing;
    private DrawerListener drawerListener;

    private boolean mFromSavedInstanceState;
    private boolean mUserLearnedDrawer;

    /**
     * Must be called before any of the drawer methods below, which use both views without a null
     * check.
     */
    public void setup(View fragmentContainerView, DrawerLayout drawerLayout) {
        this.fragmentContainerView = fragmentContainerView;
        this.drawerLayout = drawerLayout;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (drawerLayout != null) {
            drawerLayout.setScrimColor(drawerLayout.getResources().getColor(R.color.gray_33_a40));
            // Locked closed, the drawer ignores swipe gestures, but the openDrawer call in
            // showMenu still opens it.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void showMenu() {
        drawerLayout.openDrawer(fragmentContainerView);
        if (drawerListener != null) {
            drawerListener.onOpen();
        }
    }

    public void showContent() {
        drawerLayout.closeDrawer(fragmentContainerView);
    }

    public boolean isMenuShowing() {
        return drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    /**
     * Only stores the flag for isSlidingEnabled; nothing in this class reads it to change how the
     * drawer behaves.
     */
    public void setSlidingEnabled(boolean slidingEnabled) {
        this.slidingEnabled = slidingEnabled;
    }

    public boolean isSlidingEnabled() {
        return slidingEnabled;
    }

    public void setDrawerListener(DrawerListener drawerListener) {
        this.drawerListener = drawerListener;
    }

    public interface DrawerListener {
        void onOpen();
    }
}
