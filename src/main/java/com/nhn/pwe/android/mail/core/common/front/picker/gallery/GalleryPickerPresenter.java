/*
 * Loads images and videos from MediaStore for the picker through a LoaderManager cursor loader,
 * and forwards the results to whichever container interface is attached. A LoadGalleryDataEvent
 * from the bus triggers loadGalleryData, which starts loader 0 with the bucket ID. onCreateLoader
 * builds the query, and onLoadFinished and onLoaderReset hand the cursor, or null, to the
 * container. Between a detach and the next attach, these calls go to a no-op interface.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.gallery;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.nhn.pwe.android.mail.core.common.base.BasePresenter;
import com.nhn.pwe.android.mail.core.common.database.util.CompareQueryParam;
import com.nhn.pwe.android.mail.core.common.database.util.QueryParamBuilder;
import com.nhn.pwe.android.mail.core.provider.ContextProvider;
import com.squareup.otto.Subscribe;

import java.util.HashSet;

public class GalleryPickerPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int GALLERY_LOADER = 0;
    private static final String BUNDLE_KEY_BUCKET_ID = "bucketId";

    /**
     * Includes every column the adapter reads: _ID, DATA, MEDIA_TYPE and SIZE. Removing one makes
     * getColumnIndex return -1 for it.
     */
    private static final String[] PROJECTION = new String[] {

            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.TITLE
    };

    private HashSet<String> requestKeySet = new HashSet<String>();
    private GalleryPickerService galleryPickerService = new GalleryPickerService();
    /**
     * Starts as the no-op interface so that callbacks arriving before attach do nothing.
     */
    private GalleryPickerContainerInterface containerInterface = GalleryPickerContainerInterface.EMPTY;

    @Override
    public void attachContainerInterface(Object containerInterface) {
        // Rejects any object that does not implement the picker interface, including null.
        if (containerInterface instanceof GalleryPickerContainerInterface == false) {
            throw new IllegalArgumentException(GalleryPickerPresenter.class.getCanonicalName()
                    + " does not support the interface : " + containerInterface);
        }

        this.containerInterface = (GalleryPickerContainerInterface) containerInterface;
    }

    @Override
    public void detachContainerInterface() {
        this.containerInterface = GalleryPickerContainerInterface.EMPTY;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // Passing null only makes the adapter redraw.
        containerInterface.onImageCacheChanged(null);
    }

    @Override
    public void onViewDestroying() {
        super.onViewDestroying();
    }

    @Subscribe
    public void loadGalleryData(GalleryPickerEvent.LoadGalleryDataEvent event) {
        Bundle args = new Bundle();
        args.putInt(BUNDLE_KEY_BUCKET_ID, event.bucketId);
        // initLoader reuses an existing loader with the same ID and ignores the new arguments, so
        // a later event with a different bucket keeps the first query's results.
        getLoaderManager().initLoader(GALLERY_LOADER, args, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;

        switch (id) {
            case GALLERY_LOADER:
                Uri queryUri = MediaStore.Files.getContentUri("external");
                QueryParamBuilder queryParamBuilder = new QueryParamBuilder();
                int bucketId = args.getInt(BUNDLE_KEY_BUCKET_ID);
                // Bucket 0 selects images and videos from every bucket.
                if (bucketId == 0) {
                    queryParamBuilder.addCompareQueryparam(MediaStore.Files.FileColumns.MEDIA_TYPE,
                            CompareQueryParam.CompareType.TYPE_EQUAL,
                            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                    queryParamBuilder.addCompareQueryparam(QueryParamBuilder.JoinType.TYPE_OR,
                            MediaStore.Files.FileColumns.MEDIA_TYPE, CompareQueryParam.CompareType.TYPE_EQUAL,
                            MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                } else {
                    queryParamBuilder.addCompareQueryparam("bucket_id",
                            CompareQueryParam.CompareType.TYPE_EQUAL, bucketId);
                    // The group keeps the image-or-video alternative together, so the bucket
                    // condition applies to both media types rather than to images alone.
                    queryParamBuilder.startGroup();
                    queryParamBuilder.addCompareQueryparam(MediaStore.Files.FileColumns.MEDIA_TYPE,
                            CompareQueryParam.CompareType.TYPE_EQUAL,
                            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                    queryParamBuilder.addCompareQueryparam(QueryParamBuilder.JoinType.TYPE_OR,
                            MediaStore.Files.FileColumns.MEDIA_TYPE, CompareQueryParam.CompareType.TYPE_EQUAL,
                            MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                    queryParamBuilder.endGroup();
                }

                try {
                    // Rows come newest first by date added.
                    loader = new CursorLoader(
                            ContextProvider.getContext(),
                            queryUri,
                            PROJECTION,
                            queryParamBuilder.buildQueryParams(),
                            queryParamBuilder.buildQueryValues(),
                            MediaStore.Files.FileColumns.DATE_ADDED + " desc");
                } catch (Exception e) {
                    // loader stays null on failure
                }
                break;
        }
        // Returns null for any ID other than GALLERY_LOADER, or when the loader could not be
        // built.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        containerInterface.onGalleryDataLoaded(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Passing null lets the adapter let go of the cursor that is being reset.
        containerInterface.onGalleryDataLoaded(null);
    }

}
