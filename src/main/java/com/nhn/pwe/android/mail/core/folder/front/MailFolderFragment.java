/*
 * Builds the folder drawer fragment. The default folder is packed into the fragment arguments, and
 * the two overridden factory methods give the base drawer fragment a new container and a presenter
 * wired to the folder and account services.
 */
package com.nhn.pwe.android.mail.core.folder.front;

import android.os.Bundle;

import com.nhn.pwe.android.mail.core.activity.BaseDrawerFragment;
import com.nhn.pwe.android.mail.core.common.service.login.AccountServiceProvider;
import com.nhn.pwe.android.mail.core.folder.model.Folder;
import com.nhn.pwe.android.mail.core.provider.store.MailServiceProvider;

/**
 * The folder drawer: the account's folders with their unread counts.
 */
public class MailFolderFragment extends BaseDrawerFragment<MailFolderContainer, MailFolderPresenter> {

    public static MailFolderFragment createFragment(Folder defaultFolder) {
        MailFolderFragment fragment = new MailFolderFragment();
        // The default folder travels in the fragment arguments, which Android restores when it
        // recreates the fragment, not in a field that would be lost.
        fragment.setArguments(MailFolderContainer.makeArguments(defaultFolder));
        return fragment;
    }

    @Override
    protected MailFolderContainer onCreateContainer(Bundle savedInstanceState) {
        return new MailFolderContainer();
    }

    @Override
    protected MailFolderPresenter onCreatePresenter(Bundle savedInstanceState) {
        // Each call makes a new presenter bound to whatever service instances the providers
        // return.
        return new MailFolderPresenter(MailServiceProvider.getMailFolderService(),
                AccountServiceProvider.getAccountService());
    }
}
