/*
 * Fragment that only shows a fixed layout under a bare action bar. Its container inflates the
 * layout and its presenter has no behaviour. createFragment returns a new instance, and TAG gives
 * a fixed tag for finding the fragment.
 */
package com.nhn.pwe.android.mail.core.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.base.BaseContainer;
import com.nhn.pwe.android.mail.core.common.base.BaseFragment;
import com.nhn.pwe.android.mail.core.common.base.BasePresenter;

public class AuthProgressFragment extends
        BaseFragment<AuthProgressFragment.AuthProgressContainer, AuthProgressFragment.AuthProgressPresenter> {
    public static final String TAG = "TagAuthProgressFragment";

    public static AuthProgressFragment createFragment() {
        return new AuthProgressFragment();
    }

    @Override
    protected AuthProgressContainer onCreateContainer(Bundle savedInstanceState) {
        return new AuthProgressContainer();
    }

    @Override
    protected AuthProgressPresenter onCreatePresenter(Bundle savedInstanceState) {
        return new AuthProgressPresenter();
    }

    /**
     * Presenter with no state: attaching and detaching a container does nothing.
     */
    static class AuthProgressPresenter extends BasePresenter {

        @Override
        public void attachContainerInterface(Object o) {

        }

        @Override
        public void detachContainerInterface() {

        }
    }

    static class AuthProgressContainer extends BaseContainer {

        @Override
        protected View onCreateContainerView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
            return layoutInflater.inflate(R.layout.auth_progress_fragment_layout, null);
        }

        @Override
        public void onResetActionBar() {
            super.onResetActionBar();
            getActionBar().hideHomeButton();
            getActionBar().setTitle("");
            getActionBar().hideWriteButton();
        }
    }

}
