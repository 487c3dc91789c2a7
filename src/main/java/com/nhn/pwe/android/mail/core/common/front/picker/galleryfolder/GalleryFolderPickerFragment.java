/*
 * Hosts the gallery folder picker by pairing a GalleryFolderPickerContainer view with a
 * GalleryFolderPickerPresenter through BaseFragment. Each factory method creates a fresh instance,
 * and neither reads the bundle.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.galleryfolder;

import android.os.Bundle;

import com.nhn.pwe.android.mail.core.common.base.BaseFragment;

public class GalleryFolderPickerFragment extends BaseFragment<GalleryFolderPickerContainer, GalleryFolderPickerPresenter> {

    public GalleryFolderPickerFragment() {
    }

    /**
     * Static factory alongside the public no-argument constructor that the platform uses when it
     * recreates fragments.
     */
    public static GalleryFolderPickerFragment createGalleryFolderPickerFragment() {
        GalleryFolderPickerFragment galleryFolderPickerFragment = new GalleryFolderPickerFragment();
        return galleryFolderPickerFragment;
    }

    @Override
    protected GalleryFolderPickerContainer onCreateContainer(Bundle bundle) {
        return new GalleryFolderPickerContainer();
    }

    @Override
    protected GalleryFolderPickerPresenter onCreatePresenter(Bundle bundle) {
        return new GalleryFolderPickerPresenter();
    }
}
