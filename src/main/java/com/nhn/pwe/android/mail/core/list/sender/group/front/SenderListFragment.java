/*
 * Builds the sender-grouped mail list screen. The factory methods store the active folder as a
 * parcelable argument, and onCreatePresenter reads it back to build the presenter with the sender
 * list, mail and stats services taken from the providers. onCreateContainer makes a new container
 * each time it is called.
 */
package com.nhn.pwe.android.mail.core.list.sender.group.front;

import android.os.Bundle;

import com.nhn.pwe.android.mail.core.common.base.BaseFragment;
import com.nhn.pwe.android.mail.core.common.service.login.CommonServiceProvider;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.provider.store.MailServiceProvider;

/**
 * 보낸이별 메일 리스트 Fragment
 */
public class SenderListFragment extends BaseFragment<SenderListContainer, SenderListPresenter> {

    private static final String BUNDLE_KEY_ACTIVE_FOLDER = "keyActiveFolder";

    // 생성
    public static SenderListFragment createFragment(int activeFolderSN) {

        // Only the folder's serial number is set here, so the presenter receives a folder that
        // carries just that value.
        Folder folder = new Folder();
        folder.setFolderSN(activeFolderSN);

        return createFragment(folder);

    }

    // 생성
    public static SenderListFragment createFragment(Folder activeFolder) {

        Bundle bundle = new Bundle();
        // The folder travels in the fragment arguments, which the system keeps when it recreates
        // the fragment.
        bundle.putParcelable(BUNDLE_KEY_ACTIVE_FOLDER, activeFolder);

        SenderListFragment fragment = new SenderListFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected SenderListContainer onCreateContainer(Bundle savedInstanceState) {

        return new SenderListContainer();

    }

    @Override
    protected SenderListPresenter onCreatePresenter(Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        // A fragment built directly through its constructor has no arguments, so getArguments
        // would return null here.
        Folder activeFolder = bundle.getParcelable(BUNDLE_KEY_ACTIVE_FOLDER);

        return new SenderListPresenter(activeFolder, MailServiceProvider.getSenderListService(), MailServiceProvider.getMailService(), CommonServiceProvider.getStatsService());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
