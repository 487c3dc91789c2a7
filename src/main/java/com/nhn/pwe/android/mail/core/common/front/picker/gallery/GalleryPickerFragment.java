/*
 * Pairs the picker container with its presenter, passing the bucket ID from the fragment arguments
 * into the container.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.gallery;

import android.os.Bundle;

import com.nhn.pwe.android.mail.core.common.base.BaseFragment;

public class GalleryPickerFragment extends BaseFragment<GalleryPickerContainer, GalleryPickerPresenter> {

    public static GalleryPickerFragment createGalleryPickerFragment() {
        return new GalleryPickerFragment();
    }

    @Override
    protected GalleryPickerContainer onCreateContainer(Bundle savedInstanceState) {
        // The bucket ID arrives as text and is parsed with Integer.valueOf, so a missing or
        // non-numeric value throws NumberFormatException here.
        String bucketIdText = getArguments().getString("bucket_id");
        int bucketId = Integer.valueOf(bucketIdText);
        return new GalleryPickerContainer(bucketId);
    }

    @Override
    protected GalleryPickerPresenter onCreatePresenter(Bundle savedInstanceState) {
        return new GalleryPickerPresenter();
    }

}
