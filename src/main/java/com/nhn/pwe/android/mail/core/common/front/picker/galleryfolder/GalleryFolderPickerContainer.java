/*
 * Shows the gallery folder grid for the folder picker screen and forwards what the user does. Once
 * the view exists, it builds the adapter over an empty list, attaches it to the grid and posts an
 * event that asks the presenter to load the folders. The presenter answers through the container
 * interface methods, which feed the adapter. Tapping a folder opens the common gallery picker for
 * that bucket, and the result that comes back decides whether this screen stays open or finishes
 * with that result.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.galleryfolder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.activity.CommonPickerType;
import com.nhn.pwe.android.mail.core.common.attach.thumbnail.ThumbnailServiceProvider;
import com.nhn.pwe.android.mail.core.common.base.BaseContainer;
import com.nhn.pwe.android.mail.core.common.base.MailActionBar;
import com.nhn.pwe.android.mail.core.common.front.ImageLruCache;

import java.util.ArrayList;
import java.util.List;

public class GalleryFolderPickerContainer extends BaseContainer
        implements GalleryFolderPickerPresenter.GalleryFolderPickerContainerInterface, AdapterView.OnItemClickListener {

    private GridView galleryFolderPickerGridView;
    private GalleryFolderGridAdapter galleryFolderGridAdapter;

    @Override
    protected View onCreateContainerView(LayoutInflater inflater, ViewGroup contentViewContainer) {
        // Passing a parent attaches the layout to the content container, and the returned view is
        // that container.
        View containerView = inflater.inflate(R.layout.gallery_folder_picker_fragment_layout, contentViewContainer);
        return containerView;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        this.galleryFolderPickerGridView = (GridView) findViewById(R.id.galleryFolderPickerGridView);

        // The adapter starts with an empty, modifiable list that later load results are copied
        // into; getView inflates its own cell layout, whatever layout is passed here.
        this.galleryFolderGridAdapter = new GalleryFolderGridAdapter(getActivityContext(), R.layout.gallery_folder_picker_fragment_layout, new ArrayList<GalleryFolderModel>(), ThumbnailServiceProvider.getWriteThumbnailPicasso());

        galleryFolderPickerGridView.setAdapter(galleryFolderGridAdapter);
        galleryFolderPickerGridView.setOnItemClickListener(this);

        // The folder list is requested only after the adapter and click listener are in place.
        postEvent(new GalleryFolderPickerEvent.LoadGalleryFolderDataEvent());
    }

    @Override
    public void onResetActionBar() {
        super.onResetActionBar();
        // The up button uses the discard style, and pressing it is handled by
        // onActionHomeAsUpButtonClicked.
        getActionBar().showHomeAsUpButton(MailActionBar.HomeAsUpStyle.STYLE_DISCARD);
        getActionBar().setTitle(getResources().getString(R.string.write_photo));
    }

    @Override
    public void onImageCacheChanged(ImageLruCache cache) {
        this.galleryFolderGridAdapter.changeImageCache(cache);
    }

    @Override
    public void onFolderListLoaded(List<GalleryFolderModel> galleryFolderList) {
        this.galleryFolderGridAdapter.swapGalleryFolderList(galleryFolderList);
    }

    @Override
    public void onFolderThumbnailLoaded(long recordID) {
        this.galleryFolderGridAdapter.onThumbnailLoaded(recordID);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GalleryFolderModel galleryFolderModel = this.galleryFolderGridAdapter.getGalleryFolderList(position);

        String bucketID = "";
        if (galleryFolderModel != null) {
            bucketID = String.valueOf(galleryFolderModel.getFolderId());
        }

        // The gallery picker receives the folder through these extras; the bucket ID goes as a
        // string, so folder 123456, for example, is sent as "123456".
        Bundle commonPickerRequestData = new Bundle();
        commonPickerRequestData.putString("bucket_id", bucketID);
        commonPickerRequestData.putString("folder_name", galleryFolderModel.getFolderName());
        commonPickerRequestData.putInt("file_count", galleryFolderModel.getFileCount());

        // Request code 1000 comes back in onCommonPickerResult, which does not check it.
        openCommonPickerForResult(CommonPickerType.TYPE_GALLERY, 1000, commonPickerRequestData);
    }

    @Override
    public boolean onActionHomeAsUpButtonClicked() {
        // Leaving through the up button reports RESULT_OK with an empty Intent, so the caller sees
        // success with no selected media.
        setCommonPickerResult(Activity.RESULT_OK, new Intent());
        finish();
        return true;
    }

    @Override
    public void onCommonPickerResult(int requestCode, int resultCode, Intent resultData) {
        // The folder list is reloaded after every return from the gallery picker, whatever the
        // result.
        postEvent(new GalleryFolderPickerEvent.LoadGalleryFolderDataEvent());
        // On RESULT_OK this screen stays open for another folder choice; any other result, such as
        // a cancel, is passed unchanged to this screen's caller and the screen finishes.
        if (resultCode != Activity.RESULT_OK) {
            setCommonPickerResult(resultCode, resultData);
            finish();
        }
    }
}
