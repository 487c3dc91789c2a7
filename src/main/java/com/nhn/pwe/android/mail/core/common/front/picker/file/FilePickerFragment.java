/*
 * Builds the picker screen from two parts that BaseFragment asks for: a fresh FilePickerContainer
 * as the view side, and a FilePickerPresenter backed by a new StorageService rooted at external
 * storage.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.file;

import android.os.Bundle;

import com.nhn.pwe.android.mail.core.common.base.BaseFragment;

/**
 * 파일을 선택하는 Picker Fragment이다.
 */
public class FilePickerFragment extends BaseFragment<FilePickerContainer, FilePickerPresenter> {

    public static FilePickerFragment createFilePickerFragment() {
        return new FilePickerFragment();
    }

    @Override
    protected FilePickerContainer onCreateContainer(Bundle savedInstanceState) {
        return new FilePickerContainer();
    }

    @Override
    protected FilePickerPresenter onCreatePresenter(Bundle savedInstanceState) {
        return new FilePickerPresenter(new StorageService());
    }
}
