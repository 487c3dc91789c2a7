/*
 * Pairs a FolderPickerContainer view with a FolderPickerPresenter backed by the mail folder
 * service from MailServiceProvider. Each factory call returns a new instance without arguments,
 * while the container reads its request from the fragment arguments, for example a Bundle from
 * FolderPickerContainer.makeArguments.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.folder;

import android.os.Bundle;

import com.nhn.pwe.android.mail.core.common.base.BaseFragment;
import com.nhn.pwe.android.mail.core.provider.store.MailServiceProvider;

public class FolderPickerFragment extends BaseFragment<FolderPickerContainer, FolderPickerPresenter> {
    public static FolderPickerFragment createFolderPickerFragment() {
        return new FolderPickerFragment();
    }

    @Override
    protected FolderPickerContainer onCreateContainer(Bundle savedInstanceState) {
        return new FolderPickerContainer();
    }

    @Override
    protected FolderPickerPresenter onCreatePresenter(Bundle savedInstanceState) {
        return new FolderPickerPresenter(MailServiceProvider.getMailFolderService());
    }
}
